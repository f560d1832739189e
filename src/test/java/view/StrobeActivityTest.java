/*
 * Drives the strobe screen through its FAB, toolbar toggles, drawer, back key and permission
 * callbacks. Effects are read from Prefs, recorded service starts and stops, window flags,
 * dialogs, toasts and fragments. Most tests launch through AppCase offline, so the licence check
 * stays out of the way unless a test goes online on purpose. Timed behaviour is stepped exactly on
 * the paused main looper.
 */
package view;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.AppCase;
import today.app.musicstrobe.Prefs;
import today.app.musicstrobe.ServiceLedStrobe;
import today.app.musicstrobe.ServiceNoiseMonitor;

public class StrobeActivityTest extends AppCase {
  /**
   * The main looper's shadow, used to step the paused clock by exact amounts in the timed tests.
   */
  private final ShadowLooper main = shadowOf(Looper.getMainLooper());

  private static Fragment bars(StrobeActivity activity) {
    // The bars fragment is found through the framework fragment manager under
    // container_strobe_bars.
    return activity.getFragmentManager().findFragmentById(R.id.container_strobe_bars);
  }

  private static Menu menu(StrobeActivity activity) {
    return ((Toolbar) activity.findViewById(R.id.toolbarTop)).getMenu();
  }

  private static boolean keepsScreenOn(StrobeActivity activity) {
    // Reads the window flag. The content view's keepScreenOn is a separate setting, checked after
    // a pause and resume.
    return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
  }

  private String nextService(boolean started) {
    // Uses up the next recorded start or stop, in order, and returns null when none is left.
    Intent intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
    return intent == null ? null : intent.getComponent().getClassName();
  }

