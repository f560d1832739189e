/*
 * Static helpers that read from the application context App.appContext: the app version, menu icon
 * tinting, a network check and the system bar heights. isNetworkConnected gates all analytics work
 * in AnalyticsHelper. noop is an empty method that callers invoke where no action is taken.
 */
package today.app.musicstrobe;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;

import today.app.a.music.strobe.pro.R;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName() + ": ";
    private static boolean enabled = true;

    /**
     * Returns "" when the package lookup fails, and the failure is sent to Crashlytics.
     */
    public static String getVersionName() {
        String version = "";
        try {
            version = App.appContext.getPackageManager().getPackageInfo(App.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        return version;
    }

    /**
     * The icon is wrapped so that a tint can be applied on every platform level. A checked item
     * gets textColorPrimary, and an unchecked one gets colorHintPrimary.
     */
    public static void tintMenuIcon(MenuItem item) {
        Drawable icon = DrawableCompat.wrap(item.getIcon());
        int color;
        if (item.isChecked()) {
            color = App.appContext.getResources().getColor(R.color.textColorPrimary);
        } else color = App.appContext.getResources().getColor(R.color.colorHintPrimary);
        DrawableCompat.setTint(icon, color);
        item.setIcon(icon);
    }
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which gives false here.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void noop() {
    }

    /**
     * Looks up the platform dimension by name. getIdentifier returns 0 when the name is absent, so
     * the height stays 0 in that case.
     */
    public static int getStatusBarHeight() {
        int height = 0;
        int resourceId = App.appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = App.appContext.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Same lookup as getStatusBarHeight, for the navigation bar; it returns 0 when the platform
     * has no such dimension.
     */
    public static int getNavigationBarHeight() {
        Resources resources = App.appContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
