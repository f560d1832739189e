/*
 * Reacts to a tap on the strobe button. When it ends up checked the strobe starts; otherwise the
 * LED, the service and the screen strobe stop.
 */
package view;

import android.view.View;

final class FabClickListener implements View.OnClickListener {
	final StrobeActivity activity;

	FabClickListener(StrobeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.fab.refreshDrawableState();
		if (activity.fab.isChecked()) {
			activity.startStrobe();
		} else {
			activity.app.stopLedStrobe();
			activity.app.killStrobeService();
			activity.stopStrobe();
		}
	}
}
