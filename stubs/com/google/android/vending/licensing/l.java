// Stand-in for the licence library's response policy; the refusing checker stand-in consults none.
package com.google.android.vending.licensing;

import android.content.Context;

public class l {
  public l(Context context, AESObfuscator obfuscator) {
  }
}
