// Stand-in for the analytics settings of the Google Play services library: b.a is the log tag.
package com.google.android.gms.b;

public final class bg {
  public static final bg b = new bg("Analytics");
  public final String a;

  private bg(String value) {
    this.a = value;
  }
}
