/*
 * Tests event sending online and offline, the receiver that waits for connectivity, the device
 * name and the clamped speed. The tracker is inspected as a static field through reflection, and
 * sent hits are seen as text logged under bg.b.a.
 */
package today.app.musicstrobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

public class AnalyticsTest extends AppCase {

  /**
   * Scans the receivers registered on the Application for an InternetReceiver. This is how the
   * test sees whether the helper is still waiting for a network.
   */
  private boolean internetReceiverRegistered() {
    for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
      if (wrapper.getBroadcastReceiver() instanceof App.InternetReceiver) return true;
    }
    return false;
  }

  @Test
  public void onlineEventsReachTheTracker() {
    assertTrue(AnalyticsHelper.sendEvent("system", "licensing", "NOT LICENSED"));
    // The hit is seen only as log text, which appears after sendEvent has returned, so it is
    // awaited.
    await(() -> logged("Hit sent: {action=licensing, category=system, label=NOT LICENSED, type=event}"));
  }

  @Test
  public void offlineTheInternetReceiverSetsTheTrackerUpOnceConnectedAndUnregisters() {
    setOnline(false);
    // Starts from no tracker, so initTracker has to decide again while offline.
    ReflectionHelpers.setStaticField(AnalyticsHelper.class, "tracker", null);
    AnalyticsHelper.initTracker();
    assertTrue(internetReceiverRegistered());
    // With no tracker the event is refused and sendEvent returns false.
    assertFalse(AnalyticsHelper.sendEvent("offline"));

    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // await(() -> true) only lets the looper deliver the broadcast. Still offline, the receiver
    // must stay registered and the tracker must stay unset.
    await(() -> true);
    assertTrue(internetReceiverRegistered());
    assertNull(ReflectionHelpers.getStaticField(AnalyticsHelper.class, "tracker"));

    setOnline(true);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // Once online, the same broadcast sets up the tracker and the receiver unregisters itself, so
    // events go through again.
    await(() -> !internetReceiverRegistered());
    assertNotNull(ReflectionHelpers.getStaticField(AnalyticsHelper.class, "tracker"));
    assertTrue(AnalyticsHelper.sendEvent("online"));
    await(() -> logged("label=online"));
  }

  @Test
  public void deviceNameCapitalisesTheMakerAndPrefixesItUnlessTheModelStartsWithIt() {
    // The maker is capitalised. A model that starts with the lowercase maker name is not prefixed
    // again and is capitalised instead. "Maker X3" does not start with "maker", so it gets the
    // prefix.
    ShadowBuild.setManufacturer("maker");
    ShadowBuild.setModel("M1");
    assertEquals("Maker M1", AnalyticsHelper.getDeviceName());
    ShadowBuild.setModel("maker X2");
    assertEquals("Maker X2", AnalyticsHelper.getDeviceName());
    ShadowBuild.setModel("Maker X3");
    assertEquals("Maker Maker X3", AnalyticsHelper.getDeviceName());
  }

  @Test
  public void speedIsClampedToZeroToAHundred() {
    Prefs prefs = Prefs.getInstance();
    // 88 is the speed before any set. Values above 100 or below 0 are stored as 100 or 0.
    assertEquals(88, prefs.getSpeed());
    prefs.setSpeed(150);
    assertEquals(100, prefs.getSpeed());
    prefs.setSpeed(-5);
    assertEquals(0, prefs.getSpeed());
  }
}
