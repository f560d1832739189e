/*
 * Draws a round color swatch button: a transparent oval sized from a dimension, either filled with
 * the chosen color or laid over a random-color icon, with a dark outline when active. setColor and
 * setActive redraw at once, while setCenter and setFix only change settings used later.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import today.app.a.music.strobe.pro.R;

public class ColorButton extends AppCompatImageButton {
    private static final String TAG = ColorButton.class.getSimpleName() + ": ";
    private int color = getResources().getColor(R.color.colorPrimary);
    private boolean active = false;
    private boolean fix = false;
    private boolean center = false;

    public ColorButton(final Context context) {
        this(context, null);
    }

    public ColorButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateDrawable() {
        final GradientDrawable color_button = new GradientDrawable();
        color_button.setShape(GradientDrawable.OVAL);
        color_button.setColor(Color.TRANSPARENT);
        // Width and height both use the height dimension, which keeps the oval a circle.
        color_button.setSize((int) getResources().getDimension(R.dimen.fix_b_color_height), (int) getResources().getDimension(R.dimen.fix_b_color_height));
        if (active) {
            color_button.setStroke((int) getResources().getDimension(R.dimen.b_color_stroke), getResources().getColor(R.color.textColorDark));
        }
        // A color value of 1 stands for the random color
        if (color == 1) {
            // center picks which random icon sits under the oval. The oval is listed last so it
            // draws on top and adds only the outline when active.
            int resId = (center ? R.drawable.ic_center_random : R.drawable.ic_fix_random);
            setImageDrawable(new LayerDrawable(new Drawable[]{getResources().getDrawable(resId), color_button}));
        } else {
            color_button.setColor(color);
            setImageDrawable(color_button);
        }
    }

    public void setActive(final boolean active) {
        this.active = active;
        updateDrawable();
    }

    public void setCenter(final boolean center) {
        // This takes effect at the next setColor or setActive.
        this.center = center;
    }

    public void setColor(final int color) {
        // While fix is set, new colors are ignored, but setActive still redraws with the kept
        // color.
        if (!fix) {
            this.color = color;
            updateDrawable();
        }
    }

    public void setFix(final boolean fix) {
        this.fix = fix;
    }
}
