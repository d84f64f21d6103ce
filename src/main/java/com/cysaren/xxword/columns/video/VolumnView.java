package com.cysaren.xxword.columns.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * The volume level shown in a toast while the player is swiped up or down: a bar filled to the
 * level in percent (0 to 100) with the percent written above it.
 */
public class VolumnView extends View {
    public final Paint paint;
    public final RectF barRect;
    public float progress;

    public VolumnView(Context context) {
        this(context, null);
    }

    public VolumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        barRect = new RectF();
    }

    public void setProgress(float progress) {
        // Values outside 0..100 are clamped, so the bar never overflows its track.
        this.progress = Math.max(0.0f, Math.min(100.0f, progress));
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed 160 x 64 dp panel, whatever the parent offers.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (160 * density), (int) (64 * density));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float width = getWidth();
        float height = getHeight();
        float pad = 12 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0xB0, 0, 0, 0));
        barRect.set(0, 0, width, height);
        canvas.drawRoundRect(barRect, 8 * density, 8 * density, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.format(Locale.CHINESE, "音量：%d%%", (int) progress), width / 2, pad + 14 * density, paint);

        float top = height - pad - 6 * density;
        float bottom = height - pad;
        paint.setColor(Color.GRAY);
        barRect.set(pad, top, width - pad, bottom);
        canvas.drawRect(barRect, paint);
        paint.setColor(Color.WHITE);
        barRect.set(pad, top, pad + (width - 2 * pad) * progress / 100.0f, bottom);
        canvas.drawRect(barRect, paint);
    }
}
