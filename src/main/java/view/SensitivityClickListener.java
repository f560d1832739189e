/*
 * Tapping the sensitivity area inside the color picker closes the picker through the host's
 * listener.
 */
package view;

import android.view.View;

final class SensitivityClickListener implements View.OnClickListener {
	final ColorFragment fragment;

	SensitivityClickListener(ColorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (fragment.listener != null)
			fragment.listener.onColorPickerDone();
	}
}
