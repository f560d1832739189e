/*
 * Flash control for cameras without a torch mode: turnOn sets the flash to ON and then straight
 * back to OFF.
 */
package today.app.musicstrobe;

import android.hardware.Camera;

public final class OnOffFlash extends FlashController {
  /**
   * Captures the shared camera at construction, so it still refers to a camera even after
   * FlashController.release clears the static field.
   */
  private Camera camera = FlashController.camera;
  private Camera.Parameters flashParams;

  OnOffFlash() {
    // offParams is the shared static set that the inherited turnOff applies.
    offParams = camera.getParameters();
    offParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    flashParams = camera.getParameters();
  }

  @Override
  public final void turnOn() {
    camera.cancelAutoFocus();
    flashParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);//"on"
    camera.setParameters(flashParams);
    flashParams = camera.getParameters();
    flashParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);//"off"
    camera.setParameters(flashParams);
  }

}
