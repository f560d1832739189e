/*
 * Lets the user write feedback and sends it through an email app. The view wires a
 * FeedbackTextWatcher for the field's layout and a SendClickListener that calls sendFeedback once
 * text exists. sendFeedback builds a mailto intent to the address from resources and puts the
 * saved rating in the subject. When no email app exists, it falls back to a toast on the
 * DrawerActivity captured in onAttach.
 */
package view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.AnalyticsHelper;
import today.app.musicstrobe.AppUtils;
import today.app.musicstrobe.Prefs;

public class FeedbackFragment extends android.support.v4.app.Fragment {
	static final String TAG = FeedbackFragment.class.getSimpleName() + ": "; // logcat

	protected String email;

	EditText emailText;
	DrawerActivity host;

	@Override  // Fragment
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_feedback, null);
		Bundle bundle = getArguments();

		email = getString(R.string.info_developer_email);
		emailText = (EditText) root.findViewById(R.id.etEmailText);

		if (bundle != null) {
			// A "flag" argument of 2 swaps the hint for a thank-you text; any other value keeps
			// the layout's hint.
			switch (bundle.getInt("flag")) {
				case 2:
					emailText.setHint(getString(R.string.thanks_for_rate));
					break;
			}
		}

		emailText.addTextChangedListener(new FeedbackTextWatcher(this));
		((Button) root.findViewById(R.id.feedback_b_send)).setOnClickListener(new SendClickListener(this));

		return root;
	}

	@Override  // Fragment
	public final void onAttach(Context context) {
		super.onAttach(context);
		if ((context instanceof DrawerActivity)) {
			host = (DrawerActivity) context;
		} else {
			throw new RuntimeException(context.toString() + " must be instance of ActivityMain");
		}
	}

	public final void sendFeedback() {
		String rating;
		Prefs settings = Prefs.getInstance();
		int iRating = settings.prefs.getInt("rating", -1);
		// A missing rating reads as -1 and becomes "no rating". A rating of 4 gives "4* ", so the
		// subject ends in ": 4* ".
		if (iRating < 0) {
			rating = "no rating";
		} else {
			rating = String.valueOf(iRating) + "* ";
		}

		String subject = getString(R.string.app_name) + " " + AppUtils.getVersionName() + ": " + rating;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, emailText.getText().toString());
		try {
			// The chooser lets the user pick an email app. The analytics event, keyed by the
			// rating text, is sent only when starting the chooser did not throw.
			Intent chooser = Intent.createChooser(intent, getString(R.string.feedback_choose_email_client));
			startActivity(chooser);
			AnalyticsHelper.sendEvent(rating);
		} catch (ActivityNotFoundException e) {  // no email clients installed
			host.showToast(R.string.toast_feedback_no_email_clients);
			Crashlytics.logException(e);
		}
	}
}
