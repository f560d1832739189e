/*
 * Gives the app's tests one setup path: the App, helpers that launch the strobe screen, grant
 * permissions and fake connectivity, and await and pass. These two advance Robolectric's paused
 * main looper while real sleeps give background threads time. Tests call setOnline before
 * launching when the licence check matters. clearSingletons nulls the statics after each test, so
 * the next test's calls build them again against its own App.
 */
package today.app.musicstrobe;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: the App from the manifest, and the app's own singletons cleared after
 * each test, since Robolectric keeps static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
  /**
   * Set before every test from Robolectric's application, which is a new instance for each test.
   */
  protected App app;
  /** The controller of the last screen that launchStrobe opened. */
  protected ActivityController<view.ActivityStrobePro> controller;

  @Before
  public final void setUpApp() {
    app = (App) RuntimeEnvironment.getApplication();
    // Read once when the class loads, so it still holds the first test's App.
    ReflectionHelpers.setStaticField(AnalyticsHelper.class, "appContext", app);
  }

  @After
  public final void clearSingletons() {
    // Private singleton fields are reached by reflection. FlashController.camera is not private,
    // so it is cleared directly.
    ReflectionHelpers.setStaticField(Prefs.class, "instance", null);
    ReflectionHelpers.setStaticField(AnalyticsHelper.class, "tracker", null);
    ReflectionHelpers.setStaticField(FlashController.class, "instance", null);
    FlashController.camera = null;
    ReflectionHelpers.setStaticField(NoiseRecorder.class, "instance", null);
    ReflectionHelpers.setStaticField(view.ColorFragment.class, "instance", null);
  }

  /** Opens the launcher screen as a user would; firstRun false as on every later start. */
  protected final view.ActivityStrobePro launchStrobe(boolean firstRun) {
    // A launch count of 1 is what makes launchStrobe(false) act like a later start. commit writes
    // synchronously, so the activity created next reads the count.
    if (!firstRun) Prefs.getInstance().editor.putLong("lounch_number", 1).commit();
    controller = Robolectric.buildActivity(view.ActivityStrobePro.class).setup();
    view.ActivityStrobePro activity = controller.get();
    // setup runs create through resume. Idling the main looper then runs whatever those callbacks
    // posted.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** Behind the licence check (offline), with both permissions, starts the strobe with the FAB. */
  protected final view.ActivityStrobePro launchStrobing() {
    // Offline, the licence check does not run, so the FAB is not sent to the licence screen.
    setOnline(false);
    grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    view.ActivityStrobePro activity = launchStrobe(false);
    // The click toggles the strobe on, and idling lets it record the start of both services.
    activity.findViewById(today.app.a.music.strobe.pro.R.id.fab).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  protected final void grant(String... permissions) {
    shadowOf(app).grantPermissions(permissions);
  }

  /**
   * Lets the clock, the main looper and the app's worker threads run until the condition holds
   * (500 steps of 10 ms at most).
   */
  protected static void await(BooleanSupplier condition) {
    // Checks at most 500 times with a 10 ms step in between, about 5 s of both virtual and real
    // time, then fails the test.
    for (int step = 0; !condition.getAsBoolean(); step++) {
      if (step == 500) throw new AssertionError("condition not reached");
      pass(10);
    }
  }

  /** Lets the app run for the given time on Robolectric's clock, giving its threads real time too. */
  protected static void pass(int millis) {
    // Advances in 10 ms slices so posted delays fire in order, and sleeps so worker threads, which
    // do not follow the paused clock, get matching wall time. A count that is not a multiple of 10
    // rounds up: 15 runs two slices, or 20 ms.
    for (int done = 0; done < millis; done += 10) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // A last idle runs anything other threads posted during the final sleep.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * A substring match on each message under tag bg.b.a, so a test can check one field of a logged
   * hit.
   */
  protected static boolean logged(String text) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(com.google.android.gms.b.bg.b.a)) {
      if (item.msg.contains(text)) return true;
    }
    return false;
  }

  protected final void setOnline(boolean online) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network reads as no connection. Online is a connected Wi-Fi network.
    shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED) : null);
  }
}
