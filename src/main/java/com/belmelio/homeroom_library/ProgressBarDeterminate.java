package com.belmelio.homeroom_library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Flat determinate progress bar: a faint track with a bar filled from the left in proportion to
 * progress / max. The colour is the theme's android:colorAccent, or a default blue without one.
 */
public class ProgressBarDeterminate extends View {

    // Height used when the layout does not fix one, e.g. wrap_content
    private static final int DEFAULT_HEIGHT_DP = 4;

    private final Paint trackPaint = new Paint();
    private final Paint barPaint = new Paint();
    private int max = 100;
    private int progress = 0;

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.parseColor("#1E88E5");
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        }
        barPaint.setColor(color);
        // The track is the bar colour at a quarter of its alpha.
        trackPaint.setColor((color & 0x00FFFFFF) | ((Color.alpha(color) / 4) << 24));
    }

    /**
     * Values below 1 are ignored, so the bar never divides by zero.
     */
    public void setMax(int max) {
        if (max < 1) return;
        this.max = max;
        if (progress > max) progress = max;
        invalidate();
    }

    /**
     * Clamped to 0..max.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(UtilityMethods.dp_to_px(getContext(), DEFAULT_HEIGHT_DP));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, right, bottom, trackPaint);
        float filled = left + (right - left) * ((float) progress / max);
        canvas.drawRect(left, top, filled, bottom, barPaint);
    }
}
