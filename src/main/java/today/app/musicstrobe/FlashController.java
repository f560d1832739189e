package today.app.musicstrobe;

import android.content.Context;
import android.hardware.Camera;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import today.app.a.music.strobe.pro.R;

/**
 * Base for the flash strategies. The camera and parameter sets are static and shared by the single
 * instance.
 */
abstract class FlashController {
  static Camera camera;
  abstract void turnOn();

  void turnOff(){
    // Used by OnOffFlash; TorchFlash overrides it.
    if (FlashController.instance !=null){
      camera.cancelAutoFocus();
      camera.setParameters(offParams);
    }
  }

  static Camera.Parameters torchParams;
  static Camera.Parameters offParams;
  private static Camera.Parameters savedParams;

  private static FlashController instance = null;

  static FlashController getInstance(Context context) {
    if (instance == null) {
      try {
        if (camera == null) {// multiple camera may exist on single device,
          // need to find the one with support of FlashMode
          int numCameras = Camera.getNumberOfCameras();
          Camera found = null;
          for (int i = 0; i < numCameras; i++) {
            Camera candidate = Camera.open(i);
            Camera.Parameters parameters = candidate.getParameters();
            // Cameras without flash support are released at once so they are not held open.
            if (parameters.getFlashMode() == null) {
              candidate.release();
              continue;
            }
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            // A list that holds only "off" counts as no flash.
            if (supportedFlashModes == null
                || supportedFlashModes.isEmpty()
                || (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
              candidate.release();
              continue;
            }
            found = candidate;
            break;
          }
          if (found == null) {
            // no suitable camera found, use the default one
            found = Camera.open();
          }
          camera = found;
        }
        // Camera.open() returns null on devices with no back camera.
        if (camera == null) return null;

        torchParams = camera.getParameters();
        List<String> flashModes = torchParams.getSupportedFlashModes();
        // A camera without flash modes is given back, so the next call searches again.
        if (flashModes == null) {
          AppUtils.noop();
          camera.release();
          camera = null;
          return null;
        }
        // Torch mode is preferred. Otherwise single flash pulses are used, and the missing torch
        // is reported with the device name.
        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
          instance = new TorchFlash();
        } else {
          instance = new OnOffFlash();
          AnalyticsHelper.sendEvent(context.getString(R.string.ga_category_system), context.getString(R.string.ga_action_no_torch), AnalyticsHelper.getDeviceName());
        }
      } catch (Exception e) {
        Crashlytics.logException(e);
        // A camera opened for a controller that was never made is given back too.
        if (instance == null && camera != null) {
          camera.release();
          camera = null;
        }
        return null;
      }
    }
    return instance;
  }

  /**
   * Runs before the subclass constructors, so camera must already be set.
   */
  FlashController() {
    savedParams = camera.getParameters();
  }

  /**
   * Fields are cleared in finally even if release throws, so a later getInstance opens the camera
   * again.
   */
  static void release() {
    if (FlashController.instance != null) {
      try {
        savedParams = camera.getParameters();
        camera.stopPreview();
        camera.setPreviewDisplay(null);
        camera.release();
      }  catch (Exception e) {
        Crashlytics.logException(e);
      }finally {
        instance = null;
        camera = null;
        torchParams = null;
        offParams = null;
        savedParams = null;
      }
    }
  }
}
