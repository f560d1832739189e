/*
 * Flash control for cameras that support torch mode. The constructor starts a preview on an
 * off-screen SurfaceTexture and prepares the torchParams and offParams sets. turnOn and turnOff
 * then only apply one of those two sets.
 */
package today.app.musicstrobe;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public final class TorchFlash extends FlashController {

  private final SurfaceTexture texture;

  /**
   * The base constructor runs first and saves the current parameters. The preview is started
   * before both parameter sets are read, and IOException from setPreviewTexture makes getInstance
   * return null.
   */
  TorchFlash() throws IOException {
    super();
    // Serves only as a preview target, so the camera can keep a preview running without a visible
    // surface.
    texture = new SurfaceTexture(0);
    camera.setPreviewTexture(texture);
    camera.startPreview();
    torchParams = camera.getParameters();
    torchParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    offParams = camera.getParameters();
    offParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
  }
  @Override
  public final void turnOn() {
    camera.setParameters(torchParams);
  }

  @Override
  public final void turnOff() {
    camera.setParameters(offParams);
  }

}
