/*
 * Formats log messages that carry up to three values and writes them to the Android log under the
 * tag bg.b.a, at the priorities of android.util.Log (2 verbose, 3 debug, 4 info, 5 warn, 6 error).
 * Every public logging method passes its level and arguments to one private method. That method
 * picks the formatter and the sink, and the static c builds the text when no sink is set. The
 * container passed to the constructor supplies the optional sink in its e field and the objects
 * returned by g and h.
 */
package com.google.android.gms.b;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.internal.ab;

public class u
{
  public final x f_2;

  protected u(x container)
  {
    ab.a(container);
    this.f_2 = container;
  }

  /**
   * Turns one attached value into text for c. Null becomes the empty string, so that slot is
   * dropped later. A Boolean becomes true or false, and anything else uses its toString.
   */
  private static String a(Object value) {
    String str;
    if (value == null) {
      str = "";
    } else if (value instanceof String) {
      str = (String)value;
    } else if (value instanceof Boolean) {
      str = value == Boolean.TRUE ? "true" : "false";
    } else if (value instanceof Throwable) {
      str = ((Throwable)value).toString();
    } else {
      str = value.toString();
    }
    return str;
  }

  // Messages at warning level and above are also handed to the container's sink.
  private final void a(int level, String str, Object argA, Object argB, Object argC) {
    bq logSink = null;
    if (this.f_2 != null) {
      logSink = this.f_2.e;
    }
    // With a sink present, bq.c formats the text instead of c. The isLoggable test only gates the
    // local println, so messages at level 5 or 6 still reach the sink when the tag is not
    // loggable.
    if (logSink != null) {
      String tag = bg.b.a;
      if (Log.isLoggable(tag, level)) {
        Log.println(level, tag, bq.c(str, argA, argB, argC));
      }
      if (level >= 5)
        logSink.a(level, str, argA, argB, argC);
    } else {
      String tag = bg.b.a;
      if (Log.isLoggable(tag, level)) {
        Log.println(level, tag, c(str, argA, argB, argC));
      }
    }
  }

  /**
   * Joins the message and the three value strings and drops each empty one. The separator is ": "
   * after a message and ", " between values. Example: ("Failed", 5, null, "x") gives Failed: 5, x.
   * With no message, (null, "a", "b", null) gives a, b, because the first value gets the empty
   * separator.
   */
  protected static String c(String message, Object keyObject, Object configObject, Object contextObject)
  {
    if (message == null) {
      message = "";
    }
    String keyString = a(keyObject);
    String configString = a(configObject);
    String contextString = a(contextObject);

    StringBuilder builder = new StringBuilder();
    String separator = "";

    if (!TextUtils.isEmpty(message)) {
      builder.append(message);
      separator = ": ";
    }
    if (!TextUtils.isEmpty(keyString)) {
      builder.append(separator).append(keyString);
      separator = ", ";
    }
    if (!TextUtils.isEmpty(configString)) {
      builder.append(separator).append(configString);
      separator = ", ";
    }
    if (!TextUtils.isEmpty(contextString)) {
      builder.append(separator).append(contextString);
    }

    return builder.toString();
  }

  public static boolean i() {
    return Log.isLoggable(bg.b.a, 2);
  }

  /**
   * The level depends on both the letter and the argument count, and the mapping differs per
   * letter. For a the levels are 2, 2, 3 for one to three values. For b they are 2, 3, 3, 5 for
   * zero to three, for c 3, 4, 5, for d 4, 5, 6, for e 5, 6, and f is 6.
   */
  public final void a(String config, Object item)
  {
    a(2, config, item, null, null);
  }

  public final void a(String config, Object keyObject, Object configObject) {
    a(2, config, keyObject, configObject, null);
  }

  public final void a(String expr, Object keyObject, Object configObject, Object contextObject) {
    a(3, expr, keyObject, configObject, contextObject);
  }

  public final void b(String log) {
    a(2, log, null, null, null);
  }

  public final void b(String config, Object item)
  {
    a(3, config, item, null, null);
  }

  public final void b(String config, Object keyObject, Object configObject) {
    a(3, config, keyObject, configObject, null);
  }

  public final void b(String expr, Object keyObject, Object configObject, Object contextObject) {
    a(5, expr, keyObject, configObject, contextObject);
  }

  public final void c(String log) {
    a(3, log, null, null, null);
  }

  public final void c(String config, Object item)
  {
    a(4, config, item, null, null);
  }

  public final void c(String config, Object keyObject, Object configObject) {
    a(5, config, keyObject, configObject, null);
  }

  public final void d(String log) {
    a(4, log, null, null, null);
  }

  public final void d(String config, Object item)
  {
    a(5, config, item, null, null);
  }

  public final void d(String config, Object keyObject, Object configObject) {
    a(6, config, keyObject, configObject, null);
  }

  public final void e(String log) {
    a(5, log, null, null, null);
  }

  public final void e(String config, Object item)
  {
    a(6, config, item, null, null);
  }

  public final void f(String log) {
    a(6, log, null, null, null);
  }

  /**
   * Both g and h pass the container's field to x.a, then return it, reading the field afresh on
   * each call.
   */
  protected final bd g()
  {
    x container = this.f_2;
    x.a(container.f);
    return container.f;
  }

  protected final bu h() {
    x container = this.f_2;
    x.a(container.g);
    return container.g;
  }
}
