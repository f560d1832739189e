package view;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.App;
import today.app.musicstrobe.Prefs;

public final class RateFragment extends android.support.v4.a.h {

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
        // A null root means the view is returned unattached and without parent layout params.
        final View view = inflater.inflate(R.layout.fragment_rate, null);
		final RatingBar bar = (RatingBar) view.findViewById(R.id.rating_bar_0);
        Button b_rate= (Button) view.findViewById(R.id.rate_b_rate);
        b_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is saved before branching, so it is stored whichever screen or dialog
                // follows.
                Prefs.getInstance().editor.putInt("rating", bar.getProgress()).commit();
                // Any progress other than 0 or 5 opens the feedback fragment with argument 2.
                if(bar.getProgress() !=5&& bar.getProgress() !=0) {
                    ((ActivityInfo)h()).showFragment(R.string.tag_fragment_feedback, 2);
                }
                else {
                    // Only the OK button acts. It passes this app's own package name to
                    // goToMarket.
                    final DialogInterface.OnClickListener onPositiveOnClickListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    ((App) h().getApplication()).goToMarket(h().getPackageName());
                                }
                            };
                    // Thanks dialog, shown for a 5-star or empty rating
                    final android.support.v7.app.d.a_2 builder1 =
                            new android.support.v7.app.d.a_2(h());
                    builder1.a.h =
                            builder1.a.a.getText(R.string.thanks_after_rating5);

                    builder1.a(android.R.string.ok, onPositiveOnClickListener);
                    builder1.a().show();
                }
            }
        });

		return view;
	}
}
