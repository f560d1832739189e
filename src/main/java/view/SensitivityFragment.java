package view;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.Prefs;

/**
 * Implementation sensitivity fragment, it displays the sensitivity
 * and handles user touches that represent sensitivity changes
 */

public class SensitivityFragment extends Fragment implements View.OnTouchListener {

    /**
     * Log tag
     */
    private static final String TAG = SensitivityFragment.class.getSimpleName() + ": ";

    /**
     * Preferences instance
     */
    private Prefs mPrefs;

   /**
    * Each getInstance() call replaces this with the newest fragment.
    */
   private static SensitivityFragment sInstance;



    /**
     * Seek bar used to adjust sensitivity
     */
    SeekBar mSeekBar;

    /**
     * Sensitivity value in range from 0 to mMaxSensitivity
     */
    volatile int mSensitivity;

    /**
     * Value represents touch down on the device screen,
     * used to calculate user gestures
     */
    private volatile float mDownX, mDownY,

    /**
     * Distance moved from the last touch point,
     * used to calculate user gestures
     */
    mDeltaX, mDeltaY;

    /**
     * Sensitivity numbers view
     */
    private TextView mNumbersText;

    /**
     * Layout holding the sensitivity numbers
     */
    private FrameLayout mSensitivityLayout;

    /**
     * Value of maximum sensitivity for standard light source
     */
    private int mMaxSensitivity;


    /* Handlers */

    /**
     * Handles delayed hide of the layout with speed numbers after user gestures
     */
    private Handler mHandler = new Handler();

    /**
     * Hides the layout with speed numbers.
     */
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSensitivityLayout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Required empty constructor
     */
    public SensitivityFragment() {
    }


    /**
     * @return new instance of Sensitivity fragment
     */
    public static SensitivityFragment getInstance() {
        sInstance = new SensitivityFragment();
        return sInstance;
    }

    /**
     * Method for adjusting sensitivity exactly one step lower or higher
     *
     * @param increase true if increase is requested
     *                 false if decrease is requested
     */

    final synchronized void adjustSensitivity(final Boolean increase) {
        // Steps by one within [0, mMaxSensitivity]. Stepping past a bound sets that bound instead,
        // so repeated calls at a limit change nothing.
        if (!increase) {
            if (mSensitivity > 0) {
                mSensitivity--;
            } else {
                mSensitivity = 0;
            }
        } else {
            if (mSensitivity < mMaxSensitivity) {
                mSensitivity++;
            } else {
                mSensitivity = mMaxSensitivity;
            }
        }
    }

    /**
     * Method for updating numbers and seek bar progress
     */
    final void updateSensitivityUi() {
        // Needs mNumbersText from onCreateView. The seek bar may still be unset on the first call,
        // hence its null check.
        mNumbersText.setText(Integer.toString(mSensitivity));

        if (mSeekBar != null) mSeekBar.setProgress(mSensitivity);
    }

