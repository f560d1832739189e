/*
 * Runs outside AppCase, so nothing is prepared or reset between the two starts. The launcher
 * activity is resolved through the package manager as Android would, set up twice, and after each
 * start its visible texts or content descriptions are printed depth-first. NATIVE graphics mode
 * makes draw produce real pixels for the saved PNG.
 */
package view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the manifest's launcher activity as Android would,
 * prints the texts it shows and saves a picture of its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // The class name comes from the manifest's launch intent, so renaming the launcher activity
    // needs no change here.
    Class<? extends Activity> type =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // The first start shows the first-run help; the picture is of the second start.
    View root = null;
    for (int start = 1; start <= 2; start++) {
      // Passing the launch intent gives the activity the same intent a home-screen start would
      // give.
      Activity activity = Robolectric.buildActivity(type, launch).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      root = activity.getWindow().getDecorView();
      System.out.println("Start " + start + ": " + type.getName());
      print(root);
      // Only the first activity is finished; the second stays open so its window can be drawn.
      if (start == 1) activity.finish();
    }
    // After setup the decor view has its laid-out size, which sets the picture's size. A zero
    // width or height would make createBitmap throw.
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(picture));
    // The path is relative to the working directory, and FileOutputStream fails if target does not
    // exist there.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture of the window: target/start.png");
  }

  private static void print(View view) {
    // Hidden views, whether GONE or INVISIBLE, are skipped together with their children.
    if (view.getVisibility() != View.VISIBLE) return;
    // A text view with text prints that text; any other view prints its content description when
    // one is set. Groups are then walked child by child.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    } else if (view.getContentDescription() != null) {
      System.out.println("  [" + view.getContentDescription() + "]");
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
  }
}
