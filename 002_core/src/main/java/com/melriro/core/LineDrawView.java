/*
 * Custom view that animates a 30-pixel anti-aliased line from a start point out to a target x.
 * After each frame it requests a redraw 1 ms later until the line gets there.
 */
package com.melriro.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

public class LineDrawView extends View {
    private final Paint paint;
    private Point[] points = new Point[0];

    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;

     private float point1X;
     private float point1Y;
     private float point2X;
     private float point2Y;
     private float counter = 0f;

    public LineDrawView(Context context) {
        super(context);
        setFocusable(true);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(30);
        paint.setColor(getResources().getColor(R.color.blue_dot));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // grows the line one pixel per frame, either way, until it reaches point2X
        canvas.drawLine(point1X, point1Y, counter, point2Y, paint);
        if (counter != point2X){
            counter = counter < point2X ? Math.min(counter + 1, point2X) : Math.max(counter - 1, point2X);
            postInvalidateDelayed(1);
        }
    }

    public void setPoints(float point1X, float point1Y, float point2X, float point2Y) {
        this.point1X = point1X;
        this.point1Y = point1Y;
        this.point2X = point2X;
        this.point2Y = point2Y;
        // The counter starts at point1X, so the line begins with zero length. Example: with
        // point1X 10 and point2X 13, the frames draw to x 10, 11, 12, 13, and then invalidation
        // stops.
        counter = point1X;
    }
}
