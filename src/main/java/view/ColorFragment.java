/*
 * Shows a color picker made of a hue view, a center button with the current color and a panel of
 * fixed color buttons. The hue view reports picks back through onColorChanged. Each fixed button
 * gets a ColorClickListener that updates the shared selectedButton, centerButton and settings
 * fields. Taps on the center button or the sensitivity area tell the host it is done, through the
 * ColorListener captured in onAttach and dropped in onDetach.
 */
package view;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.Prefs;

public class ColorFragment extends Fragment implements ViewHue.HueListener {
	private static final String TAG = ColorFragment.class.getSimpleName() + ": ";
	/**
	 * There is one shared instance, created on first use, so the activity swaps the same fragment
	 * in and out.
	 */
	private static ColorFragment instance = null;
	ColorListener listener;


	/**
	 * selectedButton is the highlighted fixed button, or null when the color came from the hue
	 * view.
	 */
	ColorButton selectedButton, centerButton;

	Prefs settings;

	public static ColorFragment getInstance() {
		if (instance == null)
			instance = new ColorFragment();
		return instance;
	}

	@Override
	public final void onColorChanged(int color) {
		// A hue pick matches no fixed button, so any highlight is cleared.
		centerButton.setColor(color);
		if (selectedButton != null) {
			selectedButton.setActive(false);
			selectedButton = null;
		}
	}

	@Override
	public final void onCancel() {
		if (listener != null)
			listener.onColorPickerDone();
	}

	public interface ColorListener {
		void onColorPickerDone();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (ColorListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(TAG + activity.toString() + " must implement " + ColorListener.class.getSimpleName());
		}
	}

	/**
	 * The one instance outlives its host, so it lets go of the activity and the old views.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
		selectedButton = centerButton = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_color, container, false);
		settings = Prefs.getInstance();
		ViewHue hue = (ViewHue) root.findViewById(R.id.view_hue);
		hue.setHueListener(this);
		centerButton = (ColorButton) root.findViewById(R.id.cb_center);
		centerButton.setCenter(true);
		centerButton.setColor(settings.getColor());
		centerButton.setFix(false);
		centerButton.setActive(false);
		centerButton.setOnClickListener(new CenterClickListener(this));

		int[] fixedColors = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
			Color.BLUE, 1};
		LinearLayoutCompat panel = (LinearLayoutCompat) root.findViewById(R.id.panel_fix);
		// Each panel child takes the color at its index in fixedColors, so the panel can hold at
		// most six buttons. The button whose color equals the saved color starts highlighted.
		for (int i = 0; i < panel.getChildCount(); i++) {
			ColorButton cb;
			cb = (ColorButton) panel.getChildAt(i);
			int color = fixedColors[i];
			cb.setColor(color);
			cb.setFix(true);
			if (color == settings.getColor()) {
				selectedButton = cb;
				selectedButton.setActive(true);
			}

			cb.setOnClickListener(new ColorClickListener(this, cb, color));
		}

		FrameLayout sensitivityLayout = (FrameLayout) root.findViewById(R.id.sensitivity_layout);
		sensitivityLayout.setOnClickListener(new SensitivityClickListener(this));

		return root;
	}
}
