// Stand-in for the completion notice a task of the Google Play services library sends to the
// listeners queued on it; this project queues none, so there is nobody to tell.
package com.google.android.gms.c;

final class d<TResult> {
  final void a() {
  }
}