    /**
     * Method for showing sensitivity numbers
     */
    public final void showNumbers() {
        mSensitivityLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Schedules hiding of the numbers block
     */
    public final void scheduleHide() {
        // Cancelling first means repeated calls restart the 1 second delay instead of stacking
        // hides.
        mHandler.removeCallbacks(mHideRunnable);
        // With auto-hide off, nothing is posted and the numbers stay visible.
        if (mAutoHide) {
            try {
                mHandler.postDelayed(mHideRunnable, 1000L);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Preferences listener used to update speed value
     * if change is made in controls
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

    /**
     * Execute when fragment is created at first time and
     * initializes a few fields
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so mSensitivity already holds the stored speed when the view and seek bar
        // are built.
        mPrefs = Prefs.getInstance();

        // update sensitivity from preferences
        mSensitivity = mPrefs.getSpeed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View vFragment = inflater.inflate(R.layout.fragment_sensitivity, container, false);

        // get max value of sensitivity
        mMaxSensitivity = getResources().getInteger(R.integer.maxStandart);

        // numbers
        mNumbersText = (TextView) vFragment.findViewById(R.id.tv_sensitivity_numbers);
        // This runs before mSeekBar is assigned below, which is why updateSensitivityUi checks the
        // seek bar for null.
        updateSensitivityUi();
        mSensitivityLayout = (FrameLayout) vFragment
                .findViewById(R.id.layout_sensitivity_numbers);
        // Numbers start hidden. A touch or the start of a seek bar drag shows them.
        mSensitivityLayout.setVisibility(View.INVISIBLE);

        // sensitivity layout
        vFragment.findViewById(R.id.sensitivity_layout).setOnTouchListener(this);

        // setup seek bar
        mSeekBar = (SeekBar) vFragment.findViewById(R.id.seek_bar_sensitivity);
        mSeekBar.setProgress(mSensitivity);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Moves one step at a time through adjustSensitivity so the clamp applies. For
                    // example, dragging from 3 to 7 runs four increments.
                    int delta = progress - mSensitivity;
                    for (int i = 0, c = Math.abs(delta); i < c; i++) {
                        adjustSensitivity(delta > 0);
                        updateSensitivityUi();
                    }
                    mPrefs.setSpeed(mSensitivity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                showNumbers();
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                scheduleHide();
            }
        });

        // check if activity is the strobe activity
        try {
            // Any other host activity fails here with a ClassCastException naming the required
            // type.
            final StrobeActivity activity = (StrobeActivity) getActivity();
            activity.stateListener = new StrobeActivity.StateListener() {
                @Override
                public void onStateChanged(boolean helpActive) {
                    // The flag is set before scheduleHide so the hide is actually posted once the
                    // help ends. While the help runs, the numbers stay shown and the seek bar is
                    // hidden.
                    mAutoHide = !helpActive;
                    if (!helpActive) {
                        scheduleHide();
                        mSeekBar.setVisibility(View.VISIBLE);
                    } else {
                        showNumbers();
                        mSeekBar.setVisibility(View.INVISIBLE);
                    }
                }
            };
        } catch (ClassCastException e) {
            throw new ClassCastException(TAG + "Activity must be instance of "
                    + "ActivityStrobe");
        }


        mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(final SharedPreferences p, final String key) {
                if (key.equals(Prefs.getSpeedKey())) {
                    // Keeps the numbers and seek bar in step when the stored speed changes
                    // elsewhere.
                    mSensitivity = mPrefs.getSpeed();
                    updateSensitivityUi();
                }
            }
        };
        // Removed again in onDetach.
        mPrefs.registerListener(mPrefListener);


        return vFragment;
    }
  /**
     * Flag representing the state of auto hide timer
      */
    boolean mAutoHide = true;

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregister the preference listener
        mPrefs.unregisterListener(mPrefListener);
    }

    /**
     * Returning true consumes ACTION_DOWN so the following MOVE events keep arriving. execute()
     * runs the tasks one at a time, in order.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // detect gestures on a copy, since the framework recycles the event after this returns
        new TouchTask().execute(MotionEvent.obtain(event));

        // report event consumed
        return true;
    }

    /**
     * Asynchronous task for handling touch events
     */
    private final class TouchTask extends AsyncTask<MotionEvent, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread for every event, before the background step.
            showNumbers();
        }

        /**
         * Execute in background and detects touch gestures
         *
         * @param events array of MotionEvent with only one event
         * @return true if sensitivity was changed
         */
        @Override
        protected Boolean doInBackground(MotionEvent... events) {
            // Returns true only when a MOVE produced a step. ACTION_DOWN only records the anchor
            // point.
            boolean isChanged = false;
            MotionEvent event = events[0];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mDeltaX = event.getX() - mDownX;
                    mDeltaY = event.getY() - mDownY;

                    // A move counts only beyond 10 px from the anchor on either axis. The larger
                    // axis decides: right or up raises, left or down lowers. For example, dx = 15
                    // and dy = -4 give one step up.
                    if (Math.abs(mDeltaX) > 10 || Math.abs(mDeltaY) > 10) {
                        if (Math.abs(mDeltaX) > Math.abs(mDeltaY)) {
                            if (mDeltaX > 0) {
                                adjustSensitivity(true);
                            } else {
                                adjustSensitivity(false);
                            }
                        } else {
                            if (mDeltaY < 0) {
                                adjustSensitivity(true);
                            } else {
                                adjustSensitivity(false);
                            }
                        }
                        isChanged = true;
                        // The anchor moves to this point, so each MOVE event gives at most one
                        // step and the next one is measured from here.
                        mDownX = event.getX();
                        mDownY = event.getY();
                    }
                    break;
            }
            return isChanged;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a changed value is saved and redrawn. The hide is rescheduled after every
            // event, including DOWN.
            if (result) {
                // store in preferences
                mPrefs.setSpeed(mSensitivity);

                // update seek bar and numbers
                updateSensitivityUi();
            }
            scheduleHide();
        }
    }
}
