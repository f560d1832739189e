// Stand-in for the licence library's callback, in the form the app implements it: a() allowed,
// a(int reason) not allowed, b(int errorCode) application error.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
  void a();

  void a(int reason);

  void b(int errorCode);
}
