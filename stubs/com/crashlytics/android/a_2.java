// Stand-in for the Crashlytics reporting entry the app calls in its short form: the same report
// as Crashlytics.logException.
package com.crashlytics.android;

public final class a_2 {
  public static void a(Throwable throwable) {
    Crashlytics.logException(throwable);
  }
}
