package today.app.musicstrobe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: the App from the manifest, and the app's own singletons cleared after
 * each test, since Robolectric keeps static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
  protected App app;

  @Before
  public final void setUpApp() {
    app = (App) RuntimeEnvironment.getApplication();
    // Read once when the class loads, so it still holds the first test's App.
    ReflectionHelpers.setStaticField(AnalyticsHelper.class, "appContext", app);
  }

  @After
  public final void clearSingletons() {
    ReflectionHelpers.setStaticField(Prefs.class, "instance", null);
    ReflectionHelpers.setStaticField(AnalyticsHelper.class, "tracker", null);
    ReflectionHelpers.setStaticField(FlashController.class, "instance", null);
    FlashController.camera = null;
    ReflectionHelpers.setStaticField(NoiseRecorder.class, "instance", null);
    ReflectionHelpers.setStaticField(view.ColorFragment.class, "instance", null);
  }

  protected final void setOnline(boolean online) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED) : null);
  }
}
