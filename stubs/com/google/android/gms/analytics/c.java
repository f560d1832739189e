// Stand-in for the analytics entry point of the Google Play services library, which no registry
// serves: one instance per process, holding one container on the first commit's internals.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.b.x;
import com.google.android.gms.b.z;
import com.google.android.gms.common.internal.ab;

public final class c {
  private static c instance;
  private final x container;

  private c(x container) {
    this.container = container;
  }

  public static synchronized c a(Context context) {
    if (instance == null) {
      instance = new c(new x(new z(context)));
    }
    return instance;
  }

  /** Automatic activity reports are not part of this stand-in; the application is only checked. */
  public final void a(Application application) {
    ab.a(application);
  }

  /** Dispatching is done by the container's worker as hits arrive, so there is nothing to start. */
  public final void c() {
  }

  public final g b() {
    return new g(container);
  }
}
