/*
 * Robolectric tests drive StrobeActivity's strobe screen through its real views and check what
 * ends up in Prefs and on screen. The tests feed in strobe broadcasts, seek-bar callbacks,
 * dispatched touch events, menu selections and back presses, then idle the shared main
 * ShadowLooper so posted work runs before each check. The bars container holds a
 * SensitivityFragment until the colour menu item swaps in a ColorFragment, and every closing path
 * swaps it back. Tests that need AsyncTask work to run inline or to wait in a queue override its
 * executor, and the @After hook undoes that before the next test.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.AppCase;
import today.app.musicstrobe.Prefs;

public class StrobeControlsTest extends AppCase {
  /**
   * Main-thread posts and delayed posts run only when a test calls idle or idleFor on this, so any
   * step that posts work must be followed by one of them before asserting.
   */
  private final ShadowLooper main = shadowOf(Looper.getMainLooper());

  @After
  public void runTasksAsUsual() {
    // Undoes overrideExecutor, so the inline or list-collecting executor a test installed does not
    // carry into the next test.
    ShadowPausedAsyncTask.reset();
  }

  /**
   * Whichever fragment currently fills the bars container: a SensitivityFragment normally, a
   * ColorFragment while the picker is open.
   */
  private static Fragment bars(StrobeActivity activity) {
    return activity.getFragmentManager().findFragmentById(R.id.container_strobe_bars);
  }

  private static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // Down time and event time are both now and meta state is 0, so each call is a single step; a
    // swipe is built from separate down and move calls.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle(); // as the framework does after dispatch
  }

  private void strobe(StrobeActivity activity) {
    // Only receivers holding this permission get the broadcast, and delivery is posted to the main
    // looper, hence the idle that follows.
    activity.sendBroadcast(new Intent(app.getString(R.string.INTENT_STROBE)), app.getString(R.string.PERMISSION_MUSICSTROBE));
    main.idle();
  }

  private StrobeActivity openColourPicker(StrobeActivity activity) {
    // Goes through onOptionsItemSelected with the toolbar's real menu item, and the fragment swap
    // only commits on the idle that follows.
    activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbarTop)).getMenu().findItem(R.id.bColor));
    main.idle();
    assertTrue(bars(activity) instanceof ColorFragment);
    return activity;
  }

  private static void assertPickerClosed(StrobeActivity activity) {
    assertTrue(bars(activity) instanceof SensitivityFragment);
    // Opening the picker hides the action bar, so seeing it again is part of what closing means.
    assertTrue(activity.getSupportActionBar().isShowing());
  }

  @Test
  public void eachStrobeBroadcastFlashesTheScreenInTheStoredOrARandomColour() {
    StrobeActivity activity = launchStrobing();
    Prefs.getInstance().setColor(Color.rgb(10, 20, 30));
    strobe(activity);
    AnimationDrawable flash = (AnimationDrawable) activity.findViewById(R.id.strobe_layout).getBackground();
    assertEquals(2, flash.getNumberOfFrames());
    assertEquals(50, flash.getDuration(0));
    assertEquals(10, flash.getDuration(1));
    assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) flash.getFrame(0)).getColor());
    assertEquals(Color.BLACK, ((ColorDrawable) flash.getFrame(1)).getColor());

    // The stored value 1 is not painted as a colour: the flash then uses a colour with full
    // saturation and brightness, and its hue varies, so the hue is left unchecked.
    Prefs.getInstance().setColor(1);
    strobe(activity);
    flash = (AnimationDrawable) activity.findViewById(R.id.strobe_layout).getBackground();
    float[] hsv = new float[3];
    Color.colorToHSV(((ColorDrawable) flash.getFrame(0)).getColor(), hsv);
    assertEquals(1f, hsv[1], 0.01f);
    assertEquals(1f, hsv[2], 0.01f);
  }

  @Test
  public void seekBarAndSwipesStoreTheSpeedAndTheNumbersShowThenHide() {
    setOnline(false);
    // AsyncTask background work now runs inline on the test thread, so stored values are ready
    // without waiting on another thread.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    StrobeActivity activity = launchStrobe(false);
    SeekBar seekBar = activity.findViewById(R.id.seek_bar_sensitivity);
    TextView numbers = activity.findViewById(R.id.tv_sensitivity_numbers);
    View numbersLayout = activity.findViewById(R.id.layout_sensitivity_numbers);
    // Calls the listener the fragment registered, in the order a drag would: start, change, stop.
    SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
    seek.onStartTrackingTouch(seekBar);
    assertEquals(View.VISIBLE, numbersLayout.getVisibility());
    seek.onProgressChanged(seekBar, 91, true);
    seek.onStopTrackingTouch(seekBar);
    assertEquals(91, Prefs.getInstance().getSpeed());
    assertEquals("91", numbers.getText().toString());
    // Hiding the numbers is a delayed post that falls due within 1.1 s of simulated time.
    main.idleFor(Duration.ofMillis(1100));
    assertEquals(View.INVISIBLE, numbersLayout.getVisibility());

    View area = activity.findViewById(R.id.sensitivity_layout);
    // Moving 20 px up from the down point is one step up, so 91 becomes 92, and the seek bar and
    // the numbers follow.
    touch(area, MotionEvent.ACTION_DOWN, 100, 100);
    touch(area, MotionEvent.ACTION_MOVE, 100, 80);
    main.idle();
    assertEquals(92, Prefs.getInstance().getSpeed());
    assertEquals(92, seekBar.getProgress());
    assertEquals(View.VISIBLE, numbersLayout.getVisibility());

    // A speed changed elsewhere, such as the notification's buttons, shows at once.
    Prefs.getInstance().setSpeed(40);
    // No idle comes before this check, so the text changes within setSpeed's own call.
    assertEquals("40", numbers.getText().toString());
  }

  @Test
  public void swipesStepOneAlongTheLargerAxisWithinTheBounds() {
    setOnline(false);
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    StrobeActivity activity = launchStrobe(false);
    SensitivityFragment fragment = (SensitivityFragment) bars(activity);
    View area = activity.findViewById(R.id.sensitivity_layout);
    touch(area, MotionEvent.ACTION_DOWN, 100, 100);
    // Each move is measured from the previous event, not from the down point: the second move
    // returns to (100,100) and still steps. Right and up raise the speed, and left and down lower
    // it, so 89 after the first move means 88 was stored at launch. A 5 px move gives no step and
    // a 15 px move gives one. The longer downward move still gives only one step, and 5 px on both
    // axes gives none.
    float[][] moves = {{115, 96}, {100, 100}, {100, 95}, {100, 120}, {105, 125}};
    int[] speeds = {89, 88, 88, 87, 87};
    for (int i = 0; i < moves.length; i++) {
      touch(area, MotionEvent.ACTION_MOVE, moves[i][0], moves[i][1]);
      main.idle();
      assertEquals(speeds[i], Prefs.getInstance().getSpeed());
    }
    // Read off the UI thread after the events were recycled and reused: 20 px left is one step down.
    List<Runnable> later = new ArrayList<>();
    // Background jobs now wait in later instead of running, so they execute only after both events
    // below were dispatched and recycled.
    ShadowPausedAsyncTask.overrideExecutor(later::add);
    // A fresh down at (300,100) starts a new swipe, so the earlier moves' last point plays no
    // part.
    touch(area, MotionEvent.ACTION_DOWN, 300, 100);
    touch(area, MotionEvent.ACTION_MOVE, 280, 100);
    later.forEach(Runnable::run);
    main.idle();
    assertEquals(86, Prefs.getInstance().getSpeed());
    // Setting the field directly and stepping past each end shows that the speed is held to
    // 0..100.
    fragment.mSensitivity = 100;
    fragment.adjustSensitivity(true);
    assertEquals(100, fragment.mSensitivity);
    fragment.mSensitivity = 0;
    fragment.adjustSensitivity(false);
    assertEquals(0, fragment.mSensitivity);
  }

  @Test
  public void colourPickerStoresPresetsAndTheHueAndCloses() {
    setOnline(false);
    StrobeActivity activity = openColourPicker(launchStrobe(false));
    assertFalse(activity.getSupportActionBar().isShowing());
    ColorFragment picker = (ColorFragment) bars(activity);
    LinearLayoutCompat presets = activity.findViewById(R.id.panel_fix);
    assertEquals(6, presets.getChildCount());
    assertSame(presets.getChildAt(5), picker.selectedButton);
    // Clicking preset 1 both stores red and moves the selection to that button.
    presets.getChildAt(1).performClick();
    assertEquals(Color.RED, Prefs.getInstance().getColor());
    assertSame(presets.getChildAt(1), picker.selectedButton);

    ViewHue hue = activity.findViewById(R.id.view_hue);
    // Width over two serves as both x and y of the centre, so these touches assume a square view.
    float centre = hue.getWidth() / 2f;
    // A down 100 px left of centre (angle 180, cyan) stores nothing yet. The colour is taken when
    // the finger lifts, and a hue pick clears the preset selection.
    touch(hue, MotionEvent.ACTION_DOWN, centre - 100, centre);
    assertEquals(Color.RED, Prefs.getInstance().getColor());
    touch(hue, MotionEvent.ACTION_UP, centre - 100, centre);
    assertEquals(Color.CYAN, Prefs.getInstance().getColor());
    assertEquals(null, picker.selectedButton);

    // Four closing paths follow: the centre button, a click on the sensitivity area, a down at the
    // hue view's corner, and back. The picker is reopened before each one.
    activity.findViewById(R.id.cb_center).performClick();
    main.idle();
    assertPickerClosed(activity);

    openColourPicker(activity).findViewById(R.id.sensitivity_layout).performClick();
    main.idle();
    assertPickerClosed(activity);

    // A down at the top-left corner, farther from the centre than the ring touches above, closes
    // the picker instead of choosing a colour.
    touch(openColourPicker(activity).findViewById(R.id.view_hue), MotionEvent.ACTION_DOWN, 0, 0);
    main.idle();
    assertPickerClosed(activity);

    // Back closes only the picker; the activity keeps running.
    openColourPicker(activity).onBackPressed();
    main.idle();
    assertPickerClosed(activity);
    assertFalse(activity.isFinishing());
    // The kept picker holds neither the screen nor its old views once closed.
    assertNull(picker.listener);
    assertNull(picker.centerButton);
  }

  @Test
  public void hueRingBlendsTheTwoNeighbouringColoursByAngle() {
    setOnline(false);
    StrobeActivity activity = openColourPicker(launchStrobe(false));
    ViewHue hue = activity.findViewById(R.id.view_hue);
    float c = hue.getWidth() / 2f;
    // Angles clockwise from the right: 0 gives the first colour, 75 a quarter of the way from
    // magenta to blue, 180 exactly cyan, 255 a quarter of the way from green to yellow.
    int[] angles = {0, 75, 180, 255};
    // The colours sit 60 degrees apart: red 0, magenta 60, blue 120, cyan 180, green 240, yellow
    // 300. At 75 red is 255 - 0.25 × 255 = 191.25, and at 255 it is 0.25 × 255 = 63.75, so the
    // expected channels are rounded to nearest.
    int[] colours = {Color.RED, Color.rgb(191, 0, 255), Color.CYAN, Color.rgb(64, 255, 0)};
    for (int i = 0; i < angles.length; i++) {
      // Each point lies 100 px from the centre, and the check comes after the up at that point.
      float x = c + 100 * (float) Math.cos(Math.toRadians(angles[i]));
      float y = c + 100 * (float) Math.sin(Math.toRadians(angles[i]));
      touch(hue, MotionEvent.ACTION_MOVE, x, y);
      touch(hue, MotionEvent.ACTION_UP, x, y);
      assertEquals(colours[i], Prefs.getInstance().getColor());
    }
  }
}
