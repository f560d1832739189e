// Stand-in for the licence checker: the licence server can't be had here, so every check is
// refused as not licensed (561). Nothing lets the app pass it.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
  private static final int NOT_LICENSED = 561;

  public LicenseChecker(Context context, l policy, String encodedPublicKey) {
  }

  public synchronized void checkAccess(LicenseCheckerCallback callback) {
    // Calls back at once on the caller's thread; the library's checker calls back later.
    callback.a(NOT_LICENSED);
  }

  public synchronized void onDestroy() {
  }
}
