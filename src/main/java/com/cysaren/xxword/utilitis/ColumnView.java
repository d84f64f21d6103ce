/*
 * Draws a fixed-height bar split into four adjacent filled rectangles. Three ratios read from
 * layout attributes set the widths of the last three, and the first takes whatever width they
 * leave. The constructor builds the rectangles against a default 100 by 12 size. onMeasure resizes
 * them to the measured size, and onDraw paints them left to right with one shared Paint.
 */
package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("unused")
public class ColumnView extends View {
    public final Paint paint;
    public float columnWidth =100;
    public float columnHeight =12;

    public final RectF firstRect;
    public final RectF secondRect;
    public final RectF thirdRect;
    public final RectF fourthRect;

    /**
     * Fractions of the total width for the second, third and fourth rectangles. All default to 0,
     * in which case the first rectangle spans the whole width.
     */
    public float offsetRatio = 0;
    public float widthRatio = 0;
    public float trailRatio = 0;

    public ColumnView(Context context) {
        this(context,null);
    }

    public ColumnView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public ColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index 0, 1 and 2 in the order of the id array, each falling back
        // to 0 when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, pelvatro.ResourceIds.firstIds);
        //获取各个子图形的权重
        offsetRatio = a.getFloat(0,0);
        widthRatio = a.getFloat(1,0);
        trailRatio = a.getFloat(2,0);
        a.recycle();

        firstRect =new RectF(0,0,columnWidth*(1 - offsetRatio - widthRatio - trailRatio),columnHeight);
        secondRect =new RectF(columnWidth*(1 - offsetRatio - widthRatio - trailRatio),0,columnWidth*(1 - widthRatio - trailRatio),columnHeight);
        thirdRect =new RectF(columnWidth*(1 - widthRatio - trailRatio),0,columnWidth*(1 - trailRatio),columnHeight);
        fourthRect =new RectF(columnWidth*(1 - trailRatio),0,columnWidth,columnHeight);

        paint =new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xffaaaaaa);
        canvas.drawRect(firstRect, paint);

        paint.setColor(0xffaa66cc);
        canvas.drawRect(secondRect, paint);

        paint.setColor(0xff99cc00);
        canvas.drawRect(thirdRect, paint);

        paint.setColor(0xff33b5e5);
        canvas.drawRect(fourthRect, paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int heightSize;
        // -2 and -1 are the LayoutParams values for WRAP_CONTENT and MATCH_PARENT. Wrap falls back
        // to the 100 pixel default, match takes the size offered by the parent, and any other
        // value is used as an exact pixel size. getLayoutParams is read without a null check, so
        // the view must have layout params when measured.
        if(getLayoutParams().width == -2){
            widthSize = 100;
        }
        else if(getLayoutParams().width == -1){
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        }
        else{
            widthSize = getLayoutParams().width;
        }

        if(getLayoutParams().height == -2){
            heightSize = 12;
        }
        else if(getLayoutParams().height == -1){
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }
        else{
            heightSize = getLayoutParams().height;
        }

        setMeasuredDimension(MeasureSpec.EXACTLY | widthSize, MeasureSpec.EXACTLY | heightSize);
        columnWidth = widthSize;
        columnHeight = heightSize;
        // offset is the first rectangle's share, and each later edge adds one more ratio. Example:
        // width 200 with ratios 0.2, 0.3 and 0.1 gives offset 0.4 and edges at 80, 120, 180 and
        // 200.
        float offset =(1 - offsetRatio - widthRatio - trailRatio);

        firstRect.set(0,0,columnWidth*offset,columnHeight);
        secondRect.set(columnWidth*offset,0,columnWidth*(offset + offsetRatio),columnHeight);
        thirdRect.set(columnWidth*(offset + offsetRatio),0,columnWidth*(offset + offsetRatio + widthRatio),columnHeight);
        fourthRect.set(columnWidth*(offset + offsetRatio + widthRatio),0,columnWidth,columnHeight);
    }
}
