/*
 * Runs the strobe screen, where a floating button starts and stops a sound-driven strobe on the
 * screen, the camera LED or both. Starting needs the microphone permission and at least one
 * enabled mode, and it starts the noise monitor service. INTENT_STROBE broadcasts make the screen
 * fragment blink, while failure broadcasts switch modes off. A first-run help sequence, tracked by
 * helpActive, hides the sensitivity bars and advances a pager on timers. permissionPending holds
 * help steps back while a permission request is open.
 */
package view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.App;
import today.app.musicstrobe.AppClasses;
import today.app.musicstrobe.AppUtils;
import today.app.musicstrobe.Prefs;

public class StrobeActivity extends DrawerActivity implements ColorFragment.ColorListener {
	private static final String TAG = StrobeActivity.class.getSimpleName() + ": "; // logcat


	protected FragmentManager fragmentManager = getFragmentManager();
	protected CheckableFloatingActionButton fab;


	App app;
	Prefs settings;
	private MenuItem ledMenuItem;

	private StrobeScreenFragment strobeFragment;
	private ColorFragment colorFragment;
	private SensitivityFragment barsFragment;

	/**
	 * These are the window's attributes, read once in onCreate. Flag and brightness changes are
	 * made here and then applied with setAttributes.
	 */
	private WindowManager.LayoutParams layoutParams;

	private ScreenReceiver screenReceiver = new ScreenReceiver();
	private LedFailReceiver ledFailReceiver = new LedFailReceiver();
	private MicFailReceiver micFailReceiver = new MicFailReceiver();

	private Handler handler = new Handler();
	private Runnable

		hideRunnable = new Runnable() {
			@Override
			public void run() {
				// The button is hidden only while the strobe is on in screen mode; otherwise it
				// stays visible.
				if (settings.isStrobeOn() && settings.isTorchScreenEnabled())
					fab.hide();
			}
		}

	;


	StateListener stateListener;

	/**
	 * Called only when helpActive actually flips; see setHelpActive.
	 */
	interface StateListener {
		void onStateChanged(boolean helpActive);
	}

	private ViewPager helpPager;
	private HelpPagerAdapter helpAdapter;
	Handler helpHandler;
	private HelpStartFragment helpFragment;
	private boolean helpActive = false;
	/**
	 * This is true from showing a permission dialog until its result arrives. While it is set,
	 * showHelp and hideHelp do nothing and onResume retries startStrobe.
	 */
	private boolean permissionPending = false;