  @Test
  public void startShowsToolbarToggleFabMenuAndSensitivityBars() {
    setOnline(false);
    ActivityStrobePro activity = launchStrobe(false);
    assertTrue(activity.getSupportActionBar().isShowing());
    assertNotNull(((Toolbar) activity.findViewById(R.id.toolbarTop)).getNavigationIcon());
    assertEquals(View.VISIBLE, activity.fab.getVisibility());
    // Both output toggles start checked, and the colour entry is present.
    assertTrue(menu(activity).findItem(R.id.tbLed).isChecked());
    assertTrue(menu(activity).findItem(R.id.tbScreen).isChecked());
    assertNotNull(menu(activity).findItem(R.id.bColor));
    assertTrue(bars(activity) instanceof SensitivityFragment && bars(activity).isVisible());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_bar_sensitivity).getVisibility());
  }

  @Test
  public void firstRunShowsHelpStartThenTheTimedHelpPager() {
    setOnline(false);
    grant(RECORD_AUDIO, CAMERA);
    // On the first run, the help-start fragment covers the layout and both the action bar and the
    // bars are hidden.
    ActivityStrobePro activity = launchStrobe(true);
    assertTrue(activity.getFragmentManager().findFragmentById(R.id.activity_strobe_layout) instanceof HelpStartFragment);
    assertFalse(activity.getSupportActionBar().isShowing());
    assertTrue(bars(activity).isHidden());

    // Here the FAB dismisses the help, and the pager appears on its first page, with the bars
    // still hidden.
    activity.fab.performClick();
    main.idle();
    ViewPager pager = activity.findViewById(R.id.activity_strobe_helpviewpager);
    assertNull(activity.getFragmentManager().findFragmentById(R.id.activity_strobe_layout));
    assertEquals(0, pager.getCurrentItem());
    assertEquals(getString(R.string.help_music), ((TextView) pager.getChildAt(0)).getText().toString());
    assertTrue(bars(activity).isHidden());

    // After 10 s the pager moves to page 1 and the bars come back. After another 10 s the pager is
    // gone and the action bar is shown.
    main.idleFor(Duration.ofSeconds(10));
    assertEquals(1, pager.getCurrentItem());
    assertFalse(bars(activity).isHidden());
    assertEquals(View.VISIBLE, pager.getVisibility());

    main.idleFor(Duration.ofSeconds(10));
    assertEquals(View.GONE, pager.getVisibility());
    assertTrue(activity.getSupportActionBar().isShowing());
  }

  @Test
  public void fabStartsAndStopsTheStrobe() {
    ActivityStrobePro activity = launchStrobing();
    assertTrue(Prefs.getInstance().isStrobeOn());
    // The monitor is started before the LED service.
    assertEquals(ServiceNoiseMonitor.class.getName(), nextService(true));
    assertEquals(ServiceLedStrobe.class.getName(), nextService(true));
    assertTrue(keepsScreenOn(activity));
    // While strobing, the window keeps the screen on at full brightness, 1f.
    assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);

    activity.fab.performClick();
    main.idle();
    assertFalse(Prefs.getInstance().isStrobeOn());
    assertEquals(ServiceNoiseMonitor.class.getName(), nextService(false));
    assertEquals(ServiceLedStrobe.class.getName(), nextService(false));
    assertFalse(keepsScreenOn(activity));

    // After a pause and a resume, the stopped strobe lets the screen sleep.
    controller.pause().resume();
    assertFalse(activity.findViewById(android.R.id.content).getKeepScreenOn());
  }

  @Test
  public void strobeStartAsksForMissingPermissionsAndNeedsAnOutput() {
    setOnline(false);
    ActivityStrobePro activity = launchStrobe(false);
    // With no permissions granted, the FAB stays off and a rationale dialog for the microphone
    // comes first.
    activity.fab.performClick();
    main.idle();
    assertFalse(activity.fab.isChecked());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(getString(R.string.need_permission_record_audio),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // The dialog's positive button makes the request, and the microphone is the first permission
    // asked for.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    main.idle();
    String[] audio = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    assertEquals(RECORD_AUDIO, audio[0]);

    // A denial leaves both the FAB and the strobe off.
    activity.onRequestPermissionsResult(123, audio, new int[] {PackageManager.PERMISSION_DENIED});
    assertFalse(activity.fab.isChecked());
    assertFalse(Prefs.getInstance().isStrobeOn());

    // Granted, the strobe restarts; without CAMERA the LED is switched off and the camera asked for.
    grant(RECORD_AUDIO);
    activity.onRequestPermissionsResult(123, audio, new int[] {PackageManager.PERMISSION_GRANTED});
    main.idle();
    // Once the microphone is allowed, the strobe starts. Because the camera is missing, the LED is
    // turned off and a camera dialog follows.
    assertTrue(activity.fab.isChecked());
    assertTrue(Prefs.getInstance().isStrobeOn());
    assertFalse(Prefs.getInstance().isTorchLedEnabled());
    assertFalse(menu(activity).findItem(R.id.tbLed).isChecked());
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(getString(R.string.need_permission_camera),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

    // With the LED and the screen both off nothing can flash.
    activity.fab.performClick();
    // The first click turned the strobe off, and the LED is already off. With the screen output
    // also disabled, the next click finds nothing to flash.
    Prefs.getInstance().setTorchScreenEnabled(false);
    activity.fab.performClick();
    main.idle();
    assertFalse(activity.fab.isChecked());
    assertEquals(getString(R.string.check_led_screen_button), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void menuTogglesStopTheirOutputAndBothOffStopTheStrobe() {
    ActivityStrobePro activity = launchStrobing();
    // Clears the two starts from launchStrobing so later checks see only this test's service
    // changes.
    shadowOf(app).clearStartedServices();

    // Turning the screen off keeps the strobe running on the LED but drops the keep-screen-on
    // flag.
    activity.onOptionsItemSelected(menu(activity).findItem(R.id.tbScreen));
    assertFalse(Prefs.getInstance().isTorchScreenEnabled());
    assertFalse(keepsScreenOn(activity));
    assertTrue(Prefs.getInstance().isStrobeOn());

    // Turning the LED off too leaves no output, so the LED service is stopped and the strobe ends.
    activity.onOptionsItemSelected(menu(activity).findItem(R.id.tbLed));
    assertFalse(Prefs.getInstance().isTorchLedEnabled());
    assertEquals(ServiceLedStrobe.class.getName(), nextService(false));
    assertFalse(activity.fab.isChecked());
    assertFalse(Prefs.getInstance().isStrobeOn());
  }

  @Test
  public void drawerEntriesOpenTheirScreens() {
    setOnline(false);
    ActivityStrobePro activity = launchStrobe(false);
    Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    // Each pair is a drawer item and the info-screen tag it should open, with 0 meaning the strobe
    // screen itself. Only help also carries extra_show_help as true.
    int[][] entries = {{R.id.nav_music_strobe, 0}, {R.id.nav_help, 0}, {R.id.nav_info, R.string.tag_fragment_info},
        {R.id.nav_feedback, R.string.tag_fragment_feedback}, {R.id.nav_rate, R.string.tag_fragment_rate}};
    for (int[] entry : entries) {
      activity.onNavigationItemSelected(drawer.findItem(entry[0]));
      Intent intent = shadowOf(activity).getNextStartedActivity();
      Class<?> screen = entry[1] == 0 ? ActivityStrobePro.class : ActivityInfo.class;
      assertEquals(screen.getName(), intent.getComponent().getClassName());
      assertEquals(entry[1], intent.getIntExtra("ActivityInfoFragment", 0));
      assertEquals(entry[0] == R.id.nav_help, intent.getBooleanExtra("extra_show_help", false));
    }
    // Back with the drawer open only closes the drawer.
    ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
  }

  @Test
  public void licenceIsCheckedOnlineOnlyAndARefusalSendsTheFabToTheLicenceScreen() {
    setOnline(false);
    grant(RECORD_AUDIO, CAMERA);
    // A stored licence survives an offline start, because no check runs.
    Prefs.getInstance().setLicensed(true);
    launchStrobe(false);
    assertTrue(Prefs.getInstance().isLicensed());

    setOnline(true);
    // Online, the check runs and here refuses: the flag is cleared and a NOT LICENSED hit is
    // logged.
    ActivityStrobePro activity = launchStrobe(false);
    assertFalse(Prefs.getInstance().isLicensed());
    await(() -> logged("NOT LICENSED"));
    // After the refusal, the FAB opens the licence screen instead of starting the strobe.
    activity.fab.performClick();
    assertFalse(activity.fab.isChecked());
    assertFalse(Prefs.getInstance().isStrobeOn());
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(ActivityInfo.class.getName(), intent.getComponent().getClassName());
    assertEquals(R.string.tag_fragment_license, intent.getIntExtra("ActivityInfoFragment", 0));
  }

  @Test
  public void fabHidesWhileTheScreenStrobeRunsAndTheBarsFollowIt() {
    ActivityStrobePro activity = launchStrobing();
    View barsContainer = activity.findViewById(R.id.container_strobe_bars);
    // At 1.9 s of strobing the FAB is still shown. By 2.5 s both it and the bars are invisible.
    main.idleFor(Duration.ofMillis(1900));
    assertEquals(View.VISIBLE, activity.fab.getVisibility());
    main.idleFor(Duration.ofMillis(600));
    assertEquals(View.INVISIBLE, activity.fab.getVisibility());
    assertEquals(View.INVISIBLE, barsContainer.getVisibility());

    long now = SystemClock.uptimeMillis();
    // A touch anywhere brings both back within 500 ms.
    activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    main.idleFor(Duration.ofMillis(500));
    assertEquals(View.VISIBLE, activity.fab.getVisibility());
    assertEquals(View.VISIBLE, barsContainer.getVisibility());

    // Back while strobing hides them again rather than leaving the screen.
    activity.onBackPressed();
    main.idleFor(Duration.ofMillis(500));
    assertEquals(View.INVISIBLE, activity.fab.getVisibility());
    assertFalse(activity.isFinishing());
  }

  private String getString(int id) {
    return app.getString(id);
  }
}
