/*
 * Runs the drag-and-drop word exercise on an exerType5 screen, with mode choosing the role. In
 * mode 0 it acts as a pressed-look check button: on release it checks the answers and queues a
 * deferred action. In any other mode it drives a drag. ACTION_DOWN finds the touched answer chip,
 * or a filled blank, and shows that chip's floating copy (its tag) in the same spot. ACTION_MOVE
 * moves the copy with the finger inside set bounds, and ACTION_UP drops it into the blank it
 * overlaps most or sends it back. The exercise's tvTitle and its last raw touch point
 * (scoreWeight, dragRatio) carry the drag between events, so MOVE and UP do nothing unless a DOWN
 * has set tvTitle.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;

import app.deferred.DeferredAction;
import app.focus.AppHelper;

/**
 * Tag links the views: an answer chip's tag is its floating copy, the copy's tag is the chip, and
 * a filled blank's tag is the copy now placed in it.
 */
public final class DragTouchListener implements View.OnTouchListener{
    public final exerType5 exercise;
    public final int mode;

    public DragTouchListener(exerType5 exercise, int mode) {
        this.exercise = exercise;
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                // Press and release only swap the gradient background; the answers are checked on
                // release or cancel.
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                    v.setBackgroundResource(R.drawable.gradual_primary_d);
                else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL)
                {
                    v.setBackgroundResource(R.drawable.gradual_primary);
                    exercise.activity.playClickSound();
                    exerType5.checkAnswers(exercise);
                    // Posting to dragArea runs the deferred action after this touch event has
                    // finished.
                    exercise.dragArea.post(new DeferredAction(14, this));
                }
                // Returns false so the view's own touch handling still sees each event.
                return false;
            default:
                // The masked action drops any pointer index, so the cases below compare against
                // plain action codes.
                final int action = event.getActionMasked();
                float cX;
                float cY;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        cX = event.getRawX();
                        cY = event.getRawY();

                        TextView dragView = null;

