/*
 * A touch color wheel. onMeasure sizes a square ring and builds a sweep-gradient paint, onDraw
 * strokes the ring, and onTouchEvent turns the finger's angle around the ring's center into a
 * color. Moves report each color to the listener, a press well outside the ring cancels the
 * gesture, and release stores the last color in Prefs. onMeasure must run before drawing or touch,
 * since it creates both the paint and the store.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.Prefs;

public class ViewHue extends RelativeLayout {
    private static final String TAG = ViewHue.class.getSimpleName() + ": ";

    private final int[] hues = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
    private Paint paint;

    private float centerSize;
    private int size;
    private int centerY;
    private int radius;
    private int selectedColor;
    // Set by a press outside the ring, so the rest of that gesture picks and stores nothing.
    private boolean cancelled;

    private Prefs colorStore;

    public interface HueListener {
        void onColorChanged(int color);
        void onCancel();
    }
    private HueListener hueListener;

    public ViewHue(final Context context) {
        this(context, null);
    }

    public ViewHue(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public ViewHue(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Outside the layout editor, onDraw is switched on, because layouts skip it by default,
        // and the center size is read.
        if (!isInEditMode()) {
            setWillNotDraw(false);
            centerSize = (int) context.getResources().getDimension(R.dimen.b_center_size);
        }
    }

    private static int interpolate(int before, int after, float factor) {
        // A linear blend per channel: with before 255, after 0 and factor 0.5, the result is
        // round(-127.5) + 255 = 128.
        return Math.round((after - before) * factor) + before;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        // The origin moves to the square's middle and the circle sits centerY lower, which centers
        // it in the view's full height. With size 1000 and stroke 394, r = 500 - 197 = 303, so the
        // band spans 106 to 500 from the center.
        final float r = size / 2 - paint.getStrokeWidth() * 0.5f;

        canvas.translate(size / 2, size / 2);
        canvas.drawCircle(0, centerY, r, paint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        size = width;
        // Width 1000 and height 1400 give centerY 200, the drop from the square's middle to the
        // view's middle.
        centerY = (height - size) / 2;
        setMeasuredDimension(size, size);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, size 1000 and centerSize 200 give radius 788 and a stroke width of 394.
        radius = (int) (size - centerSize - 12);

        final SweepGradient sweep = new SweepGradient(0, centerY, hues, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(sweep);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 2);

        colorStore = Prefs.getInstance();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        final float dx = event.getX() - size / 2;
        final float dy = event.getY() - size / 2 - centerY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final double d = Math.sqrt((dx * dx + dy * dy)) - 20;
                // A press farther from the center than half the size plus 20 pixels, such as past
                // 520 when size is 1000, cancels the whole gesture. Each new press resets this
                // flag.
                cancelled = d > size / 2;
                if (cancelled) {
                    if (hueListener != null) {
                        hueListener.onCancel();
                    }
                    break;
                }
                // A touch on the ring picks a color like a move
            case MotionEvent.ACTION_MOVE:
                if (cancelled) {
                    break;
                }
                // Angle from -PI to +PI, mapped to 0..1
                float a = (float) Math.atan2(dy, dx) / 6.283185F;

                if (a < 0) {
                    a = 1 + a;
                }

                // The end checks keep i0 + 1 within the seven hues.
                if (a <= 0) {
                    selectedColor = hues[0];
                } else if (a >= 1) {
                    selectedColor = hues[hues.length - 1];
                } else {
                    // A touch straight below the center gives a = 0.25 and aT = 1.5, so magenta
                    // and blue mix half and half into ARGB 255, 128, 0, 255.
                    float aT = a * (hues.length - 1);
                    int i0 = (int) aT;
                    float aA = aT - i0;
                    int c0 = hues[i0];
                    int c1 = hues[i0 + 1];
                    int alpha = interpolate(Color.alpha(c0), Color.alpha(c1), aA);
                    int red = interpolate(Color.red(c0), Color.red(c1), aA);
                    int green = interpolate(Color.green(c0), Color.green(c1), aA);
                    int blue = interpolate(Color.blue(c0), Color.blue(c1), aA);
                    selectedColor = Color.argb(alpha, red, green, blue);
                }
                if (hueListener != null) {
                    hueListener.onColorChanged(selectedColor);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only the release stores the colour. Moves just notify the listener, and a
                // cancelled press stores nothing.
                if (!cancelled) {
                    colorStore.setColor(selectedColor);
                }
                break;
        }

        // Every event is claimed while the view is enabled, so later moves and the release still
        // arrive.
        return true;
    }

    public void setHueListener(final HueListener hueListener) {
        this.hueListener = hueListener;
    }
}
