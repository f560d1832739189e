/*
 * Shows the app name and version. A marker is added when the "is_ads_free" preference is set.
 */
package view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.AppUtils;
import today.app.musicstrobe.Prefs;

public class InfoFragment extends android.support.v4.app.Fragment {

    protected static final String TAG = InfoFragment.class.getSimpleName() + ": ";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mViewFragment = inflater.inflate(R.layout.fragment_info, null);

        StringBuffer stringBuffer = new StringBuffer();
        // The text is the app name, a space, then the version name.
        stringBuffer.append(this.getString(R.string.app_name)).append(" ").append(AppUtils.getVersionName());

        // A missing key reads as false, so no suffix is added.
        final boolean IS_ADS_FREE = Prefs.getInstance().prefs.getBoolean("is_ads_free", false);

        // When the flag is set the result looks like "<name> <version> (<ad_free text>)".
        if (IS_ADS_FREE) stringBuffer.append(" (").append(this.getString(R.string.ad_free)).append(")");
        ((TextView) mViewFragment.findViewById(R.id.info_tv_appname_version)).setText(stringBuffer);

        return mViewFragment;
    }
}
