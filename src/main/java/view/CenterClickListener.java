/*
 * Tapping the center color button closes the color picker by telling the attached host it is done.
 */
package view;

import android.view.View;

final class CenterClickListener implements View.OnClickListener {
	final ColorFragment fragment;

	CenterClickListener(ColorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (fragment.listener != null)
			fragment.listener.onColorPickerDone();
	}
}
