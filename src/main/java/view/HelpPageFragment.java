/*
 * Builds one page of the help pager from a page number kept in its argument bundle. newInstance
 * stores the number under "page_number", and onCreateView reads it back to choose which layout to
 * inflate. The last instance created is also kept in a static field.
 */
package view;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.AppUtils;

public class HelpPageFragment extends android.support.v4.app.Fragment {
    private static HelpPageFragment sInstance;

    private static final String TAG = HelpPageFragment.class.getSimpleName() + ": ";

    /**
     * Each call replaces sInstance. The arguments are set here, before the fragment is attached,
     * because onCreateView reads them without a null check.
     */
    public static HelpPageFragment newInstance(int page) {
        sInstance= new HelpPageFragment();
        Bundle args = new Bundle();
        args.putInt("page_number", page);
        sInstance.setArguments(args);
        return sInstance;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView;
        // Only page 1 gets the sensitivity layout. Page 0 and any other number, for example 5,
        // fall back to the music layout.
        switch (getArguments().getInt("page_number")) {
            case 0:
                containerView = inflater.inflate(R.layout.fragment_help_music, container, false);
                break;
            case 1:
                containerView = inflater.inflate(R.layout.fragment_help_sensitivity, container, false);
                // From KitKat on, the top padding is set to the status bar height and the bottom
                // padding to the navigation bar height. Left and right padding stay zero.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    int h = AppUtils.getNavigationBarHeight();
                    int sh = AppUtils.getStatusBarHeight();
                    containerView.findViewById(R.id.fragment_sensitivity_layout).setPadding(0, sh,0,h);
                }
                break;
            default:
                containerView = inflater.inflate(R.layout.fragment_help_music, container, false);
                break;
        }
        return containerView;
    }
}
