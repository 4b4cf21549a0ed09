/*
 * Plays a one-shot success animation. The constructor adds the oval and then the tick, the tick
 * starting at zero scale. On the first attach the tick grows to 120% and settles at 100%. The
 * whole view then either slides one screen width to the left before the end callback or runs the
 * callback straight away. Positions come from the display's full pixel size rather than from the
 * view's measured size.
 */
package com.melriro.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.melriro.core.config.Preferences;

/**
 * Success check mark: a tick over an OvalView pops up once the view is attached, then the view
 * optionally slides out to the left, and onAnimationEnd runs.
 */
public class CheckMarkView extends RelativeLayout implements ICheckmarkView {

    /**
     * Milliseconds; the settle step uses half of it, 150 ms, and the slide uses all of it.
     */
    private static final long DURATION = 300;

    private final Runnable onAnimationEnd;
    private final boolean animateToLeft;
    private final Point size;
    private View tickView;
    /**
     * Set on the first attach, so detaching and attaching again does not replay the animation.
     */
    private boolean started = false;

    public CheckMarkView(Context context, Runnable onAnimationEnd, boolean animateToLeft) {
        super(context);
        this.onAnimationEnd = onAnimationEnd;
        this.animateToLeft = animateToLeft;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        size = new Point(metrics.widthPixels, metrics.heightPixels);
        init();
    }

    @Override
    public void init() {
        addOvalView();
        addTickView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!started) {
            started = true;
            startSuccessAnimation();
        }
    }

    @Override
    public void startSuccessAnimation() {
        scaleUpTick();
    }

    @Override
    public void addOvalView() {
        addView(new OvalView(getContext(), size));
    }

    @Override
    public void addTickView() {
        // Centred where OvalView draws its circle.
        tickView = new TickView(getContext(), size.x / 2, (size.y / 2) - 25);
        // The pivot is the point the tick is drawn around, so it grows from its own centre instead
        // of from the view's top-left corner.
        tickView.setPivotX(size.x / 2);
        tickView.setPivotY((size.y / 2) - 25);
        tickView.setScaleX(0);
        tickView.setScaleY(0);
        addView(tickView);
    }

    @Override
    public void scaleUpTick() {
        // Each step starts the next from its end action, so the order is fixed: grow, settle, then
        // slide or finish.
        tickView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                scaleDownTick();
            }
        });
    }

    @Override
    public void scaleDownTick() {
        tickView.animate().scaleX(1f).scaleY(1f).setDuration(DURATION / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (animateToLeft) {
                    moveLeft();
                } else {
                    onAnimationEnd.run();
                }
            }
        });
    }

    @Override
    public void moveLeft() {
        // Minus the screen width moves the view fully past the left edge, for example -1080 px on
        // a 1080 px wide display, and the callback runs only after that.
        animate().translationX(-size.x).setDuration(DURATION).withEndAction(onAnimationEnd);
    }

    /**
     * Draws the tick around (cx, cy) in the style colour.
     */
    private static class TickView extends View {

        private final Paint paint = new Paint();
        private final Path path = new Path();

        TickView(Context context, float cx, float cy) {
            super(context);
            String styleTypeColor = Preferences.getInstance().getStyleTypeColor();
            paint.setColor(styleTypeColor != null ? Color.parseColor(styleTypeColor) : getResources().getColor(R.color.blue_dot));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(12);
            paint.setAntiAlias(true);
            // The tick has two strokes, 30 px down-right and then 60 px up-right; with cx 540 and
            // cy 935 the points are (495, 935), (525, 965) and (585, 905).
            path.moveTo(cx - 45, cy);
            path.lineTo(cx - 15, cy + 30);
            path.lineTo(cx + 45, cy - 30);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
