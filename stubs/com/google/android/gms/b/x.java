// Stand-in for the analytics container of the Google Play services library, which no registry
// serves: it holds the components and runs their jobs on one worker thread, whose uncaught
// exceptions go to y.
package com.google.android.gms.b;

import com.google.android.gms.common.internal.ab;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class x {
  public final z a;
  public final bq e;
  public final bd f;
  public final bu g;
  private final ExecutorService worker;

  public x(z context) {
    this.a = ab.a(context);
    this.e = new bq(this);
    this.f = new bd(this);
    this.g = new bu(this);
    final y handler = new y(this);
    this.worker = Executors.newSingleThreadExecutor(job -> {
      Thread thread = new Thread(job, "analytics");
      thread.setUncaughtExceptionHandler(handler);
      return thread;
    });
  }

  public static void a(u component) {
    ab.a(component, "Analytics service not created/initialized");
  }

  public final void a(Runnable job) {
    worker.execute(job);
  }
}
