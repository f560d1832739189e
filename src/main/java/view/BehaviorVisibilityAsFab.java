/*
 * Lets a view in a CoordinatorLayout take on the visibility of a checkable floating action button.
 */
package view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class BehaviorVisibilityAsFab extends CoordinatorLayout.Behavior<View> {
    private static final String TAG = BehaviorVisibilityAsFab.class.getSimpleName() + ": ";

    /**
     * CoordinatorLayout needs this two-argument constructor to create the behavior when layout XML
     * names it.
     */
    public BehaviorVisibilityAsFab(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // Mirrors the visibility of the checkable FAB onto the child
    @Override
    public final boolean onDependentViewChanged(final CoordinatorLayout p, final View child, final View dependency) {
        final boolean modified;
        if (modified = dependency instanceof CheckableFloatingActionButton) {
            child.setVisibility(dependency.getVisibility());
        }

        return modified;
    }

    /**
     * Any FloatingActionButton counts as a dependency, but only the checkable kind has its
     * visibility copied, and the return value reports whether that copy happened.
     */
    @Override
    public final boolean layoutDependsOn(final CoordinatorLayout p, final View child, final View dependency) {
        return dependency instanceof FloatingActionButton;
    }
}
