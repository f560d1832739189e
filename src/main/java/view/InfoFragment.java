package view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.AppUtils;
import today.app.musicstrobe.Prefs;

public class InfoFragment extends android.support.v4.a.h {

    protected static final String TAG = InfoFragment.class.getSimpleName() + ": ";

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        View mViewFragment = inflater.inflate(R.layout.fragment_info, null);

        StringBuffer stringBuffer = new StringBuffer();
        // Builds "<app name> <version name>", with " (<ad free text>)" appended only for ad-free
        // installs.
        stringBuffer.append(this.a(R.string.app_name)).append(" ").append(AppUtils.getVersionName());

        // An unset "is_ads_free" key reads as false, so the suffix is then left off.
        final boolean IS_ADS_FREE = Prefs.getInstance().prefs.getBoolean("is_ads_free", false);

        if (IS_ADS_FREE) stringBuffer.append(" (").append(this.a(R.string.ad_free)).append(")");
        ((TextView) mViewFragment.findViewById(R.id.info_tv_appname_version)).setText(stringBuffer);

        return mViewFragment;
    }
}
