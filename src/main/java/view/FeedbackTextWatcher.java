/*
 * Keeps the feedback field's text placement in step with its content. An empty field centers its
 * hint, and once any text is typed it aligns to the top left, so writing starts at the corner. The
 * other two callbacks do nothing.
 */
package view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;

import today.app.musicstrobe.AppUtils;

final class FeedbackTextWatcher implements TextWatcher {
	final FeedbackFragment feedback;

	FeedbackTextWatcher(FeedbackFragment feedback) {
		this.feedback = feedback;
	}

	@Override
	public final void afterTextChanged(Editable text) {
		new StringBuilder().append(FeedbackFragment.TAG).append("afterTextChanged"); AppUtils.noop();

		if (text.length() == 0) {
			feedback.emailText.setGravity(Gravity.CENTER);
		} else {
			feedback.emailText.setGravity(Gravity.TOP | Gravity.LEFT);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
