/*
 * Runs the noise monitor, the LED service, its strobe receiver and FlashController against the
 * Devices shadows. Results are observed through strobe broadcasts, toasts, notifications, wake
 * locks, stopped-service records and the flash modes the camera received. The services work on
 * their own threads, so most checks poll with await. Each scenario first sets the Devices statics
 * and the cameras it needs.
 */
package today.app.musicstrobe;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import today.app.a.music.strobe.pro.R;
import view.ActivityStrobePro;

@Config(shadows = {Devices.Microphone.class, Devices.FlashCamera.class})
public class ServicesTest extends AppCase {

  // Counts strobe broadcasts the way a receiver of the app would get them. It registers for the
  // strobe action and requires the sender to hold the app's permission, so a broadcast sent
  // without that permission is not counted.
  private AtomicInteger countStrobes() {
    final AtomicInteger strobes = new AtomicInteger();
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        strobes.incrementAndGet();
      }
    }, new IntentFilter(app.getString(R.string.INTENT_STROBE)), app.getString(R.string.PERMISSION_MUSICSTROBE), null);
    return strobes;
  }

  private static boolean fabChecked(ActivityStrobePro activity) {
    return ((Checkable) activity.findViewById(R.id.fab)).isChecked();
  }

  private String notifiedSpeed(Notification notification) {
    // The notification carries RemoteViews. Applying them into a throwaway parent gives real views
    // whose text can be read and whose buttons can be clicked.
    View shown = notification.contentView.apply(app, new FrameLayout(app));
    return ((TextView) shown.findViewById(R.id.notif_sensitivity_number)).getText().toString();
  }

  @Test
  public void noiseMonitorBroadcastsTheStrobeWhenTheScaledLevelIsBelowTheSpeed() {
    Devices.Microphone.broken = false;
    Devices.Microphone.amplitude = 3300; // level 330: (3300 - 330) / 33 = 90
    Prefs.getInstance().setSpeed(90);
    AtomicInteger strobes = countStrobes();
    ServiceController<ServiceNoiseMonitor> monitor =
        Robolectric.buildService(ServiceNoiseMonitor.class).create().startCommand(0, 1);
    // 300 ms at speed 90 with level 90 gives no broadcast, so a level equal to the speed does not
    // strobe.
    pass(300);
    assertEquals(0, strobes.get());

    Prefs.getInstance().setSpeed(91);
    // One more point of speed puts the same level below it. Waiting for two broadcasts shows that
    // the monitor keeps polling rather than firing once.
    await(() -> strobes.get() >= 2);
    monitor.destroy();
    // Destroying the monitor is expected to clear the strobe flag.
    assertFalse(Prefs.getInstance().isStrobeOn());
  }

  @Test
  public void aFailingMicrophoneStopsTheStrobeWithAToast() {
    ActivityStrobePro activity = launchStrobing();
    assertTrue(fabChecked(activity));
    Devices.Microphone.broken = true;
    ServiceController<ServiceNoiseMonitor> monitor =
        Robolectric.buildService(ServiceNoiseMonitor.class).create().startCommand(0, 1);
    // The failure must reach the user as a toast, uncheck the FAB on the open screen and make the
    // service stop itself.
    await(() -> app.getString(R.string.toast_mic_fail).equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(fabChecked(activity));
    assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
    monitor.destroy();
  }

  @Test
  public void ledServiceFlashesOnStrobesAndItsNotificationChangesTheSpeedAndCloses() {
    // Camera 0 supports torch. modesSet is cleared afterwards so only the service's own settings
    // are recorded.
    Devices.FlashCamera.add(0, "off", "torch");
    Devices.FlashCamera.modesSet.clear();
    Prefs.getInstance().setStrobeOn(true);
    ServiceController<ServiceLedStrobe> led = Robolectric.buildService(ServiceLedStrobe.class).create().startCommand(0, 1);
    // The service goes to the foreground with a notification. The notification shows the current
    // speed, 88 before any change.
    await(() -> shadowOf(led.get()).getLastForegroundNotification() != null);
    Notification notification = shadowOf(led.get()).getLastForegroundNotification();
    assertEquals("88", notifiedSpeed(notification));
    // A second start while running gives up the first wake lock.
    PowerManager.WakeLock firstLock = ServiceLedStrobe.wakeLock;
    led.startCommand(0, 2);
    // Waits for the second start to replace the static lock, then checks that the old lock is no
    // longer held, so repeated starts do not keep locks.
    await(() -> ServiceLedStrobe.wakeLock != firstLock);
    assertFalse(firstLock.isHeld());

    // Sent with the app's permission, as the app does. The flash must reach torch and then end on
    // off.
    app.sendBroadcast(new Intent(app.getString(R.string.INTENT_STROBE)), app.getString(R.string.PERMISSION_MUSICSTROBE));
    await(() -> Devices.FlashCamera.modesSet.contains("torch"));
    // The last recorded mode must be off, so a flash does not leave the light burning.
    await(() -> "off".equals(Devices.FlashCamera.modesSet.get(Devices.FlashCamera.modesSet.size() - 1)));

    View shown = notification.contentView.apply(app, new FrameLayout(app));
    // Two plus clicks and one minus take the speed from 88 to 89. The re-posted notification under
    // id 1 must show the new value.
    shown.findViewById(R.id.notif_plus).performClick();
    shown.findViewById(R.id.notif_plus).performClick();
    shown.findViewById(R.id.notif_minus).performClick();
    await(() -> Prefs.getInstance().getSpeed() == 89);
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals("89", notifiedSpeed(shadowOf(manager).getNotification(1)));

    // Closing the app cancels notification 1 and clears the strobe flag. It stops the monitor
    // before the LED service, which is the order getNextStoppedService hands them out.
    app.sendBroadcast(new Intent(app.getString(R.string.INTENT_CLOSE_APP)));
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(manager).getNotification(1));
    assertFalse(Prefs.getInstance().isStrobeOn());
    assertEquals(ServiceNoiseMonitor.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    assertEquals(ServiceLedStrobe.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    led.destroy();
    // The camera handle must be let go once the service is destroyed.
    await(() -> FlashController.camera == null);
  }

  @Test
  public void withoutAUsableCameraTheLedIsSwitchedOffWithAToast() {
    setOnline(false);
    grant(RECORD_AUDIO, CAMERA);
    ActivityStrobePro activity = launchStrobe(false);
    // Camera 0 has no flash modes, so the LED cannot be used.
    Devices.FlashCamera.add(0);
    ServiceController<ServiceLedStrobe> led = Robolectric.buildService(ServiceLedStrobe.class).create().startCommand(0, 1);
    await(() -> app.getString(R.string.toast_led_fail).equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(Prefs.getInstance().isTorchLedEnabled());
    // The toolbar toggle on the open screen must follow the disabled LED setting.
    assertFalse(((Toolbar) activity.findViewById(R.id.toolbarTop)).getMenu().findItem(R.id.tbLed).isChecked());
    assertTrue(shadowOf(led.get()).isStoppedBySelf());
    assertNull(FlashController.camera); // the camera without a flash is given back
    led.destroy();
  }

  @Test
  public void noNewFlashStartsWhileAFlashCycleOrTheReleaseIsPending() {
    // The service is only built, not created. The receiver is driven by hand, and a handler on the
    // main looper takes the place of cameraHandler, so its queue can be inspected without running
    // it.
    ServiceLedStrobe service = Robolectric.buildService(ServiceLedStrobe.class).get();
    Handler camera = new Handler(Looper.getMainLooper());
    ServiceLedStrobe.cameraHandler = camera;
    BroadcastReceiver receiver = service.new StrobeReceiver();
    // With any of the messages 220, 221, 222 or 111 queued, a strobe must add nothing: the pending
    // one stays, and 222 is present only when it was the pending one. Once the queue is empty, a
    // strobe queues 222.
    for (int pending : new int[] {220, 221, 222, 111}) {
      camera.removeCallbacksAndMessages(null);
      // Delayed by 200 ms and the looper is never idled, so the message is still queued when
      // onReceive runs.
      camera.sendEmptyMessageDelayed(pending, 200);
      receiver.onReceive(service, new Intent());
      assertTrue(camera.hasMessages(pending));
      assertEquals(pending == 222, camera.hasMessages(222));
    }
    camera.removeCallbacksAndMessages(null);
    receiver.onReceive(service, new Intent());
    assertTrue(camera.hasMessages(222));
    camera.removeCallbacksAndMessages(null);
  }

  @Test
  public void flashControllerSearchesTheCamerasForAFlashAndPrefersTorch() {
    // Camera 0 has only off; camera 1 has off and on. The controller is expected to skip 0, open 1
    // and pick the on/off variant.
    Devices.FlashCamera.add(0, "off");
    Devices.FlashCamera.add(1, "off", "on");
    Devices.FlashCamera.modesSet.clear();
    FlashController flash = FlashController.getInstance(app);
    assertTrue(flash instanceof OnOffFlash);
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    flash.turnOn();
    // A single turnOn is expected to set on and then off again.
    assertEquals("[on, off]", Devices.FlashCamera.modesSet.toString());
    FlashController.release();

    // Adding camera 1 again with torch replaces its parameters. After release, getInstance builds
    // a new controller, now the torch one.
    Devices.FlashCamera.add(1, "off", "on", "torch");
    Devices.FlashCamera.modesSet.clear();
    flash = FlashController.getInstance(app);
    assertTrue(flash instanceof TorchFlash);
    flash.turnOn();
    flash.turnOff();
    assertEquals("[torch, off]", Devices.FlashCamera.modesSet.toString());
    FlashController.release();
  }
}
