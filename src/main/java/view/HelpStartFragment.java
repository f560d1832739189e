/*
 * Shows the opening help screen by inflating one fixed layout, with no arguments or state.
 */
package view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import today.app.a.music.strobe.pro.R;

public class HelpStartFragment extends Fragment {
    /**
     * Log tag
     */
    private static final String TAG = HelpStartFragment.class.getSimpleName() + ": ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the framework. The container is used only for
        // layout parameters.
        return inflater.inflate(R.layout.fragment_help_start,container,false);
    }
}
