// Stand-in for the Crashlytics crash reporter, which no registry serves: a reported exception is
// written to Android's log with its stack trace.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
  public static void logException(Throwable throwable) {
    Log.e("Crashlytics", "reported exception", throwable);
  }
}
