/*
 * Handles uncaught exceptions from job threads by logging "Job execution failed" with the
 * throwable at error level, through the container's u logger when one is set.
 */
package com.google.android.gms.b;

final class y
  implements Thread.UncaughtExceptionHandler
{
  private x a;

  y(x container)
  {
    this.a = container;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    u logSink = this.a.e;
    if (null != logSink)
      logSink.e("Job execution failed", throwable);
  }
}
