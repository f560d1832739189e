package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.AppCase;
import today.app.musicstrobe.Prefs;

public class StrobeActivityTest extends AppCase {

  private ActivityStrobePro launch(boolean firstRun) {
    if (!firstRun) Prefs.getInstance().editor.putLong("lounch_number", 1).commit();
    ActivityStrobePro activity = Robolectric.buildActivity(ActivityStrobePro.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void startShowsToolbarToggleFabMenuAndSensitivityBars() {
    setOnline(false);
    ActivityStrobePro activity = launch(false);
    assertTrue(activity.getSupportActionBar().isShowing());
    Toolbar toolbar = activity.findViewById(R.id.toolbarTop);
    assertNotNull(toolbar.getNavigationIcon());
    assertEquals(View.VISIBLE, activity.fab.getVisibility());
    Menu menu = toolbar.getMenu();
    assertTrue(menu.findItem(R.id.tbLed).isChecked());
    assertTrue(menu.findItem(R.id.tbScreen).isChecked());
    assertNotNull(menu.findItem(R.id.bColor));
    Fragment bars = activity.getFragmentManager().findFragmentById(R.id.container_strobe_bars);
    assertTrue(bars instanceof SensitivityFragment && bars.isVisible());
    assertEquals(View.VISIBLE, bars.getView().findViewById(R.id.seek_bar_sensitivity).getVisibility());
  }
}
