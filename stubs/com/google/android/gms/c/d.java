// Stand-in for the completion notice a task of the Google Play services library sends: it tells
// the listeners queued on it, and this project queues none.
package com.google.android.gms.c;

import java.util.ArrayDeque;
import java.util.Queue;

final class d<TResult> {
  private final Queue<Runnable> listeners = new ArrayDeque<>();

  final void a() {
    synchronized (listeners) {
      Runnable listener;
      while ((listener = listeners.poll()) != null) {
        listener.run();
      }
    }
  }
}
