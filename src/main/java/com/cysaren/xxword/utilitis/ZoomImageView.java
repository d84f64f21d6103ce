package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import com.cysaren.xxword.columns.diandu.PageGestureListener;

/**
 * An image view for full-screen pictures: the image starts fitted and centred, and can be
 * pinched between minScale and maxScale, dragged while zoomed, and double-tapped to zoom in to
 * maxScale or back out to minScale (through PageGestureListener and ZoomAnimator).
 */
public class ZoomImageView extends AppCompatImageView {
    public final Matrix scaleMatrix = new Matrix();
    public float minScale = 1.0f;
    public float maxScale = 3.0f;
    /**
     * Set by PageGestureListener when it starts a double-tap zoom.
     */
    public boolean animating;
    /**
     * Cleared by ZoomAnimator when the zoom reaches its target.
     */
    public boolean isAutoScaling;
    public boolean initialized;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    public float lastX;
    public float lastY;
    public int lastPointerCount;
    public final float[] matrixValues = new float[9];

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        this.gestureDetector = new GestureDetector(context, new PageGestureListener(1, this));
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return true;
                }
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The factor is trimmed so the result stays within minScale and maxScale.
                if (scale * factor < minScale) {
                    factor = minScale / scale;
                } else if (scale * factor > maxScale) {
                    factor = maxScale / scale;
                }
                scaleMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                setImageMatrix(scaleMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.initialized = false;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.initialized = false;
        fitImage();
    }

    /**
     * Fits the whole image into the view and centres it; that scale becomes minScale and three
     * times it maxScale.
     */
    public final void fitImage() {
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (this.initialized || d == null || width == 0 || height == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        float scale = Math.min(width * 1.0f / dw, height * 1.0f / dh);
        this.minScale = scale;
        this.maxScale = scale * 3;
        this.scaleMatrix.reset();
        this.scaleMatrix.postTranslate((width - dw) / 2f, (height - dh) / 2f);
        this.scaleMatrix.postScale(scale, scale, width / 2f, height / 2f);
        setImageMatrix(this.scaleMatrix);
        this.initialized = true;
    }

    public final float getScale() {
        this.scaleMatrix.getValues(this.matrixValues);
        return this.matrixValues[Matrix.MSCALE_X];
    }

    public final RectF getImageRect() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            this.scaleMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger side may not
     * leave a gap at either edge.
     */
    public final void checkBounds() {
        RectF rect = getImageRect();
        int width = getWidth();
        int height = getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() >= width) {
            if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
        } else {
            dx = width / 2f - rect.right + rect.width() / 2f;
        }
        if (rect.height() >= height) {
            if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
        } else {
            dy = height / 2f - rect.bottom + rect.height() / 2f;
        }
        this.scaleMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // animating is set by the gesture listener and isAutoScaling cleared by the animator, so
        // both are kept in step here.
        if (!this.isAutoScaling) {
            this.animating = false;
        }
        boolean wasAnimating = this.animating;
        this.gestureDetector.onTouchEvent(event);
        if (this.animating && !wasAnimating) {
            this.isAutoScaling = true;
        }
        if (this.animating) {
            return true;
        }
        this.scaleDetector.onTouchEvent(event);

        // Dragging follows the average of all pointers.
        float x = 0;
        float y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        if (pointerCount != this.lastPointerCount) {
            this.lastX = x;
            this.lastY = y;
            this.lastPointerCount = pointerCount;
        }
        RectF rect = getImageRect();
        boolean zoomed = rect.width() > getWidth() + 0.5f || rect.height() > getHeight() + 0.5f;
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A zoomed image keeps the gesture from the pager until it reaches an edge.
                if (parent != null && zoomed) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - this.lastX;
                float dy = y - this.lastY;
                if (zoomed && !this.scaleDetector.isInProgress()) {
                    boolean atEdge = (dx > 0 && rect.left >= 0) || (dx < 0 && rect.right <= getWidth());
                    if (parent != null && atEdge && pointerCount == 1) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    this.scaleMatrix.postTranslate(dx, dy);
                    checkBounds();
                    setImageMatrix(this.scaleMatrix);
                }
                this.lastX = x;
                this.lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.lastPointerCount = 0;
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
