/*
 * Plays an animated Movie, decoded from a raw resource or set directly, scaled to the width the
 * parent offers and centred in the view. onMeasure fixes the scale and height from the movie size,
 * and onLayout turns them into drawing offsets. onDraw picks the frame from elapsed uptime and,
 * while not paused and visible, schedules the next frame with postInvalidateOnAnimation. The
 * visibility callbacks keep the visible flag current and restart that loop when the view is shown
 * again, and setPaused freezes and resumes the clock.
 */
package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cysaren.xxword.R;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public class GifView extends View
{
    public long movieStartTime;
    public Movie movie;
    public int movieTime = 0;

    public int movieResId;
    public float offsetX;
    public float offsetY;
    public float scale;
    public int scaledHeight;
    public int measuredWidth;
    public boolean visible = true;

    public volatile boolean _paused = false;

    public Movie getMovie()
    {
        return movie;
    }

    public GifView(Context context)
    {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Movie frames are drawn through a software layer, set before any drawing happens.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray a = context.obtainStyledAttributes(attrs, pelvatro.ResourceIds.secondIds, defStyleAttr, R.style.Widget_GifView);
        // Attribute 0 is the movie resource; -1 means none, and then no movie is decoded.
        // Attribute 1 sets the initial paused state.
        movieResId = a.getResourceId(0, -1);
        _paused = a.getBoolean(1, false);
        a.recycle();
        if (movieResId != -1)
        {
            movie = decodeMovie(movieResId);
        }
    }

    public void setMovieResource(int movieResId)
    {
        this.movieResId = movieResId;
        movie = decodeMovie(this.movieResId);
        requestLayout();
    }

    private Movie decodeMovie(int resId)
    {
        InputStream is = getResources().openRawResource(resId);
        try
        {
            return Movie.decodeStream(is);
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    public void setMovie(Movie movie)
    {
        this.movie = movie;
        requestLayout();
    }

    public void setMovieTime(int time)
    {
        movieTime = time;
        invalidate();
    }

    public void setPaused(boolean paused)
    {
        this._paused = paused;
        if (!paused)
        {
            // Rebases the start time so that elapsed time resumes at the frozen frame. Paused at
            // 300 ms and resumed at uptime 10,000, the start becomes 9,700, so a draw 16 ms later
            // shows 316 ms.
            movieStartTime = android.os.SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        if (movie != null)
        {
            if (!_paused)
            {
                long now = android.os.SystemClock.uptimeMillis();
                // A start time of 0 marks the first animated draw, which starts the clock.
                if (movieStartTime == 0)
                {
                    movieStartTime = now;
                }
                int duration = movie.duration();
                // A zero duration is replaced by 1000 ms so the modulo below never divides by
                // zero. Example: duration 800 with 2,100 ms elapsed gives movieTime 500.
                if (duration == 0)
                {
                    duration = 1000;
                }
                movieTime = (int) ((now - movieStartTime) % duration);
                drawMovieFrame(canvas);
                if (visible)
                {
                    postInvalidateOnAnimation();
                }
            }
            else
            {
                drawMovieFrame(canvas);
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        offsetX = (getWidth() - measuredWidth) / 2f;
        offsetY = (getHeight() - scaledHeight) / 2f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (movie != null)
        {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            // scale is the parent's offered width over the movie width, whatever the spec mode. A
            // 200 by 100 movie offered 600 gets scale 3 and height 300.
            scale = 1f / ((float) movieWidth / (float) maximumWidth);
            measuredWidth = maximumWidth;
            scaledHeight = (int) (movieHeight * scale);
            setMeasuredDimension(measuredWidth, scaledHeight);
        }
        else
        {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());

        }
    }

    @Override
    public final void onScreenStateChanged(int screenState)
    {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        if (visible)
        {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        if (visible)
        {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        if (visible)
        {
            postInvalidateOnAnimation();
        }
    }

    public final void drawMovieFrame(Canvas canvas)
    {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale, scale);
        // The offsets are in view pixels, so they are divided by the scale to land at the same
        // spot in the scaled canvas. Save and restore keep the scale from leaking into later
        // drawing. Callers must ensure movie is not null.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }
}
