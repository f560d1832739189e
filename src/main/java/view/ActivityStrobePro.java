/*
 * Gates the strobe behind a stored licensed flag and refreshes that flag with a license check.
 * onCreate starts the check only when a network is up, and posts it to a handler. The inner
 * callback then sets the flag, clears it, or reports an error, and startStrobe reads the flag on
 * every start. onDestroy releases the checker if one was made.
 */
package view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.AnalyticsHelper;
import today.app.musicstrobe.AppUtils;

public class ActivityStrobePro extends StrobeActivity {
    private static final String TAG4 = ActivityStrobePro.class.getSimpleName() + ": ";

    private Handler handler2;
    LicenseChecker licenseChecker;
    LicenseCheckerCallback licenseCallback;

    @Override
    protected final void startStrobe() {
        // Without the flag, the button is unchecked and its drawable state refreshed, and the
        // license screen opens instead. The no-history flag keeps that screen off the back stack.
        if (!settings.isLicensed()) {
            fab.setChecked(false);
            fab.refreshDrawableState();
            final Intent intent = new Intent(this, ActivityInfo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("ActivityInfoFragment", R.string.tag_fragment_license);
            startActivity(intent);
        }
        else
            super.startStrobe();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When offline, no checker is built and the stored flag keeps its last value.
        if (AppUtils.isNetworkConnected()) {
            // Placeholder salt; replace with the app's own random bytes
            final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            handler2 = new Handler();
            licenseCallback = new LicenseCallback();
            licenseChecker = new LicenseChecker(this, new com.google.android.vending.licensing.l(this,
                    new AESObfuscator(
                            SALT,
                            getPackageName(),
                            Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))),
                    "REPLACE_WITH_BASE64_PUBLIC_KEY");

            // Posting defers the check until after onCreate returns, on the thread that created
            // the handler.
            handler2.post(new Runnable() {
                public void run() {
                    licenseChecker.checkAccess(licenseCallback);
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // The checker field is still null when onCreate ran offline, hence the guard below.
        super.onDestroy();

        // Release checker
        if (licenseChecker != null)
            licenseChecker.onDestroy();
    }

    private final class LicenseCallback implements LicenseCheckerCallback {
        @Override
        public final void a() {
            new StringBuilder().append(TAG4).append("License Accepted!");
            AppUtils.noop();

            // The flag is set and the event sent only on a change from unlicensed, so repeat
            // acceptances log nothing.
            if (!settings.isLicensed()) {
                AnalyticsHelper.sendEvent(getString(R.string.ga_category_system), getString(R.string.ga_action_licensing), "License Accepted");
                settings.setLicensed(true);
            }
        }

        /**
         * Any reason other than the one below is treated as an error and handed to b.
         */
        @Override
        public final void a(final int reason) {
            // 561 is Policy.NOT_LICENSED
            if (reason == 561) {
                new StringBuilder().append(TAG4).append("NOT LICENSED");
                AppUtils.noop();

                // The flag is cleared only if it was set, so the event marks a real loss of
                // license.
                if (settings.isLicensed()) {
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_system), getString(R.string.ga_action_licensing), "NOT LICENSED");
                    settings.setLicensed(false);
                }
            } else
                b(reason);
        }

        @Override
        public final void b(final int errorCode) {
            AppUtils.noop();

            // Errors never change the flag, and they are reported only while unlicensed.
            if (!settings.isLicensed()) {
                AnalyticsHelper.sendEvent(getString(R.string.ga_category_system), getString(R.string.ga_action_licensing), "applicationError = " + errorCode);
            }
        }
    }
}
