/*
 * Shows the privacy policy by inflating a fixed layout with no parent. The missing parent is why
 * the InflateParams lint warning is suppressed.
 */
package view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import today.app.a.music.strobe.pro.R;

public final class PrivacyPolicyFragment extends android.support.v4.app.Fragment {

    @SuppressLint("InflateParams")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_policy, null);
    }
}
