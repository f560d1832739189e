/*
 * Holds class references for the strobe activity and the noise monitor service.
 */
package today.app.musicstrobe;

import view.ActivityStrobePro;

public final class AppClasses {
  public static final Class STROBE_ACTIVITY = ActivityStrobePro.class;
  public static final Class NOISE_MONITOR_SERVICE = ServiceNoiseMonitor.class;
}
