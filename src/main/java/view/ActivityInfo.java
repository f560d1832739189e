/*
 * Shows one of five info screens in a single container, picked by a string resource id. onCreate
 * fills the main layout's stub, then hands the "ActivityInfoFragment" extra, or the info screen by
 * default, to showFragment, which builds that fragment and replaces the container's content; the
 * click handler reuses the same path.
 */
package view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;

import com.crashlytics.android.Crashlytics;

import today.app.a.music.strobe.pro.R;

public class ActivityInfo extends DrawerActivity {
    private static final String TAG = ActivityInfo.class.getSimpleName() + ": ";

    /**
     * An id matching no case leaves the current screen in place. showFlag reaches only the
     * feedback screen, passed as its "flag" argument when above zero.
     */
    final void showFragment(final int tag, final int showFlag) {
        Fragment fragment = null;
        switch (tag) {
            case R.string.tag_fragment_info:
                // A failure while building the info screen is logged, and nothing replaces the
                // container.
                try {
                    fragment = new InfoFragment();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;
            case R.string.tag_fragment_license:
                fragment = new LicenseFragment();
                break;
            case R.string.tag_fragment_privacy:
                fragment = new PrivacyPolicyFragment();
                break;
            case R.string.tag_fragment_feedback:
                fragment = new FeedbackFragment();
                if (showFlag > 0) {
                    final Bundle b = new Bundle();
                    b.putInt("flag", showFlag);
                    fragment.setArguments(b);
                }
                break;
            case R.string.tag_fragment_rate:
                fragment = new RateFragment();
                break;
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_info, fragment)
                    .commit();
        }
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.info_privacy_policy:
                showFragment(R.string.tag_fragment_privacy, 0);
                break;
            case R.id.info_b_contact:
                showFragment(R.string.tag_fragment_feedback, 0);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This works only after super.onCreate has set the layout that holds this stub.
        final ViewStub stubMain = (ViewStub) findViewById(R.id.layout_main_stub);
        stubMain.setLayoutResource(R.layout.activity_info);
        stubMain.inflate();

        showFragment(getIntent().getIntExtra("ActivityInfoFragment", R.string.tag_fragment_info), 0);
    }
}
