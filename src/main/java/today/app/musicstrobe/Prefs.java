/*
 * Lazily created single wrapper over the private "APP_PREFS" SharedPreferences. It reuses one
 * editor, and each setter commits synchronously.
 */
package today.app.musicstrobe;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
  private static final String TAG = Prefs.class.getSimpleName() + ": ";
  public SharedPreferences prefs;
  public SharedPreferences.Editor editor;
  private static Prefs instance;


  /**
   * The context passed on the first call fixes the preferences file; later context arguments are
   * ignored.
   */
  public static Prefs getInstance(Context context) {
    if (instance == null) {
      instance = new Prefs(context);
    }
    return instance;
  }

  public static Prefs getInstance() {
    return getInstance(App.appContext);
  }


  private Prefs(Context context) {
    prefs = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
    editor = prefs.edit();
  }

  public void setHasFlash(boolean hasFlash) {
    editor.putBoolean("has flash", hasFlash).commit();
  }

  /**
   * An unset value reads as licensed (true).
   */
  public boolean isLicensed() {
    return (boolean) prefs.getBoolean("is_licensed", true);
  }

  public void setLicensed(boolean is_licensed) {
    editor.putBoolean("is_licensed", is_licensed).commit();
  }


  /**
   * ServiceNoiseMonitor compares changed keys against this one to reload its threshold.
   */
  public static String getSpeedKey() {
    return "standart";
  }

  public int getSpeed() {
    // Defaults to 88 when unset.
    return prefs.getInt("standart", 88);
  }

  /**
   * Clamps the value to 0..100 before saving, so 150 is stored as 100 and -5 as 0.
   */
  public void setSpeed(int speed) {
    if (speed > 100) {
      speed = 100;
    }
    if (speed < 0) {

      speed = 0;
    }
    editor.putInt("standart", speed).commit();
  }

  public long getLaunchCount() {
    return prefs.getLong("lounch_number", 0);
  }

  public static String getColorKey() {
    return "color";
  }

  public int getColor() {
    // Defaults to position 1 when unset.
    return prefs.getInt("color", 1);
  }

  public void setColor(int colorPosition) {
    editor.putInt("color", colorPosition).commit();
  }

  public boolean isTorchLedEnabled() {
    return prefs.getBoolean("tb_led", true);
  }

  public void setTorchLedEnabled(boolean on) {
    editor.putBoolean("tb_led", on).commit();
  }

  public boolean isTorchScreenEnabled() {
    return prefs.getBoolean("tb_screen", true);
  }

  public void setTorchScreenEnabled(boolean on) {
    editor.putBoolean("tb_screen", on).commit();
  }

  public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    prefs.unregisterOnSharedPreferenceChangeListener(listener);
  }

  public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    prefs.registerOnSharedPreferenceChangeListener(listener);
  }

  public boolean isStrobeOn() {
    return prefs.getBoolean("is_strobe_on", false);
  }

  public void setStrobeOn(boolean isOn) {
    editor.putBoolean("is_strobe_on", isOn).commit();
  }
}
