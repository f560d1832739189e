/*
 * Checks u.c's message joining, the logging reached through x.f and x.a, the context held by z,
 * and e's one-time completion. Each result is read from return values or from log lines
 * Robolectric captured under tag bg.b.a. The jobs given to x.a run off the test thread, so their
 * effects are awaited.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.c.e;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import today.app.musicstrobe.AppCase;

public class InternalsTest extends AppCase {

  /**
   * Turns each captured line into the android.util.Log priority number and the message, 2 for
   * VERBOSE up to 6 for ERROR. A whole run then compares to a list of plain strings such as "5
   * warn: 1".
   */
  private static List<String> logs() {
    List<String> lines = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(bg.b.a)) lines.add(item.type + " " + item.msg);
    return lines;
  }

  @Test
  public void messagesJoinTheirNonEmptyParts() {
    // The expected strings drop null and empty parts, put ": " after the first part and ", "
    // between the rest. An exception shows as its toString. With an empty first part, "a" stands
    // alone with no colon. With nothing left, the result is the empty string.
    assertEquals("Failed: 3, x", u.c("Failed", 3, null, "x"));
    assertEquals("a", u.c("", "a", null, null));
    assertEquals("on: false, java.lang.IllegalStateException: s", u.c("on", false, new IllegalStateException("s"), ""));
    assertEquals("", u.c(null, null, "", null));
  }

  @Test
  public void levelsFollowTheMethodAndWarningsAlsoReachTheSink() {
    // Makes Log.isLoggable report true for this tag down to VERBOSE, since the expected list
    // starts at the verbose line.
    ShadowLog.setLoggable(bg.b.a, Log.VERBOSE);
    x container = new x(new z(app));
    container.f.a("verbose", 1);
    container.f.a("debug", 1, 2, 3);
    container.f.c("info", 1);
    container.f.d("warn", 1);
    container.f.d("error", 1, 2);
    // Warnings and errors each appear twice, the second time prefixed "sink: ". Verbose, debug and
    // info lines appear only once.
    assertEquals(List.of("2 verbose: 1", "3 debug: 1, 2, 3", "4 info: 1", "5 warn: 1", "5 sink: warn: 1",
        "6 error: 1, 2", "6 sink: error: 1, 2"), logs());
  }

  @Test
  public void aFailedJobOnTheWorkerIsLogged() {
    x container = new x(new z(app));
    container.a(() -> {
      throw new IllegalStateException("boom");
    });
    // The failure is seen only through the log. await polls for the ERROR line for up to 500 steps
    // of 10 ms.
    await(() -> logs().contains("6 Job execution failed: java.lang.IllegalStateException: boom"));
  }

  @Test
  public void contextHolderKeepsTheApplicationContextOnly() {
    // The activity is built but never created and serves only as a non-application Context. Both
    // fields must still hold the Application.
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    z context = new z(activity);
    assertSame(app, context.a);
    assertSame(app, context.b);
  }

  @Test
  public void taskCompletesOnce() {
    // After a result is set, both b calls return false and a third a call throws. A task failed
    // through b returns true, and a null exception passed to a is refused with a
    // NullPointerException.
    e<String> task = new e<>();
    task.a("first");
    assertFalse(task.b("second"));
    assertFalse(task.b(new Exception()));
    try {
      task.a("third");
      fail();
    } catch (IllegalStateException expected) {
      assertEquals("Task is already complete", expected.getMessage());
    }
    e<String> failed = new e<>();
    assertTrue(failed.b(new Exception()));
    try {
      failed.a((Exception) null);
      fail();
    } catch (NullPointerException expected) {
      assertEquals("Exception must not be null", expected.getMessage());
    }
  }
}
