/*
 * A started, unbound service that turns microphone loudness into strobe broadcasts. It starts
 * NoiseRecorder, then runs monitorTask on its own HandlerThread every 50 ms. Each run scales the
 * level and, when the result is under the threshold, sends INTENT_STROBE restricted to
 * PERMISSION_MUSICSTROBE. The threshold comes from Prefs.getSpeed and follows later changes
 * through a preference listener. onDestroy stops the loop, the recorder and the thread, and clears
 * is_strobe_on.
 */
package today.app.musicstrobe;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.crashlytics.android.Crashlytics;

import today.app.a.music.strobe.pro.R;

public class ServiceNoiseMonitor extends Service {
  private static final String TAG = ServiceNoiseMonitor.class.getSimpleName() + ": ";

  private NoiseRecorder analyzer;
  private HandlerThread handlerThread;
  private Handler handler;
  private Prefs prefs;
  private int threshold;
  /**
   * Keeps repeated start commands from creating a second thread and loop.
   */
  private boolean running = false;// режим работы сервиса
  private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

  private Runnable  monitorTask =new Runnable() {
    @Override
    public void run() {
      // scaled microphone level; a strobe is sent when it falls below the threshold
      int amplitude = (3300 - analyzer.getLevel()) / 33;
      if (amplitude < threshold) {
        Intent intent = new Intent(getString(R.string.INTENT_STROBE));
        sendBroadcast(intent, getString(R.string.PERMISSION_MUSICSTROBE));
      }
      // The task reposts itself; only removeCallbacksAndMessages in onDestroy ends the loop.
      handler.postDelayed(monitorTask, 50);
    }
  };

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    analyzer = NoiseRecorder.getInstance();
    if (!analyzer.start()){
      // This broadcast carries no permission, unlike the strobe intent.
      sendBroadcast(new Intent(getString(R.string.INTENT_MIC_EXCEPTION)));
      AppUtils.noop();
      stopSelf();
    }
    prefs = Prefs.getInstance(getApplicationContext());
    // The threshold is the stored speed, which always lies in 0..100.
    threshold = prefs.getSpeed();
    if (!running) {
      running = true;
      handlerThread = new HandlerThread("ServiceNoiseMonitor");
      handlerThread.start();
      handler = new Handler(handlerThread.getLooper());
      handler.post(monitorTask);
    }
    prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key.equals(prefs.getSpeedKey())) {
          threshold = prefs.getSpeed();
        }
      }
    };
    prefs.registerListener(prefsListener);
    // START_STICKY_COMPATIBILITY lets the system restart the service after it kills the process,
    // without the guarantee that START_STICKY gives.
    return START_STICKY_COMPATIBILITY;
  }

  /**
   * Pending runs are removed before the recorder stops, and the thread quits last. Setting
   * is_strobe_on to false notifies any preference listeners that the strobe is off.
   */
  @Override public void onDestroy() {
    try {
      prefs.unregisterListener(prefsListener);
    }
    catch (Exception e) {Crashlytics.logException(e);}
    if (handler != null){
      handler.removeCallbacksAndMessages(null);
    }
    if (analyzer != null) analyzer.stop();
    running = false;

    if (handlerThread != null) handlerThread.quit();
    Prefs.getInstance(getApplicationContext()).setStrobeOn(false);
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }


}
