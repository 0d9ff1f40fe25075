/*
 * Builds the heart outline once per size change in onSizeChanged and only repaints it in onDraw,
 * where the liked flag picks the colour and whether the path is filled or stroked. A tap goes
 * through performClick, which flips the flag first, then tells the OnLikeListener, then lets View
 * run its own click handling.
 */
package com.zallatra.utilities.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Heart-shaped like toggle: a red filled heart when liked, a grey outlined one when not. A tap
 * switches the state and tells the listener; setLiked only changes what is shown.
 */
public class LikeButton extends View {

    /**
     * Parsed once when the class loads; onDraw switches between the two colours on every draw.
     */
    private static final int LIKED_COLOR = Color.parseColor("#E53935");
    private static final int UNLIKED_COLOR = Color.parseColor("#9E9E9E");
    /**
     * Converted to pixels in onMeasure with the screen density.
     */
    private static final int DEFAULT_SIZE_DP = 32;

    private boolean liked;
    private OnLikeListener onLikeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();

    public LikeButton(Context context) {
        super(context);
        init();
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        // The stroke width only shows in the unliked state, where the path is stroked; the round
        // join softens the corners at the top notch and the bottom point.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        invalidate();
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so liked already holds the new value when the
        // listener method is chosen; super.performClick then calls any OnClickListener.
        setLiked(!liked);
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps an exact spec, takes the smaller value under AT_MOST and uses this
        // size when unspecified; at density 2 that is 64 px, and an AT_MOST of 48 gives 48.
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A heart in the largest centred square inside the padding.
        float s = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        // For w=100, h=60 and no padding: s=60, x=20, y=0, so the square is centred horizontally.
        float x = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - s) / 2;
        float y = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - s) / 2;
        // Resetting first makes a resize replace the old heart instead of adding a second one.
        heart.reset();
        // Points are fractions of s: from the notch at (0.5, 0.25) round the left lobe down to the
        // point at (0.5, 0.92) and back up the mirrored right lobe, staying within 0.05 to 0.95 so
        // a stroke is not clipped at the edges.
        heart.moveTo(x + 0.5f * s, y + 0.25f * s);
        heart.cubicTo(x + 0.5f * s, y + 0.2f * s, x + 0.4f * s, y + 0.08f * s, x + 0.27f * s, y + 0.08f * s);
        heart.cubicTo(x + 0.1f * s, y + 0.08f * s, x + 0.05f * s, y + 0.22f * s, x + 0.05f * s, y + 0.33f * s);
        heart.cubicTo(x + 0.05f * s, y + 0.55f * s, x + 0.25f * s, y + 0.72f * s, x + 0.5f * s, y + 0.92f * s);
        heart.cubicTo(x + 0.75f * s, y + 0.72f * s, x + 0.95f * s, y + 0.55f * s, x + 0.95f * s, y + 0.33f * s);
        heart.cubicTo(x + 0.95f * s, y + 0.22f * s, x + 0.9f * s, y + 0.08f * s, x + 0.73f * s, y + 0.08f * s);
        heart.cubicTo(x + 0.6f * s, y + 0.08f * s, x + 0.5f * s, y + 0.2f * s, x + 0.5f * s, y + 0.25f * s);
        heart.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The one Paint is shared by both states, so colour and style are both set on every draw.
        paint.setColor(liked ? LIKED_COLOR : UNLIKED_COLOR);
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(heart, paint);
    }
}
