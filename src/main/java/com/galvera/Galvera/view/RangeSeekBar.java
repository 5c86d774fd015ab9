package com.galvera.Galvera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The trim range bar: the chosen part of a video, as fractions 0..1 of its length.
 */
public class RangeSeekBar extends View
{
    /**
     * Fractions of the video's length; the defaults 0 and 1 cover all of it. The setters neither
     * clamp nor order them.
     */
    private float minValue = 0.0f;
    private float maxValue = 1.0f;
    private boolean showMinMaxButtons = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        super(context);
    }

    public float getMinValue() {
        return this.minValue;
    }

    public void setMinValue(float value) {
        this.minValue = value;
        invalidate();
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public void setMaxValue(float value) {
        this.maxValue = value;
        invalidate();
    }

    public void setShowMinMaxButtons(boolean show) {
        this.showMinMaxButtons = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        this.paint.setColor(Color.GRAY);
        // Gray bar over the middle third of the height, blue over min..max. With width 200 and
        // 0.25..0.75, the blue runs from 50 to 150.
        canvas.drawRect(0, h / 3, w, 2 * h / 3, this.paint);
        this.paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawRect(this.minValue * w, h / 3, this.maxValue * w, 2 * h / 3, this.paint);
        if (this.showMinMaxButtons) {
            this.paint.setColor(Color.WHITE);
            // Handles of radius h/2, centered on each end of the range.
            canvas.drawCircle(this.minValue * w, h / 2, h / 2, this.paint);
            canvas.drawCircle(this.maxValue * w, h / 2, h / 2, this.paint);
        }
    }
}
