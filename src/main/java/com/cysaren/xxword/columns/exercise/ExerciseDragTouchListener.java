/*
 * Handles touches for the drag-and-drop exercise run by exerType6. Mode 0 gives a button a pressed
 * and released look; on release it plays a click sound, runs exerType6.checkAnswers and posts a
 * DeferredAction to dragLayout. Any other mode moves text tokens between answerLayout and the
 * blanks in answerViews, using a floating copy held in draggedView, while itemSpacing and
 * cardScale hold the last raw touch X and Y. Tags link the views: a token's tag is its floating
 * copy, the copy's tag is the source token, and a filled blank's tag is the copy placed in it.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaren.xxword.R;

import app.deferred.DeferredAction;
import app.focus.AppHelper;

/**
 * 通用拖拽交互监听器。
 *
 * <p>mode 0 处理检查按钮，其余 mode 共享 exerType6 的拖拽状态机。
 */
public final class ExerciseDragTouchListener implements View.OnTouchListener {
    public final int mode;
    public final exerType6 exercise;

    public ExerciseDragTouchListener(exerType6 exercise, int mode) {
        this.mode = mode;
        this.exercise = exercise;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.mode;
        switch (i) {
            case 0:
                // Action codes are 0 for down, 1 for up and 3 for cancel, and cancel also runs the
                // check; returning false passes each event on to the view's own onTouchEvent.
                if (motionEvent.getAction() == 0) {
                    view.setBackgroundResource(R.drawable.gradual_primary_d);
                } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                    view.setBackgroundResource(R.drawable.gradual_primary);
                    this.exercise.activity.playClickSound();
                    exerType6 exercise = this.exercise;
                    exerType6.checkAnswers(exercise);
                    exercise.dragLayout.post(new DeferredAction(16, this));
                }
                return false;
            default:
                TextView textView;
                int action = motionEvent.getActionMasked();
                // On down, the source tokens are hit-tested first by screen bounds; the strict
                // comparisons make a touch exactly on an edge miss.
                if (action == 0) {
                    float rawX = motionEvent.getRawX();
                    float rawY = motionEvent.getRawY();
                    int[] location = new int[2];
                    int childCount = this.exercise.answerLayout.getChildCount();
                    textView = null;
                    for (int i2 = 0; i2 < childCount; i2++) {
                        TextView token = (TextView) this.exercise.answerLayout.getChildAt(i2);
                        token.getLocationOnScreen(location);
                        if (rawX > ((float) location[0]) && rawX < ((float) (location[0] + token.getWidth())) && rawY > ((float) location[1]) && rawY < ((float) (location[1] + token.getHeight()))) {
                            textView = token;
                            break;
                        }
                    }
                    if (textView != null) {
                        TextView hiddenText = (TextView) textView.getTag();
                        // An invisible token is already out being dragged or placed, so touching
                        // its slot starts nothing.
                        if (textView.getVisibility() != View.INVISIBLE) {
                            textView.setVisibility(View.INVISIBLE);
                            // Adding answerLayout's offset converts the token's position from
                            // answerLayout's coordinates into its parent's coordinates.
                            hiddenText.setX(textView.getX() + this.exercise.answerLayout.getX());
                            hiddenText.setY(textView.getY() + this.exercise.answerLayout.getY());
                            hiddenText.setVisibility(View.VISIBLE);
                            this.exercise.draggedView = hiddenText;
                            // The raw touch point is recorded so the first move is measured from
                            // here.
                            this.exercise.itemSpacing = motionEvent.getRawX();
                            this.exercise.cardScale = motionEvent.getRawY();
                        }
                    } else {
                        int count = this.exercise.answerViews.size();
                        for (int i2 = 0; i2 < count; i2++) {
                            TextView answerView = (TextView) this.exercise.answerViews.get(i2);
                            answerView.getLocationOnScreen(location);
                            if (rawX > ((float) location[0]) && rawX < ((float) (location[0] + answerView.getWidth())) && rawY > ((float) location[1]) && rawY < ((float) (location[1] + answerView.getHeight()))) {
                                textView = answerView;
                                break;
                            }
                        }
                        // Only a visible blank holding a copy can be picked up; an empty blank has
                        // a null tag and fails the instanceof check.
                        if (textView != null && (textView.getTag() instanceof TextView) && textView.getVisibility() != View.INVISIBLE) {
                            TextView draggedText = (TextView) textView.getTag();
                            TextView sourceText = (TextView) draggedText.getTag();
                            // The blank goes back to its placeholder and drops its link, and the
                            // copy is then lifted out over it; the source token stays hidden while
                            // it is dragged.
                            textView.setText("_____");
                            this.exercise.shrinkTextToFit(textView);
                            textView.setTag(null);
                            ViewGroup answerLayout = (ViewGroup) textView.getParent();
                            ViewGroup parentLayout = (ViewGroup) answerLayout.getParent();
                            // The two parent offsets carry the blank's position into the
                            // coordinate space the copy moves in.
                            draggedText.setX(parentLayout.getX() + answerLayout.getX() + textView.getX());
                            draggedText.setY(parentLayout.getY() + answerLayout.getY() + textView.getY());
                            draggedText.setVisibility(View.VISIBLE);
                            sourceText.setVisibility(View.INVISIBLE);
                            this.exercise.draggedView = draggedText;
                            this.exercise.itemSpacing = motionEvent.getRawX();
                            this.exercise.cardScale = motionEvent.getRawY();
                        }
                    }
                    // Down is consumed even on empty space, so this listener keeps receiving the
                    // move and up events of the gesture.
                    return true;
                } else if (action != 1) {
                    if (action != 2) {
                        // Cancel returns the dragged item to its source token and hides the copy,
                        // leaving any blank it came from empty.
                        if (action == 3 && this.exercise.draggedView != null) {
                            ((TextView) this.exercise.draggedView.getTag()).setVisibility(View.VISIBLE);
                            this.exercise.draggedView.setVisibility(View.INVISIBLE);
                            this.exercise.draggedView = null;
                            return true;
                        }
                    } else if (this.exercise.draggedView != null) {
                        // The delta is last minus current, so subtracting it moves the copy by the
                        // finger's travel; e.g. copy X 100, last raw X 300 and current 320 give
                        // delta -20 and target 120.
                        float deltaX = this.exercise.itemSpacing - motionEvent.getRawX();
                        float deltaY = this.exercise.cardScale - motionEvent.getRawY();
                        float targetY = this.exercise.draggedView.getY() - deltaY;
                        float targetX = this.exercise.draggedView.getX() - deltaX;
                        // Y is clamped between 0 and screenWidth minus the copy's height, and X
                        // between 0 and starCount minus its width, so the copy stays wholly inside
                        // those limits.
                        if (targetY < 0.0f) {
                            targetY = 0.0f;
                        } else if (targetY > ((float) this.exercise.screenWidth) - this.exercise.draggedView.getHeight()) {
                            targetY = ((float) this.exercise.screenWidth) - this.exercise.draggedView.getHeight();
                        }
                        if (targetX < 0.0f) {
                            targetX = 0.0f;
                        } else if (targetX > ((float) this.exercise.starCount) - this.exercise.draggedView.getWidth()) {
                            targetX = ((float) this.exercise.starCount) - this.exercise.draggedView.getWidth();
                        }
                        this.exercise.draggedView.setX(targetX);
                        this.exercise.draggedView.setY(targetY);
                        // The new point is stored so the next move applies only its own increment.
                        this.exercise.itemSpacing = motionEvent.getRawX();
                        this.exercise.cardScale = motionEvent.getRawY();
                        return true;
                    }
                } else if (this.exercise.draggedView != null) {
                    // On up, the copy's visible screen rect is compared with the rect of each
                    // blank.
                    Rect draggedRect = new Rect();
                    this.exercise.draggedView.getGlobalVisibleRect(draggedRect);
                    double draggedArea = draggedRect.width() * draggedRect.height();
                    int target = this.exercise.answerViews.size();
                    double overlapThreshold = 1.0;
                    double bestOverlap = 0.0;
                    double selectedArea = 0.0;
                    int selectedIndex = 0;
                    for (int i2 = 0; i2 < target; i2++) {
                        TextView view2 = (TextView) this.exercise.answerViews.get(i2);
                        Rect targetRect = new Rect();
                        view2.getGlobalVisibleRect(targetRect);
                        double overlap = AppHelper.intersectionArea(draggedRect, targetRect);
                        // Strict greater-than keeps the first of equal overlaps; with no overlap
                        // at all, bestOverlap stays 0 and fails the test below.
                        if (overlap > bestOverlap) {
                            bestOverlap = overlap;
                            selectedArea = targetRect.width() * targetRect.height();
                            selectedIndex = i2;
                        }
                    }
                    TextView textView2 = null;
                    // A drop counts when the overlap exceeds 1 and is more than half the copy's
                    // area or half the blank's; e.g. with a 100x40 copy (4000) and a 120x40 blank
                    // (4800), an overlap of 2100 passes because it is over 2000, while 1900 fails
                    // both.
                    if (bestOverlap > overlapThreshold && (bestOverlap > draggedArea * 0.5d || bestOverlap > selectedArea * 0.5d)) {
                        textView2 = (TextView) this.exercise.answerViews.get(selectedIndex);
                    }
                    if (textView2 != null) {
                        // attemptCount rises on every accepted drop, including a drop that
                        // replaces a filled blank.
                        this.exercise.attemptCount++;
                        // A blank that already held a copy sends that copy's source token back
                        // into view and hides that copy before taking the new one.
                        if (textView2.getTag() != null) {
                            TextView textView4 = (TextView) textView2.getTag();
                            ((TextView) textView4.getTag()).setVisibility(View.VISIBLE);
                            textView4.setVisibility(View.INVISIBLE);
                        }
                        // The blank now shows the text and links to the copy; the copy and its
                        // source are both hidden, so the text shows only in the blank.
                        textView2.setTag(this.exercise.draggedView);
                        textView2.setText(this.exercise.draggedView.getText().toString());
                        this.exercise.shrinkTextToFit(textView2);
                        ((TextView) this.exercise.draggedView.getTag()).setVisibility(View.INVISIBLE);
                        this.exercise.draggedView.setVisibility(View.INVISIBLE);
                        this.exercise.draggedView = null;
                        this.exercise.questionLayout.postInvalidate();
                        return true;
                    } else {
                        ((TextView) this.exercise.draggedView.getTag()).setVisibility(View.VISIBLE);
                        this.exercise.draggedView.setVisibility(View.INVISIBLE);
                        this.exercise.draggedView = null;
                        return true;
                    }
                }
                // Move and up events with nothing dragged, and any other action, are not consumed.
                return false;
        }
    }


}