                        // One buffer is reused for each getLocationOnScreen call in both hit-test
                        // loops.
                        int imageLocation[] = new int[2];
                        int childCount=exercise.answerWrap.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView currentImageView = (TextView) exercise.answerWrap.getChildAt(i);
                            currentImageView.getLocationOnScreen(imageLocation);
                            float x = imageLocation[0];
                            float y = imageLocation[1];
                            float w = currentImageView.getWidth() + x;
                            float h = currentImageView.getHeight() + y;
                            // The bounds are strict, so a touch exactly on an edge misses: a chip
                            // at screen x 100 with width 80 takes raw x only in (100, 180).
                            if (cX > x && cX < w && cY > y && cY < h) {
                                dragView = currentImageView;
                                break;
                            }
                        }

                        if (dragView != null) {
                            TextView tv = (TextView) dragView.getTag();
                            // A chip that is already invisible has been placed in a blank and
                            // cannot be dragged from here.
                            if (dragView.getVisibility()!=View.INVISIBLE) {
                                dragView.setVisibility(View.INVISIBLE);

                                // Adding answerWrap's offset to the chip's offset inside it puts
                                // the copy over the chip, in the coordinates of answerWrap's
                                // parent.
                                float offsetX = exercise.answerWrap.getX();
                                tv.setX(offsetX+dragView.getX());
                                float offsetY = exercise.answerWrap.getY();
                                tv.setY(offsetY+dragView.getY());
                                tv.setVisibility(View.VISIBLE);

                                exercise.tvTitle = tv;

                                // The start point is stored so the first MOVE can work out how far
                                // the finger has travelled.
                                exercise.scoreWeight = event.getRawX();
                                exercise.dragRatio = event.getRawY();
                            }
                        } else {
                            // No chip was hit, so look for a filled blank to drag its word back
                            // out.
                            for (int i = 0, n = exercise.blanks.size(); i < n; i++) {
                                TextView currentImageView = (TextView) exercise.blanks.get(i);
                                currentImageView.getLocationOnScreen(imageLocation);
                                float x = imageLocation[0];
                                float y = imageLocation[1];
                                float w = currentImageView.getWidth() + x;
                                float h = currentImageView.getHeight() + y;
                                if (cX > x && cX < w && cY > y && cY < h) {
                                    dragView = currentImageView;
                                    break;
                                }
                            }

                            // Only a blank whose tag is a TextView holds a placed word; empty
                            // blanks have a null tag.
                            if (dragView != null&&dragView.getTag() instanceof TextView) {
                                if(dragView.getVisibility()!=View.INVISIBLE) {
                                    TextView tv = (TextView) dragView.getTag();
                                    TextView tvBlank = (TextView) tv.getTag();

                                    // The blank goes back to its placeholder and loses its tag,
                                    // which frees it before the drag starts.
                                    dragView.setText("_____");
                                    dragView.setTag(null);

                                    // The blank sits two levels down, so its grandparent's offset
                                    // plus the blank's offset, nudged by the dp4 and dp6
                                    // dimensions, places the copy over it.
                                    ViewGroup blankRoot = (ViewGroup) dragView.getParent().getParent();
                                    float offsetX = blankRoot.getX();
                                    tv.setX(offsetX + dragView.getX()
                                            + exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                                    float offsetY = blankRoot.getY();
                                    tv.setY(offsetY + dragView.getY()
                                            + exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp6));
                                    tv.setVisibility(View.VISIBLE);

                                    // The original chip stays hidden while its word is being
                                    // dragged.
                                    tvBlank.setVisibility(View.INVISIBLE);

                                    exercise.tvTitle = tv;
                                    exercise.scoreWeight = event.getRawX();
                                    exercise.dragRatio = event.getRawY();
                                }
                            }
                        }

                        // Every DOWN returns true, even with no hit, so this listener goes on to
                        // receive the rest of the gesture.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        if (exercise.tvTitle != null) {
                            // Each bias is the last point minus the current one, so subtracting it
                            // moves the copy by the finger's travel: last raw X 300 and now 320
                            // give bias -20, and X 50 becomes 70.
                            float biasX = exercise.scoreWeight - event.getRawX();
                            float biasY = exercise.dragRatio - event.getRawY();
                            float deltaY = exercise.tvTitle.getY() - biasY;
                            float deltaX = exercise.tvTitle.getX() - biasX;

                            // The copy is clamped so it stays fully inside unusedCount by
                            // unusedIndex: with unusedCount 1000 and width 120, a deltaX of 950
                            // becomes 880.
                            if (deltaY < 0)
                                deltaY = 0;
                            else if (deltaY > exercise.unusedIndex - exercise.tvTitle.getHeight())
                                deltaY = exercise.unusedIndex - exercise.tvTitle.getHeight();
                            if (deltaX < 0)
                                deltaX = 0;
                            else if (deltaX > exercise.unusedCount - exercise.tvTitle.getWidth())
                                deltaX = exercise.unusedCount - exercise.tvTitle.getWidth();

                            exercise.tvTitle.setX(deltaX);
                            exercise.tvTitle.setY(deltaY);

                            // Saving the current point makes each MOVE apply only the travel since
                            // the previous event.
                            exercise.scoreWeight = event.getRawX();
                            exercise.dragRatio = event.getRawY();
                            return true;
                        }
                        // With no drag in progress the event falls through to return false.
                        break;

                    case MotionEvent.ACTION_UP:
                        if (exercise.tvTitle != null) {

                            // The dragged copy's on-screen rectangle is compared with each blank's
                            // rectangle.
                            Rect destArea = new Rect();
                            exercise.tvTitle.getGlobalVisibleRect(destArea);
                            double maxV = 0;
                            double maxBlankV = 0;
                            int maxI = -1;

                            // Pick the blank that overlaps the dragged word the most
                            double selfS = destArea.width() * destArea.height();
                            // Because the test is strict, when two blanks tie on overlap the
                            // earlier one is kept; maxI stays -1 if none overlaps.
                            for (int i = 0, n = exercise.blanks.size(); i < n; i++) {
                                dragView = (TextView) exercise.blanks.get(i);
                                Rect currentArea = new Rect();
                                dragView.getGlobalVisibleRect(currentArea);
                                double blankS = currentArea.width() * currentArea.height();
                                double overlap = AppHelper.intersectionArea(destArea, currentArea);
                                if (overlap > maxV) {
                                    maxV = overlap;
                                    maxBlankV = blankS;
                                    maxI = i;
                                }
                            }
                            // A drop needs more than 1 pixel of overlap covering over half of
                            // either the copy or the blank. A 100x40 copy (4000) over a 200x40
                            // blank (8000) with overlap 2500 passes on the copy's half (2000)
                            // alone.
                            if (maxV > 1 && ((maxV > selfS * 0.5) || (maxV > maxBlankV * 0.5))) {
                                dragView = (TextView) exercise.blanks.get(maxI);
                            } else {
                                dragView = null;
                            }

                            if (dragView != null) {
                                // attemptCount goes up once for each accepted drop.
                                exercise.attemptCount++;
                                // If the blank already held a word, that word's chip comes back to
                                // the answer area and its copy is hidden.
                                if (dragView.getTag() != null) {
                                    TextView ttv = (TextView) dragView.getTag();
                                    TextView tttv = (TextView) ttv.getTag();
                                    tttv.setVisibility(View.VISIBLE);
                                    ttv.setVisibility(View.INVISIBLE);
                                }

                                // Tagging the blank with the copy lets a later DOWN drag this word
                                // back out.
                                dragView.setTag(exercise.tvTitle);
                                dragView.setText(exercise.tvTitle.getText().toString());

                                // Both the chip and the copy are hidden, because the blank's own
                                // text now shows the word.
                                TextView tvo = (TextView) exercise.tvTitle.getTag();
                                tvo.setVisibility(View.INVISIBLE);
                                exercise.tvTitle.setVisibility(View.INVISIBLE);
                                exercise.tvTitle = null;
                                exercise.questionsLayout.postInvalidate();

                                exercise.dragArea.post(new DeferredAction(15, this));

                                // The cast needs each blank's parent to be a LinearLayout.
                                exerType5.shrinkTextToFit((LinearLayout) dragView.getParent());

                            } else {
                                // With no blank accepted, the chip reappears in the answer area
                                // and the copy is hidden.
                                TextView tvo = (TextView) exercise.tvTitle.getTag();
                                tvo.setVisibility(View.VISIBLE);
                                exercise.tvTitle.setVisibility(View.INVISIBLE);
                                exercise.tvTitle = null;
                            }
                            return true;
                        }
                        break;

                    // A cancelled drag is undone in the same way as a drop that misses.
                    case MotionEvent.ACTION_CANCEL:
                        if (exercise.tvTitle != null) {
                            TextView tvo = (TextView) exercise.tvTitle.getTag();
                            tvo.setVisibility(View.VISIBLE);
                            exercise.tvTitle.setVisibility(View.INVISIBLE);
                            exercise.tvTitle = null;
                            return true;
                        }
                        break;

                    default:
                        break;

                }
        }
        // Mode 0 and every event not handled above report the touch as unconsumed.
        return false;
    }
}
