/*
 * Sends analytics events through a tracker that is created lazily and only while a network is
 * connected. When initTracker runs offline, it instead registers an InternetReceiver for the
 * action named in R.string.INTENT_INTERNET. Both sendEvent overloads try to create the tracker
 * first and report whether an event was handed to it. getDeviceName builds a readable device
 * label, which FlashController sends when a camera has no torch mode.
 */
package today.app.musicstrobe;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import today.app.a.music.strobe.pro.R;

public final class AnalyticsHelper {
  /**
   * Read once when the class loads, so App.appContext must already be set before AnalyticsHelper
   * is first used.
   */
  private static Context appContext =App.appContext;
  private static com.google.android.gms.analytics.g tracker;

  /**
   * The tracker is built at most once while connected. Each offline call registers another
   * receiver instance, and the tracker stays null.
   */
  static void initTracker() {
    if (AppUtils.isNetworkConnected()) {
      if (tracker == null) {// трекер еще не был инициализирован
        com.google.android.gms.analytics.c instance = com.google.android.gms.analytics.c.a(appContext);
        instance.a((App) appContext);
        instance.c();
        tracker = instance.b();
      }
    } else {
      IntentFilter intentFilter = new IntentFilter(appContext.getString(R.string.INTENT_INTERNET));
      ((App) appContext).registerReceiver(((App) appContext).new InternetReceiver(), intentFilter);
    }
  }

  /**
   * Uses the fixed user category and email-sent action from resources, with name as the label. It
   * returns false when offline or when no tracker could be built.
   */
  public static boolean sendEvent(String name) {
    if (AppUtils.isNetworkConnected()) {
      if (tracker == null) initTracker();
      if (tracker != null) {
        tracker.a(new com.google.android.gms.analytics.d.a_2()
            .a(appContext.getString(R.string.ga_category_user))
            .b(appContext.getString(R.string.ga_action_email_sent))
            .c(name)
            .a());
        new StringBuilder("event sent: ").append(appContext.getString(R.string.ga_category_user)).append(": ")
            .append(appContext.getString(R.string.ga_action_email_sent)).append(": ").append(name);
        AppUtils.noop();
        return true;
      }
    }
    return false;
  }

  /**
   * Same flow as the one-argument overload, but the caller supplies the category, action and
   * label.
   */
  public static boolean sendEvent(String category, String action, String name) {
    if (AppUtils.isNetworkConnected()) {
      if (tracker == null) initTracker();
      if (tracker != null) {
        tracker.a(new com.google.android.gms.analytics.d.a_2()
            .a(category)
            .b(action)
            .c(name)
            .a());
        new StringBuilder("event sent: ").append(category).append(": ").append(action).append(": ").append(name);
        AppUtils.noop();
        return true;
      }
    }
    return false;
  }

  /**
   * The check is case-sensitive. For example, manufacturer "Acme" with model "Acme X1" gives "Acme
   * X1", and manufacturer "acme" with model "X1" gives "Acme X1".
   */
  static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    }
    return capitalize(manufacturer) + " " + model;
  }

  /**
   * Null or empty input gives "". Only the first character is changed, so "pixel" gives "Pixel"
   * and "iPhone" stays unchanged.
   */
  private static String capitalize(String s) {
    if (s == null || s.length() == 0) {
      return "";
    }
    char first = s.charAt(0);
    if (Character.isUpperCase(first)) {
      return s;
    }
    return Character.toUpperCase(first) + s.substring(1);
  }

}
