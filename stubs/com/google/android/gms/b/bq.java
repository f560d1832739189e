// Stand-in for the analytics container's warning sink: it writes the joined message to the log at
// the given level itself, since u's level methods would hand it back here.
package com.google.android.gms.b;

import android.util.Log;

public class bq extends u {
  bq(x container) {
    super(container);
  }

  final void a(int level, String message, Object argA, Object argB, Object argC) {
    Log.println(level, bg.b.a, "sink: " + c(message, argA, argB, argC));
  }
}
