/*
 * Turns touch gestures into app actions for two uses, chosen by mode. With mode 0 the target is a
 * trackFragment: a single tap is mapped onto the current page bitmap, matched against that page's
 * sentence rows, and, depending on the fragment's playMode, highlights rows and opens a
 * ReadingDialog. Every other gesture is ignored in mode 0. With any other mode the target is a
 * ZoomImageView: double taps toggle zoom and all other gestures fall back to default handling. The
 * target is cast by mode, so the mode given to the constructor must match the target's type.
 */
package com.cysaren.xxword.columns.diandu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.ZoomAnimator;
import com.cysaren.xxword.utilitis.ZoomImageView;

public final class PageGestureListener extends GestureDetector.SimpleOnGestureListener{
    /**
     * 0 for page taps on a trackFragment target; any other value for zooming a ZoomImageView
     * target.
     */
    public final int mode;
    public final Object target;

    public PageGestureListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        switch (mode) {
            case 0: {
                float x = e.getX();
                float y = e.getY();
                trackFragment fragment = (trackFragment) target;
                int currentItem = fragment.viewPager.getCurrentItem();
                // Each row is an Object[]; indices 9–10 hold its x bounds and 11–12 its y bounds,
                // in bitmap pixels.
                Object[] sentences = MainApp.cachedSettings.lastUnit.m_pagelist.get(currentItem).rows;
                ImageView view = (ImageView) fragment.pageViews.get(currentItem);
                // The page view must hold a BitmapDrawable, or this cast fails.
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                // map the tap from view to bitmap coordinates
                float bitmapX = x * bitmap.getWidth() / view.getWidth();
                // Scales by the bitmap-to-view ratio, e.g. a 1080-pixel-wide bitmap in a 540-pixel
                // view turns a tap at x=100 into bitmapX=200.
                float bitmapY = y * bitmap.getHeight() / view.getHeight();
                int index = -1;
                boolean found = false;
                if (sentences != null) {
                    for (index = 0; index < sentences.length; index++) {
                        Object[] sentence = (Object[]) sentences[index];
                        // The bounds are widened by one pixel on each side; with [9]=10 and
                        // [10]=50 any x strictly between 9 and 51 hits. The first matching row
                        // wins, and the break keeps its position in index.
                        if (bitmapX > (Integer) sentence[9] - 1 && bitmapX < (Integer) sentence[10] + 1
                                && bitmapY > (Integer) sentence[11] - 1
                                && bitmapY < (Integer) sentence[12] + 1) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    // playMode 0 reads one row. Mode 1 picks the start of a range and moves to 2.
                    // Mode 2 picks the end, moves to 3 and reads the whole range. Mode 10 opens
                    // one row for recording. Any other value resets the mode buttons.
                    int clickState = fragment.playMode;
                    if (clickState == 0) {
                        fragment.highlightIndex = index;
                        fragment.rangeEnd = index;
                        fragment.drawHighlights(1);
                        // Opens a single-row dialog without the recording card, so its audio
                        // starts at once.
                        new ReadingDialog(fragment.activity, sentences, index, index, false, false, false,
                                fragment.originalSound, fragment.showTextMode, fragment.speed,
                                new TrackActionCallback(this, 0)).showDialog();
                    } else if (clickState == 1) {
                        fragment.activity.playClickSound();
                        fragment.playMode = 2;
                        fragment.highlightIndex = index;
                        fragment.drawHighlights(2);
                    } else if (clickState == 2) {
                        fragment.activity.playClickSound();
                        fragment.playMode = 3;
                        fragment.rangeEnd = index;
                        fragment.drawHighlights(3);
                        // The start may come after the end if the second tap was on an earlier
                        // row; ReadingDialog orders the two bounds itself.
                        new ReadingDialog(fragment.activity, sentences, fragment.highlightIndex,
                                fragment.rangeEnd, true, false, false, fragment.originalSound,
                                fragment.showTextMode, fragment.speed,
                                new TrackActionCallback(this, 1)).showDialog();
                    } else if (clickState == 10) {
                        fragment.activity.playClickSound();
                        // Row index 14 decides whether the recording of this row is scored
                        // (greater than 0).
                        int scoreFlag = (Integer) ((Object[]) sentences[index])[14];
                        fragment.highlightIndex = index;
                        fragment.rangeEnd = index;
                        fragment.drawHighlights(1);
                        // forceStream is true here, so the dialog shows the recording card instead
                        // of playing.
                        new ReadingDialog(fragment.activity, sentences, index, index, false, true, scoreFlag > 0,
                                fragment.originalSound, fragment.showTextMode, fragment.speed,
                                new TrackActionCallback(this, 2)).showDialog();
                    } else {
                        trackFragment.updateModeButtons(fragment, 0);
                    }
                }
                // Returns false even after a hit.
                return false;
            }
            default: {
                return super.onSingleTapUp(e);
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
        switch (mode) {
            case 0: {
                break;
            }
            default: {
                super.onShowPress(e);
                break;
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        switch (mode) {
            case 0: {
                return false;
            }
            default: {
                return super.onSingleTapConfirmed(e);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        switch (mode) {
            case 0: {
                return false;
            }
            default: {
                return super.onDown(e);
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        switch (mode) {
            case 0: {
                return false;
            }
            default: {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        switch (mode) {
            case 0: {
                break;
            }
            default: {
                super.onLongPress(e);
                break;
            }
        }
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        switch (mode) {
            case 0: {
                return false;
            }
            default: {
                ZoomImageView image = (ZoomImageView) target;
                // While an animation runs, further double taps are ignored. Otherwise the image
                // zooms to maxScale around the tap point, or back to minScale once already at or
                // above maxScale.
                if (!image.animating) {
                    if (image.getScale() < image.maxScale) {
                        image.postDelayed(new ZoomAnimator(image,  image.maxScale, e.getX(), e.getY()), 16);
                    } else {
                        image.postDelayed(new ZoomAnimator(image,  image.minScale, e.getX(), e.getY()), 16);
                    }
                    // Set right after posting the animator, so a double tap arriving within the 16
                    // ms delay cannot post a second one.
                    image.animating = true;
                }
                // Returns true in zoom mode whether or not an animation was started, so the double
                // tap is always consumed.
                return true;
            }
        }
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        switch (mode) {
            case 0: {
                return false;
            }
            default: {
                return super.onDoubleTapEvent(e);
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        switch (mode) {
            case 0: {
                return false;
            }
            default: {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }
    }

    private final void onPressEvent(MotionEvent event) {}

    private final void onReleaseEvent(MotionEvent event) {}
}
