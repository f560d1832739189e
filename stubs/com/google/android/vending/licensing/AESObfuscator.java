// Stand-in for the licence library's obfuscator of stored responses; the refusing checker stand-in
// stores none.
package com.google.android.vending.licensing;

public class AESObfuscator {
  public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
  }
}
