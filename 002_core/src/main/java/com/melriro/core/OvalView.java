/*
 * Draws a circle of radius 100 px, filled with the tutorial background colour and outlined with a
 * 10 px stroke in the configured style colour, or the blue dot colour when none is set.
 */
package com.melriro.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.melriro.core.config.Preferences;

class OvalView extends View {

    private final Paint mBorderPaint;
    private final Paint mFillPaint;

    private float x;
    private float y;
    private float circleRadius;

    public RectF boundingBox;
    private float circleCenterX;
    private float circleCenterY;

    public OvalView(Context context, Point size) {
        super(context);
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        String styleTypeColor = Preferences.getInstance().getStyleTypeColor();
        int hexColor = getResources().getColor(R.color.blue_dot);
        // A style colour from Preferences overrides the default; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (styleTypeColor != null) {
            hexColor = Color.parseColor(styleTypeColor);
        }
        mBorderPaint.setColor(hexColor);
        mBorderPaint.setStrokeWidth(10);

        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(getResources().getColor(R.color.tutorial_background));

        circleRadius = 100;
        // Integer division: size.x 1081 gives x 540; size.y 1920 gives y 960 - 25 = 935.
        x = size.x / 2;
        y = (size.y / 2) - 25;

        // The box has its top-left at (x, y) and sides of 2 * circleRadius, 200 px;
        // circleCenterX/Y are the centre of this box.
        boundingBox = new RectF();
        boundingBox.left = x;
        boundingBox.top = y;
        boundingBox.right = x + (2 * circleRadius);
        boundingBox.bottom = y + (2 * circleRadius);

        circleCenterX = x + circleRadius;
        circleCenterY = y + circleRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The circle is centred on (x, y); the fill is drawn after the stroke, so it covers the
        // inner half of the 10 px border and only the outer 5 px stays visible.
        canvas.drawCircle(x, y, circleRadius, mBorderPaint);
        canvas.drawCircle(x, y, circleRadius, mFillPaint);
    }
}
