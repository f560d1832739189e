/*
 * Keeps the application context of the given context in both fields, so the caller's own context,
 * such as an activity, is not held.
 */
package com.google.android.gms.b;

import android.content.Context;

import com.google.android.gms.common.internal.ab;

public final class z
{
  final Context a;
  final Context b;

  public z(Context context)
  {
    ab.a(context);
    Context applicationContext = context.getApplicationContext();
    ab.a(applicationContext, "Application context can't be null");
    this.a = applicationContext;
    this.b = this.a;
  }
}