	private void showPermissionDialog(String permission) {
		permissionPending = true;

		String message = "";
		if (permission.equals(Manifest.permission.RECORD_AUDIO))
			message = getString(R.string.need_permission_record_audio);
		else if (permission.equals(Manifest.permission.CAMERA))
			message = getString(R.string.need_permission_camera);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The user can only answer with the positive button, so every dialog leads to a permission
		// request.
		builder.setCancelable(false); // not cancelable
		builder.setTitle(R.string.permission_needed); // title
		builder.setMessage(message); // message
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.M)
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The strobe is marked off before asking for the microphone; a grant
						// restarts it through onRequestPermissionsResult.
						if (permission.equals(Manifest.permission.RECORD_AUDIO))
							settings.setStrobeOn(false);
						requestPermissions(new String[] {permission}, 123);
					}
				});
		builder.create().show();
	}


	private void setFullScreen(boolean fullScreen) {
		Window w = getWindow();
		// Below KitKat only the full-screen flag changes. From KitKat on, the layout also extends
		// under the system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int nh = 0;
			int sh = 0;
			if (fullScreen) {
				layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
				// The bars container is padded by the status bar height on top and the navigation
				// bar height below, and the button's bottom margin grows by the navigation height.
				// When leaving full screen, both heights stay 0 and the padding is removed.
				nh = AppUtils.getNavigationBarHeight();
				sh = AppUtils.getStatusBarHeight();
			} else {
				w.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}

			findViewById(R.id.container_strobe_bars).setPadding(0, sh, 0, nh);
			CoordinatorLayout.LayoutParams fabLP = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
			fabLP.setMargins(0, 0, 0, nh + getResources().getDimensionPixelSize(R.dimen.fab_margin));
			fab.setLayoutParams(fabLP);
		}

		if (fullScreen) {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		w.setAttributes(layoutParams);
	}

	private void scheduleAutoHide(int delay) {
		// Each call shows the button and restarts the countdown. Touches at t=0 and t=1500 with
		// delay 2000 hide it at t=3500, not t=2000.
		fab.show();
		handler.removeCallbacks(hideRunnable);
		try {
			handler.postDelayed(hideRunnable, delay);
		} catch(Exception e) {
			Crashlytics.logException(e);
		}

	}

	private void setHelpActive(boolean active) {
		if (helpActive != active) {
			helpActive = active;
			if (stateListener != null)
				stateListener.onStateChanged(active);
		}
	}


	private void showStrobeFragments() {
		strobeFragment = StrobeScreenFragment.getInstance();
		barsFragment = SensitivityFragment.getInstance();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.screen_strobe_container, strobeFragment);
		ft.replace(R.id.container_strobe_bars, barsFragment);
		ft.commit();
	}


	private void enableCameraLight() {
		// With camera permission the LED strobe starts at once. Otherwise LED mode is switched off
		// and the menu updated before asking.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				app.startLedStrobe();
		} else {
			settings.setTorchLedEnabled(false);
			if (ledMenuItem != null) {
				ledMenuItem.setChecked(false);
				AppUtils.tintMenuIcon(ledMenuItem);
			}

			// With screen mode also off nothing is left to strobe, so the button is clicked and
			// its listener reacts as to a user tap.
			if (!settings.isTorchScreenEnabled()) {
				fab.performClick();
				fab.refreshDrawableState();
			}
			showPermissionDialog(Manifest.permission.CAMERA);
		}
	}

	private void startScreenStrobe() {
		// Only broadcasts sent with PERMISSION_MUSICSTROBE reach screenReceiver, and each one
		// makes the strobe fragment blink.
		registerReceiver(screenReceiver, new IntentFilter(getString(R.string.INTENT_STROBE)),
			getString(R.string.PERMISSION_MUSICSTROBE), null);
		// Keeps the screen on at full brightness while strobing; stopStrobe undoes both.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layoutParams);

		if (strobeFragment == null)
			showStrobeFragments();
		strobeFragment.setBackgroundColor(Color.BLACK);

		// During help the button stays visible, so no auto-hide is scheduled.
		if (!helpActive)
			scheduleAutoHide(2000);
	}


	/**
	 * This also runs from onPause and the menu, so it tolerates an unregistered receiver.
	 * strobeFragment must already exist.
	 */
	final void stopStrobe() {
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			// receiver may not be registered
		}

		strobeFragment.setBackgroundColor(Color.TRANSPARENT);
		layoutParams.screenBrightness =
			WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(layoutParams);
		getWindow().clearFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		if (helpActive)
			hideHelp();
	}



	private void showHelp() {
		// This is a no-op unless help is active and no permission answer is pending.
		// onRequestPermissionsResult calls it again after the answer.
		if (!permissionPending && helpActive) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(helpFragment);
			ft.commit();

			helpAdapter = new HelpPagerAdapter(getSupportFragmentManager());
			helpPager = (ViewPager) findViewById(R.id.activity_strobe_helpviewpager);
			helpPager.setAdapter(helpAdapter);
			ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Page 0 hides the sensitivity bars and page 1 shows them; page 2 leaves
						// them as they are.
						switch (position) {
						case 0:
							FragmentTransaction ft = fragmentManager.beginTransaction();
							ft.hide(barsFragment);
							ft.commit();
							break;
						case 1:
							FragmentTransaction ft1 = fragmentManager.beginTransaction();
							ft1.show(barsFragment);
							ft1.commit();
							break;

						case 2:
							break;
						}
					}
				};
			helpPager.addOnPageChangeListener(pageListener);

			helpPager.setCurrentItem(0);
			// The timeline is page 0 now, page 1 after 10 s, and the end of help after 2 × 10 s =
			// 20 s. Both runnables sit on helpHandler so hideHelp can cancel them.
			helpHandler = new Handler();
			helpHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						helpPager.setCurrentItem(1);
					}
				}, 10 * DateUtils.SECOND_IN_MILLIS);

				helpHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideHelp();
						}
					}, 2 * 10 * DateUtils.SECOND_IN_MILLIS);
		}
	}


	private void hideHelp() {
		// This is skipped while a permission answer is pending, so help stays up until it arrives.
		if (!permissionPending) {
			setHelpActive(false);
			if (helpHandler != null)
				helpHandler.removeCallbacksAndMessages(null);
			try {
				// Failures here are logged, and the rest of the cleanup still runs.
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.remove(helpFragment);
				ft.show(barsFragment);
				ft.commit();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			if (helpPager != null) {
				helpPager.setVisibility(View.GONE);
			}
			try {
				getSupportActionBar().show();
			} catch (NullPointerException e) {
				Crashlytics.logException(e);
			}
			// A zero delay shows the button and posts the hide at once, so it vanishes right away
			// while the screen strobe runs.
			scheduleAutoHide(0);
		}
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is left out because onBackPressed decides what to do with the button.
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && !helpActive)
			scheduleAutoHide(2000);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!helpActive)
			scheduleAutoHide(2000);
		return super.dispatchTouchEvent(ev);
	}


	final class ScreenReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			strobeFragment.startBlinking();
		}
	}


	protected void startStrobe() {
		// The microphone permission is checked first. Without it the button is unchecked and the
		// dialog asks; a grant calls this method again.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			// At least one of LED and screen mode must be on; otherwise the button is reset and a
			// toast asks to pick one.
			if (settings.isTorchLedEnabled() || settings.isTorchScreenEnabled()) {
				app.settings.setStrobeOn(true);
				app.startService(new Intent(app, AppClasses.NOISE_MONITOR_SERVICE));

				if (settings.isTorchScreenEnabled())
					startScreenStrobe();
				if (settings.isTorchLedEnabled())
					enableCameraLight();
				if (helpActive)
					showHelp();
			} else {
				fab.setChecked(false);
				fab.refreshDrawableState();
				showToast(R.string.check_led_screen_button);
			}
		} else {
			fab.setChecked(false);
			fab.refreshDrawableState();
			showPermissionDialog(Manifest.permission.RECORD_AUDIO);
		}
	}


	/**
	 * Turns LED mode off in settings and menu when an INTENT_CAMERA_EXCEPTION broadcast arrives
	 * while resumed.
	 */
	final class LedFailReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			showToast(R.string.toast_led_fail);
			ledMenuItem.setChecked(false);
			settings.setTorchLedEnabled(false);
			AppUtils.tintMenuIcon(ledMenuItem);
		}
	}


	/**
	 * Unchecks the button and ends help when an INTENT_MIC_EXCEPTION broadcast arrives while
	 * resumed.
	 */
	final class MicFailReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			showToast(R.string.toast_mic_fail);
			fab.setChecked(false);
			fab.refreshDrawableState();
			if (helpActive) {
				hideHelp();
			}
		}
	}


	@Override
	public final void onColorPickerDone() {
		// Puts the sensitivity bars back in the container the picker used and shows the action bar
		// that the color item hid.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.container_strobe_bars, SensitivityFragment.getInstance());
		ft.commit();
		ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.show();
	}

	@Override
	public void onBackPressed() {
		// Help is closed first, and the same press still goes on to the checks below.
		if (helpActive)
			hideHelp();

		if (colorFragment != null && colorFragment.isResumed()) {
			onColorPickerDone();
		} else if (settings.isStrobeOn() && fab.getVisibility() == View.VISIBLE) {
			handler.removeCallbacks(hideRunnable);
			handler.post(hideRunnable);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = Prefs.getInstance(this);
		// The strobe layout is inflated into a stub within the content present after
		// super.onCreate, so strobe views exist only after inflate.
		ViewStub stub = (ViewStub) findViewById(R.id.layout_main_stub);
		stub.setLayoutResource(R.layout.activity_strobe);
		stub.inflate();
		app = (App) getApplication();
		layoutParams = getWindow().getAttributes();
		getWindow().setBackgroundDrawable(null);

		fab = (CheckableFloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new FabClickListener(this));

		// Creates strobeFragment and barsFragment, which stopStrobe, showHelp and onPostCreate
		// rely on being non-null.
		showStrobeFragments();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_strobe, menu);
		// ledMenuItem is kept so permission results and LED failures can update the menu.
		ledMenuItem = menu.findItem(R.id.tbLed);
		ledMenuItem.setChecked(settings.isTorchLedEnabled());
		AppUtils.tintMenuIcon(ledMenuItem);
		MenuItem screenMenuItem = menu.findItem(R.id.tbScreen);
		screenMenuItem.setChecked(settings.isTorchScreenEnabled());
		AppUtils.tintMenuIcon(screenMenuItem);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.tbLed:
			{
				// Each toggle flips its own check, tints its icon and saves the new state. Changes
				// touch only a running strobe.
				item.setChecked(!item.isChecked());
				AppUtils.tintMenuIcon(item);
				settings.setTorchLedEnabled(item.isChecked());
				if (settings.isStrobeOn()) {
					if (item.isChecked()) {
						enableCameraLight();
					} else {
						app.killStrobeService();
						// Turning off the last active mode clicks the button, so the strobe stops
						// as if tapped.
						if (!settings.isTorchScreenEnabled()) {
							fab.performClick();
							fab.refreshDrawableState();
						}
					}
				}
				break;
			}
			case R.id.tbScreen:
			{
				item.setChecked(!item.isChecked());
				AppUtils.tintMenuIcon(item);
				settings.setTorchScreenEnabled(item.isChecked());
				if (settings.isStrobeOn()) {
					if (item.isChecked()) {
						startScreenStrobe();
						} else {
						stopStrobe();
						if (!settings.isTorchLedEnabled()) {
							fab.performClick();
							fab.refreshDrawableState();
						}
					}
				}
				break;
			}
			case R.id.bColor:
			{
				// The color picker takes over the bars container, and the action bar stays hidden
				// until onColorPickerDone.
				colorFragment = ColorFragment.getInstance();
				FragmentTransaction ft;
				ft = fragmentManager.beginTransaction();
				ft.replace(R.id.container_strobe_bars, colorFragment);

				ft.commit();
				ActionBar ab = getSupportActionBar();
				if (ab != null) {
					ab.hide();
				}
				break;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Pausing undoes what onResume set up: the auto-hide, the screen strobe, the failure
		// receivers and full screen.
		AppUtils.setEnabled(false);
		handler.removeCallbacks(hideRunnable);
		stopStrobe();

		try {
			unregisterReceiver(ledFailReceiver);
			unregisterReceiver(micFailReceiver);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		setFullScreen(false);
		View layout = findViewById(android.R.id.content);
		// While in the background the content view keeps the screen on; onResume clears it again.
		if (layout != null)
			layout.setKeepScreenOn(true);

		// A running strobe loses the LED when LED mode is off and no permission answer is pending.
		// A stopped strobe with LED mode on has its service killed.
		if (settings.isStrobeOn()) {
			if (!settings.isTorchLedEnabled() && !permissionPending)
				app.stopLedStrobe();
		} else if (settings.isTorchLedEnabled()) {
			app.killStrobeService();
		}

		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		settings.editor.putLong("lounch_number", settings.getLaunchCount() + 1L).commit();
		// Help starts when the launch count is at most 1 or the intent sets extra_show_help to
		// true.
		if (settings.getLaunchCount() <= 1 || getIntent().getBooleanExtra("extra_show_help", false)) {
			setHelpActive(true);
			// The help run uses color 1 with both modes on, and it stops any strobe already
			// running.
			settings.setColor(1);
			settings.setTorchLedEnabled(true);
			settings.setTorchScreenEnabled(true);

			if (settings.isStrobeOn()) {
				app.killStrobeService();
				app.stopLedStrobe();
			}

			try {
				helpFragment = new HelpStartFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.add(R.id.activity_strobe_layout, helpFragment);
				ft.commit();
			} catch (IllegalStateException e) {
				Crashlytics.logException(e);
			}

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.hide(barsFragment);
			ft.commit();

			try {
				getSupportActionBar().hide();
			} catch (NullPointerException e) {
				Crashlytics.logException(e);
			}
		}

		// Outside help, the button auto-hides after 2000 ms.
		if (!helpActive)
			scheduleAutoHide(2000);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		new StringBuilder().append(TAG).append("onRequestPermissionsResult"); AppUtils.noop();
		// This is cleared first so that showHelp and hideHelp, which are no-ops while pending, act
		// on the answer.
		permissionPending = false;
		switch (requestCode) {
			case 123: // request code of the permission dialog
				if (grantResults.length == 0 || permissions.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// permission refused
					if (permissions.length != 0 && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
						if (helpActive)
							hideHelp();
					} else if (permissions.length != 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
						showHelp();
					}
				} else {
					// permission allowed
					if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
						fab.setChecked(true);
						fab.refreshDrawableState();
						startStrobe();
					} else if (permissions[0].equals(Manifest.permission.CAMERA)) {
						// Granting the camera turns LED mode on, syncing the menu or rebuilding it
						// if it was not created yet.
						settings.setTorchLedEnabled(true);
						if (ledMenuItem != null) {
							ledMenuItem.setChecked(true);
							AppUtils.tintMenuIcon(ledMenuItem);
						} else {
							invalidateOptionsMenu();
						}

						// With screen mode off the strobe starts from scratch; with it on, the LED
						// is added and help resumes.
						if (!settings.isTorchScreenEnabled()) {
							startStrobe();
						} else {
							enableCameraLight();
							showHelp();
						}
					}
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.setEnabled(true);
		setFullScreen(true);
		// The screen strobe restarts only if it was on when paused.
		findViewById(android.R.id.content).setKeepScreenOn(false);
		if (settings.isTorchScreenEnabled() && settings.isStrobeOn())
			startScreenStrobe();

		registerReceiver(ledFailReceiver, new IntentFilter(getString(R.string.INTENT_CAMERA_EXCEPTION)));
		registerReceiver(micFailReceiver, new IntentFilter(getString(R.string.INTENT_MIC_EXCEPTION)));

		// A request still marked pending is retried by starting again, which rechecks the
		// permission.
		if (permissionPending)
			startStrobe();

		fab.setChecked(settings.isStrobeOn());
		fab.refreshDrawableState();
	}


}
