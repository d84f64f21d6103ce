package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of pageCount dots, spacing pixels apart centre to centre, with a highlighted dot that
 * sits on position and slides toward the next page by offset (0 to 1) while the pager scrolls.
 * Callers set the fields and call invalidate().
 */
public class PagerIndicator extends View {
    public int pageCount;
    public int position;
    public float offset;
    public int spacing;
    public float radius;
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        this.radius = 3 * density;
        this.spacing = (int) (12 * density);
        this.dotPaint.setColor(0x80FFFFFF);
        this.selectedPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight()
                + (int) (Math.max(this.pageCount - 1, 0) * this.spacing + 2 * this.radius);
        int height = getPaddingTop() + getPaddingBottom() + (int) (2 * this.radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.pageCount <= 0) {
            return;
        }
        // The dots are centred in the view whatever its measured size.
        float rowWidth = (this.pageCount - 1) * this.spacing;
        float startX = (getWidth() - rowWidth) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < this.pageCount; i++) {
            canvas.drawCircle(startX + i * this.spacing, cy, this.radius, this.dotPaint);
        }
        float selected = (this.position % this.pageCount) + this.offset;
        // Past the last page the highlight wraps back to the first dot.
        if (selected > this.pageCount - 1) {
            selected = 0;
        }
        canvas.drawCircle(startX + selected * this.spacing, cy, this.radius, this.selectedPaint);
    }
}
