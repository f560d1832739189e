/*
 * Lets the user rate the app with a RatingBar. The rate button stores the value, then either opens
 * a feedback screen or shows a thanks dialog that leads to the store.
 */
package view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.App;
import today.app.musicstrobe.Prefs;

public final class RateFragment extends android.support.v4.app.Fragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_rate, null);
		// The bar is final so the click listener can read its progress at click time rather than
		// at creation.
		final RatingBar bar = (RatingBar) view.findViewById(R.id.rating_bar_0);
        Button b_rate= (Button) view.findViewById(R.id.rate_b_rate);
        b_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw progress is saved under "rating", and commit writes it synchronously
                // before the branch below.
                Prefs.getInstance().editor.putInt("rating", bar.getProgress()).commit();
                // Values strictly between 0 and 5 open the feedback fragment through the host
                // ActivityInfo with argument 2. For example, 3 goes to feedback, while 0 or 5 gets
                // the dialog.
                if(bar.getProgress() !=5&& bar.getProgress() !=0) {
                    ((ActivityInfo)getActivity()).showFragment(R.string.tag_fragment_feedback, 2);
                }
                else {
                    final DialogInterface.OnClickListener onPositiveOnClickListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    ((App) getActivity().getApplication()).goToMarket(getActivity().getPackageName());
                                }
                            };
                    // Thanks dialog, shown for a 5-star or empty rating
                    final android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(
                            R.string.thanks_after_rating5);

                    builder.setPositiveButton(android.R.string.ok, onPositiveOnClickListener);
                    // The dialog has only a positive button, so closing it any other way does
                    // nothing further.
                    builder.create().show();
                }
            }
        });

		return view;
	}
}
