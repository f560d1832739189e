// Stand-in for the analytics tracker: a hit goes to the container's worker thread and is written to
// the log there, through u's joining, as this stand-in's send.
package com.google.android.gms.analytics;

import com.google.android.gms.b.u;
import com.google.android.gms.b.x;

import java.util.Map;
import java.util.TreeMap;

public class g extends u {
  g(x container) {
    super(container);
  }

  public void a(Map<String, String> hit) {
    final Map<String, String> copy = new TreeMap<>(hit);
    f_2.a(() -> c("Hit sent", copy));
  }
}
