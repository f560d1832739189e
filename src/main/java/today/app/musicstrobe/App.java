/*
 * Application subclass that, on creation, stores the application context in the static appContext,
 * starts the analytics tracker and loads Prefs into settings, which the strobe helpers then read
 * and write. startLedStrobe starts ServiceLedStrobe once the stored flag says a flash exists,
 * probing FlashController when it does not. stopLedStrobe stops the noise monitor service and
 * clears the strobe-on preference, while killStrobeService stops the LED service itself.
 * InternetReceiver retries tracker setup when a broadcast arrives while connected, then
 * unregisters itself.
 */
package today.app.musicstrobe;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import today.app.a.music.strobe.pro.R;

public class App extends Application {
    private static final String TAG = App.class.getSimpleName() + ": ";
    public static Context appContext;
    public Prefs settings;

    public final class InternetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (AppUtils.isNetworkConnected()) {
                AnalyticsHelper.initTracker();
                try {
                    App.this.unregisterReceiver(this);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Opens the store listing for package app through the market scheme. When no activity handles
     * that scheme, the same intent, flags kept, is retargeted to the web store page for the same
     * package.
     */
    public final void goToMarket(String app) {
        Uri uri = Uri.parse("market://details?id=" + app);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK is needed when starting from an Application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // the log message is built but never emitted
            new StringBuilder().append(TAG).append("goToMarket: startActivity:  ").append(uri);
            AppUtils.noop();
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new StringBuilder().append(TAG).append("goToMarket: ActivityNotFoundException");
            AppUtils.noop();
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app));
            startActivity(intent);
        }
    }

    public final void startLedStrobe() {
        if (this.settings.prefs.getBoolean("has flash", false)) {
            Intent intent = new Intent(this, ServiceLedStrobe.class);
            startService(intent);
            return;
        }
        // probe the camera for a flash, remember the result and try again
        try {
            // A probe that returns stores true and calls startLedStrobe again, which rechecks the
            // stored flag. Any exception stores false instead and broadcasts the camera-exception
            // intent.
            FlashController.getInstance(this);
            this.settings.setHasFlash(true);
            startLedStrobe();
        } catch (Exception e) {
            e.printStackTrace();
            this.settings.setHasFlash(false);
            sendBroadcast(new Intent(getString(R.string.INTENT_CAMERA_EXCEPTION)));
            new StringBuilder().append(TAG).append("startLedStrobeService(): camera exception");
            AppUtils.noop();
        }
    }

    public final void stopLedStrobe() {
        stopService(new Intent(this, AppClasses.NOISE_MONITOR_SERVICE));
        this.settings.setStrobeOn(false);
    }

    public final void killStrobeService() {
        stopService(new Intent(this, ServiceLedStrobe.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext is assigned first, and Prefs.getInstance is then given that same context.
        appContext = getApplicationContext();
        AnalyticsHelper.initTracker();
        this.settings = Prefs.getInstance(appContext);
    }
}
