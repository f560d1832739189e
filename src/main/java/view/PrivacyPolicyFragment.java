package view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import today.app.a.music.strobe.pro.R;

public final class PrivacyPolicyFragment extends android.support.v4.a.h {

    @SuppressLint("InflateParams")
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // With a null root, layout params declared on the layout's root element are not applied.
        return inflater.inflate(R.layout.fragment_privacy_policy, null);
    }
}
