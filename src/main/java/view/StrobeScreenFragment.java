package view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Random;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.Prefs;

/**
 * Implements Strobe screen fragment, used to display strobe light
 */
@SuppressLint("NewApi")

public final class StrobeScreenFragment extends Fragment {
    /**
     * Each getInstance() call replaces this with the newest fragment.
     */
    private static StrobeScreenFragment sInstance;

    /**
     * Preferences instance
     */
    private Prefs mPrefs;

    /**
     * Preference change listener
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

    /**
     * AnimationDrawable with Strobe effect
     */
    private AnimationDrawable mAnimation;

    /**
     * Black frame of the strobe animation
     */
    private ColorDrawable mBlackDrawable = new ColorDrawable(Color.BLACK);

    /**
     * Read once, so both background setters choose between the API 16 setBackground and the
     * deprecated fallback.
     */
    private int mSdkVersion = Build.VERSION.SDK_INT;

    /**
     * Instance of page with a strobe used as background
     */
    private FrameLayout mLayout;

    /**
     * Colour frame shared by every animation. It holds the stored colour in single-colour mode,
     * and startBlinking recolours it in multicolour mode.
     */
    private ColorDrawable mRandomDrawable = new ColorDrawable();

    /**
     * Color set on controls screen, positive in multicolor mode
     */
    protected int mColor;


    /**
     * Required constructor
     */
    public StrobeScreenFragment() {}
    public static StrobeScreenFragment getInstance() {
        sInstance =new StrobeScreenFragment();
        return sInstance;
    }

    /**
     * Opaque ARGB colours are negative ints, so a negative value is applied directly. A positive
     * value marks multicolour mode and is left for startBlinking. Zero changes nothing.
     */
    private void refreshColor() {
        mColor = mPrefs.getColor();
        if (mColor < 0) {
            mRandomDrawable.setColor(mColor);
        }
    }

    /**
     * Method for setting the background color
     * @param color  color value
     */
    @SuppressWarnings("deprecation")
    public final void setBackgroundColor(final int color) {
        // Before onCreateView, mLayout is null and the NullPointerException is caught and printed,
        // so the call then has no effect.
        ColorDrawable colorDrawable = new ColorDrawable(color);
        try {
            if (mSdkVersion >= Build.VERSION_CODES.JELLY_BEAN)
                mLayout.setBackground(colorDrawable);
            else
                mLayout.setBackgroundDrawable(colorDrawable);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Method used to switch color on and off in multicolor mode
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public final void startBlinking() {
        // Each call builds a new one-shot animation of 50 ms colour then 10 ms black, giving one
        // 60 ms flash per call.
        mAnimation = new AnimationDrawable();
        if (mColor > 0) {
            Random randomGen = new Random();
            // A random hue in [0, 360) at full saturation and value, with alpha 255.
            float[] hsv = {randomGen.nextFloat() * 360F, 1, 1};
            int color = Color.HSVToColor(255, hsv);




            mRandomDrawable.setColor(color);
        }
        //add first color frame of animation

        mAnimation.addFrame(mRandomDrawable, 50);
                //add second color frame of animation
              mAnimation.addFrame(mBlackDrawable, 10);
        //set to true if you only want animation to iterate once.
        mAnimation.setOneShot(true);
        try {
            if (mSdkVersion >= Build.VERSION_CODES.JELLY_BEAN)
                mLayout.setBackground(mAnimation);
            else
                mLayout.setBackgroundDrawable(mAnimation);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mAnimation.start();
    }


    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Read on attach, before any view exists, so mColor is set before blinking can start.
        mPrefs = Prefs.getInstance(getActivity());

        // Get current color from app SharedPreferences
        refreshColor();

        mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(final SharedPreferences p, final String key) {
                if (key.equals(Prefs.getColorKey())) {
                    refreshColor();
                }
            }
        };
        // Registered here and removed in onDetach, so colour updates arrive only while attached.
        mPrefs.registerListener(mPrefListener);

    }


    /**
     * Method called by the system to build our fragment
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_screen_strobe,container,false);
        mLayout = (FrameLayout) view.findViewById(R.id.strobe_layout);
        return  view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Unregister the preference listener
        mPrefs.unregisterListener(mPrefListener);
    }
}
