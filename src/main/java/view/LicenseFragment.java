/*
 * Shows a licensing screen with a button that opens a store page. The host activity finishes as
 * soon as this fragment pauses.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.App;
import today.app.musicstrobe.AppUtils;
import today.app.musicstrobe.Prefs;

public class LicenseFragment extends android.support.v4.app.Fragment {

    /**
     * Log Tag
     */
    private static final String TAG = LicenseFragment.class.getSimpleName() + ": ";

    @SuppressLint("InflateParams")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mViewFragment = inflater.inflate(R.layout.fragment_license, null);
        // The click resolves the uri_licensing string resource and hands it to App.goToMarket.
        mViewFragment.findViewById(R.id.b_playstore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App) getActivity().getApplication()).goToMarket(getString(R.string.uri_licensing_music_strobe_pro));
            }
        });

        return mViewFragment;
    }

    @Override
    public final void onPause() {
        new StringBuilder().append(TAG).append("onPause()");
        AppUtils.noop();

        final Prefs prefs = Prefs.getInstance();
        final boolean isStrobeOn = prefs.isStrobeOn();

        // When the strobe is running, an INTENT_CLOSE_APP broadcast is sent before finishing, so
        // receivers of that action can react.
        if (isStrobeOn) {
            String intentAction = getString(R.string.INTENT_CLOSE_APP);
            Intent intent = new Intent(intentAction);
            getActivity().sendBroadcast(intent);
        }
        // This runs on every pause, including a pause caused by opening the store page, so leaving
        // this screen in any way ends the activity.
        getActivity().finish();

        super.onPause();
    }
}
