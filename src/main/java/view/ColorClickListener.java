/*
 * Handles a tap on one of the fixed color buttons. It moves the highlight from the previous
 * selection to this button, saves the button's color and shows it on the center button.
 */
package view;

import android.view.View;

final class ColorClickListener implements View.OnClickListener {
	final int color;

	final ColorButton button;

	final ColorFragment fragment;

	ColorClickListener(ColorFragment fragment, ColorButton button, int color) {
		this.fragment = fragment;
		this.button = button;
		this.color = color;
	}

	@Override
	public final void onClick(View view) {
		if (fragment.selectedButton != null)
			fragment.selectedButton.setActive(false);
		fragment.selectedButton = button;
		fragment.selectedButton.setActive(true);
		fragment.settings.setColor(color);
		fragment.centerButton.setColor(color);
	}
}
