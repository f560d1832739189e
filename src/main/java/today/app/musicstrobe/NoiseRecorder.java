/*
 * Wraps one MediaRecorder that records the microphone into /dev/null, so that only its peak
 * amplitude is ever used. A single shared instance is created lazily. start replaces any recorder
 * already running, stop frees it, and getLevel samples it.
 */
package today.app.musicstrobe;

import android.media.MediaRecorder;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

class NoiseRecorder {
  private static final String TAG = NoiseRecorder.class.getSimpleName() + ": ";
  private MediaRecorder recorder = null;
  private static NoiseRecorder instance;

  private NoiseRecorder() {}

  public static NoiseRecorder getInstance() {
    if (instance == null) {
      instance = new NoiseRecorder();
    }
    return instance;
  }

  /**
   * Any failure during setup is logged, the partial recorder is released through stop, and false
   * is returned. The caller is then left with recorder set to null.
   */
  public final boolean start() {
    if (recorder != null) {
      stop();
    }
    try {
      recorder = new MediaRecorder();
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      // The audio itself is discarded; only getMaxAmplitude is read from this recorder.
      recorder.setOutputFile("/dev/null");
      recorder.prepare();
      recorder.start();
    } catch (IllegalStateException e) {
      Crashlytics.logException(e);
      stop();
      return false;
    } catch (IOException e) {
      Crashlytics.logException(e);
      stop();
      return false;
    } catch (RuntimeException e) {
      Crashlytics.logException(e);
      stop();
      return false;
    }
    return true;
  }

  /**
   * recorder.stop throws if recording never actually began. That is caught so that reset and
   * release still run and the field is cleared.
   */
  public final void stop() {
    if (recorder != null) {
      try {
        recorder.stop();
      }catch (RuntimeException e) {
        Crashlytics.logException(e);
      }
      recorder.reset();
      recorder.release();
      recorder = null;
    }
  }



  /**
   * getMaxAmplitude gives the peak since the previous call, from 0 to 32767, so the result lies
   * between 0 and 3276. It is 0 when there is no recorder or the call fails.
   */
  int getLevel() {
    int level = 0;
    if (recorder != null) {
      try {
        level = recorder.getMaxAmplitude() / 10;
      }catch (RuntimeException e){
        Crashlytics.logException(e);
      }
    }
    return level;
  }
}
