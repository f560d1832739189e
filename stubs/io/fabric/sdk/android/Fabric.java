// Stand-in for the Fabric kit loader, which no registry serves: the Crashlytics stand-in needs no
// setup, so starting its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {
  public static void with(Context context, Crashlytics... kits) {
  }
}
