/*
 * Replaces the recorder and camera for tests that opt in through @Config shadows. A test steers
 * the microphone by setting static fields. FlashCamera.add installs parameters per camera id;
 * getParameters hands out copies and setParameters records each flash mode into modesSet. Tests
 * read these statics from their own thread while services use the shadows on others, so the fields
 * are volatile and the list is copy-on-write.
 */
package today.app.musicstrobe;

import android.hardware.Camera;
import android.media.MediaRecorder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's device shadows with what the tests need beside them: a microphone level (or a
 * failing microphone), and cameras that hand out parameter copies, as a device does, so each flash
 * mode that is set can be seen.
 */
public final class Devices {
  @Implements(MediaRecorder.class)
  public static class Microphone extends ShadowMediaRecorder {
    /**
     * Read on every start and poll, so a test can change them mid-run. Nothing here resets them
     * after a test, so tests set both before use.
     */
    public static volatile int amplitude;
    public static volatile boolean broken;

    @Override
    @Implementation
    protected void start() {
      // Throws before the base shadow records a start, like a recorder whose device is busy.
      if (broken) throw new IllegalStateException("microphone in use");
      super.start();
    }

    @Implementation
    protected int getMaxAmplitude() {
      return amplitude;
    }
  }

  @Implements(Camera.class)
  public static class FlashCamera extends ShadowCamera {
    /**
     * Holds the flash modes in the order setParameters received them, with "null" when the mode
     * was unset. Tests clear it after add so only later settings are seen.
     */
    public static final List<String> modesSet = new CopyOnWriteArrayList<>();

    /** Adds camera id with the given flash modes ("off" is its current mode), or with no flash. */
    public static void add(int id, String... flashModes) {
      ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
      // With no modes, only a preview size is set and no flash mode is offered. Otherwise the
      // current mode is off and the given list follows, in the flattened key=value form that
      // unflatten reads.
      Camera.Parameters parameters = copy(flashModes.length == 0 ? "preview-size=640x480"
          : "flash-mode=off;flash-mode-values=" + String.join(",", flashModes));
      // ShadowCamera keeps parameters per id in a static map. Putting them there replaces any
      // earlier entry for the same id.
      Map<Integer, Camera.Parameters> byId = ReflectionHelpers.getStaticField(ShadowCamera.class, "cameraParameters");
      byId.put(id, parameters);
    }

    private static Camera.Parameters copy(String flattened) {
      // Camera.Parameters has no public constructor, so it is built by reflection with a null
      // Camera.
      Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
          ReflectionHelpers.ClassParameter.from(Camera.class, null));
      parameters.unflatten(flattened);
      return parameters;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
      // Returns a new copy on each call, so editing the returned object changes nothing until
      // setParameters, as on a device.
      return copy(super.getParameters().flatten());
    }

    @Override
    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
      modesSet.add(String.valueOf(parameters.getFlashMode()));
      // Writes the new values into the stored object rather than replacing it, so the map entry
      // that add put in stays in use.
      super.getParameters().unflatten(parameters.flatten());
    }
  }
}
