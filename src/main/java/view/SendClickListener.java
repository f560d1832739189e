/*
 * Sends the feedback only when the field holds at least one character; an empty field gets a toast
 * asking for some text.
 */
package view;

import android.view.View;

import today.app.a.music.strobe.pro.R;

final class SendClickListener implements View.OnClickListener {
	final FeedbackFragment feedback;

	SendClickListener(FeedbackFragment feedback) {
		this.feedback = feedback;
	}

	@Override
	public final void onClick(View view) {
		if (feedback.emailText.getText().length() > 0) {
			feedback.sendFeedback();
		} else
			feedback.host.showToast(R.string.toast_feedback_write_some_text);
	}
}
