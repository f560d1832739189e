/*
 * Records a task outcome once. Under lock a, flag c marks completion and either result d or
 * exception e is stored. The a setters run the completion check a() before storing. The b setters
 * instead return false when the task is already complete, and true once they store a value. b.a()
 * runs after the lock is released, and in the b setters only when this call completed the task.
 */
package com.google.android.gms.c;

import com.google.android.gms.common.internal.ab;

public final class e<TResult> extends a_2<TResult>
{
  private boolean c;
  private TResult d;
  private Exception e;
  private final Object a = new Object();
  private final d<TResult> b = new d<>();

  private final void a() {
    ab.a(!this.c, "Task is already complete");
  }

  public final void a(Exception exception) {
    ab.a(exception, "Exception must not be null");
    synchronized (this.a) {
      a();
      this.c = true;
      this.e = exception;
    }
    this.b.a();
  }

  public final void a(TResult result) {
    synchronized (this.a) {
      a();
      this.c = true;
      this.d = result;
    }
    this.b.a();
  }

  public final boolean b(Exception exception) {
    ab.a(exception, "Exception must not be null");
    synchronized (this.a) {
      if (this.c) {
        return false;
      }
      this.c = true;
      this.e = exception;
    }
    this.b.a();
    return true;
  }

  public final boolean b(TResult result) {
    synchronized (this.a) {
      if (this.c) {
        return false;
      }
      this.c = true;
      this.d = result;
    }
    this.b.a();
    return true;
  }
}
