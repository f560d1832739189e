/*
 * Adds a checked state to a floating action button. The state flips on each click, shows in the
 * drawable state, and survives save and restore. The view also refuses to become GONE and turns
 * INVISIBLE instead.
 */
package view;

import android.content.Context;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class CheckableFloatingActionButton extends FloatingActionButton implements Checkable {
    private static final String TAG = CheckableFloatingActionButton.class.getSimpleName() + ": ";
    private boolean checked = false;
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public CheckableFloatingActionButton(final Context context) {
        this(context, null);
    }

    public CheckableFloatingActionButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableFloatingActionButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @see #setChecked(boolean)
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // Reserving one extra slot leaves room to merge the checked state, so selectors using
        // state_checked can match.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked())
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);

        return drawableState;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // States this class did not save go to the parent unchanged. Its own states unwrap the
        // parent state first, then restore checked.
        if (!(state instanceof StrobeSavedState))
            super.onRestoreInstanceState(state);
        else {
            final StrobeSavedState ss = (StrobeSavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            setChecked(ss.checked);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The checked flag travels in the saved state next to the parent's state.
        final StrobeSavedState ss = new StrobeSavedState(super.onSaveInstanceState());
        ss.checked = checked;
        return ss;
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When this view or an ancestor is reported GONE, the button sets itself INVISIBLE and so
        // keeps its layout space. That call comes back as INVISIBLE, which stops the loop.
        if (visibility == View.GONE) {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean performClick() {
        // Toggling before the parent call lets click listeners read the new state.
        toggle();
        return super.performClick();
    }

    /**
     * Change the checked state of the view
     *
     * @param checked The new checked state
     * @see #isChecked()
     */
    @Override
    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
        }
    }

    /**
     * Change the checked state of the view to the inverse of its current state
     *
     * @see #isChecked()
     * @see #setChecked(boolean)
     */
    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
