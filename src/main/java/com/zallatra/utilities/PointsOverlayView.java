package com.zallatra.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view laid over the QR code reader. It draws a dot on each point the reader found,
 * in this view's own coordinates, until the next set of points replaces them.
 */
public class PointsOverlayView extends View {

    private PointF[] points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointsOverlayView(Context context) {
        super(context);
        init();
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointsOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points != null) {
            float radius = 5 * getResources().getDisplayMetrics().density;
            for (PointF point : points) {
                canvas.drawCircle(point.x, point.y, radius, paint);
            }
        }
    }
}
