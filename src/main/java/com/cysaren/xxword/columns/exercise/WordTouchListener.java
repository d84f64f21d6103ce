/*
 * Handles touches on an exerType3 page where word views are dragged into blank slots of a
 * sentence. Case 0 gives press feedback on a button, plays the current exercise's audio, checks
 * the answer and posts a deferred action. Any other case runs a drag: ACTION_DOWN lifts a word
 * from answerView or from a filled slot in questionView and shows a floating copy, ACTION_MOVE
 * keeps it within bounds, and ACTION_UP drops it into the slot it overlaps most or sends it back.
 * The controller holds the drag state: titleView is the floating view being dragged, score and
 * progress keep the last raw touch point, and attempts counts accepted drops. View tags link the
 * pieces: a word's tag is its floating view, a floating view's tag is its word, and a filled
 * slot's tag is the floating view placed in it.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;

import java.io.IOException;

import app.deferred.DeferredAction;
import app.focus.AppHelper;
import app.util.MiscHelper;

public final class WordTouchListener implements View.OnTouchListener {
    public final exerType3 controller;
    /**
     * 0 selects the button handler; any other value selects the drag handler.
     */
    public final int caseId;

    public WordTouchListener(exerType3 controller, int caseId) {
        this.caseId = caseId;
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.caseId) {
            case 0:     // Press feedback and exercise audio playback
            {
                // The pressed drawable shows on down; up and cancel both restore it, and both also
                // play the audio and check the answer.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_primary_d);
                } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    v.setBackgroundResource(R.drawable.gradual_primary);
                    exerType3 controller = this.controller;

                    String audioFileName = controller.currentExercise.phonetic;

                    // The phonetic field is used as an audio file name; a null name or one of
                    // three characters or fewer plays only the click sound.
                    if (audioFileName != null && audioFileName.length() > 3) {
                        MediaPlayer mediaPlayer = controller.player;

                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                // Any audio already playing is stopped so that the new tap plays
                                // from the start.
                                mediaPlayer.stop(); // 停止播放已经在播放的音频
                            }
                            mediaPlayer.reset();        // 重置 MediaPlayer
                            try {
                                // With bookId 7 and the name "a01.mp3", the path is filesPath +
                                // "/book7/audio/a01.mp3".
                                mediaPlayer.setDataSource(MainApp.filesPath + "/book"
                                        + MainApp.cachedSettings.bookId + "/audio/" + audioFileName);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        controller.activity.playClickSound();
                    }

                    // The deferred action is posted to dragLayout, so it runs on the UI thread
                    // after this touch event has been handled.
                    exerType3.checkAnswer(controller);
                    controller.dragLayout.post(new DeferredAction(12, this));
                }

                // Returning false leaves the event unconsumed, so the view's own handling, such as
                // clicks, still runs.
                return false;
            }

            default:    // Used for drag touch
            {
                 // The masked action drops the pointer index bits, so the cases below match
                 // single-pointer actions.
                 int inputAction = event.getActionMasked();
                 exerType3 controller = this.controller;
                 switch (inputAction)
                 {
                     case MotionEvent.ACTION_DOWN:
                     {
                         // Raw screen coordinates are compared with each child's
                         // getLocationOnScreen bounds; the comparisons are strict, so a touch
                         // exactly on an edge misses.
                         float touchXPos = event.getRawX();
                         float touchYPos = event.getRawY();
                         /** 开始拖动 **/
                         TextView findedWord = null;
                         int location[] = new int[2];
                         int selCnt = controller.answerView.getChildCount();
                         for (int seli = 0; seli < selCnt; seli++) {
                             TextView chW = (TextView)controller.answerView.getChildAt(seli);
                             chW.getLocationOnScreen(location);
                             float left = location[0];
                             float top = location[1];
                             float right = left + chW.getWidth();
                             float bottom = top + chW.getHeight();

                             if (touchXPos > left && touchXPos < right && touchYPos > top && touchYPos < bottom)
                             {
                                 findedWord = chW;
                                 break;
                             }
                         }
                         if (findedWord != null)
                         {
                             TextView hinView = (TextView)findedWord.getTag();
                             // A word that is already invisible (placed or being dragged) cannot
                             // be lifted again.
                             if (findedWord.getVisibility() != View.INVISIBLE) {
                                 findedWord.setVisibility(View.INVISIBLE);
                                 float Xa = controller.answerView.getX();
                                 // Word coordinates are relative to answerView, while the floating
                                 // view sits in the parent, so answerView's position is added to
                                 // put the copy exactly over the word.
                                 hinView.setX(findedWord.getX() + Xa);
                                 float Ya = controller.answerView.getY();
                                 hinView.setY(findedWord.getY() + Ya);
                                 hinView.setVisibility(View.VISIBLE);
                                 controller.titleView = hinView;
                                 // The raw touch point is stored so that ACTION_MOVE can move the
                                 // view by the finger's change in position.
                                 controller.score = event.getRawX();
                                 controller.progress = event.getRawY();
                             }
                         } else {
                             // No word was hit, so the code looks for a slot in questionView; a
                             // slot whose tag is a TextView holds a placed word.
                             selCnt = controller.questionView.getChildCount();
                             TextView hinView = null;
                             for (int seli = 0; seli < selCnt; seli++) {
                                 TextView chW = (TextView)controller.questionView.getChildAt(seli);
                                 chW.getLocationOnScreen(location);
                                 float left = location[0];
                                 float top = location[1];
                                 float right = left + chW.getWidth();
                                 float bottom = top + chW.getHeight();
                                 if (touchXPos > left && touchXPos < right && touchYPos > top && touchYPos < bottom)
                                 {
                                     hinView = chW;
                                     break;
                                 }
                             }
                             if (hinView != null && hinView.getTag() instanceof TextView && hinView.getVisibility() != View.INVISIBLE) {
                                 TextView currentWord = (TextView)hinView.getTag();
                                 TextView indicator = (TextView)currentWord.getTag();

                                 String viewText = hinView.getText().toString();
                                 String punctChar = viewText.substring(viewText.length() - 1);
                                 // The slot goes back to "_____" but keeps any trailing sentence
                                 // punctuation: "apple." becomes "_____." and "apple" becomes
                                 // "_____".
                                 if (punctChar.equals(".") || punctChar.equals("?") || punctChar.equals("!") || punctChar.equals(",") ||
                                     punctChar.equals("。") || punctChar.equals("？") || punctChar.equals("！") || punctChar.equals("，"))
                                    punctChar = "_____" + punctChar;
                                 else
                                    punctChar = "_____";
                                 hinView.setText(punctChar);
                                 // A null tag marks the slot as empty again.
                                 hinView.setTag(null);

                                 float Xa = controller.questionView.getX();
                                 currentWord.setX(hinView.getX() + Xa);
                                 float Ya = controller.questionView.getY();
                                 currentWord.setY(hinView.getY() + Ya);
                                 currentWord.setVisibility(View.VISIBLE);
                                 // The word stays hidden in answerView while its floating copy is
                                 // lifted.
                                 indicator.setVisibility(View.INVISIBLE);
                                 controller.titleView = currentWord;
                                 controller.score = event.getRawX();
                                 controller.progress = event.getRawY();
                             }
                         }
                         return true;
                     }
                     case MotionEvent.ACTION_MOVE:
                     {
                         if (controller.titleView != null)
                         {// 拖动view
                             float curX = event.getRawX();
                             float curY = event.getRawY();
                             // The last point minus the current point is subtracted from the view
                             // position: last x 100, current x 130 and view x 40 give a difference
                             // of -30, so the new x is 70.
                             float rawDiffX = controller.score - curX;
                             float rawDiffY = controller.progress - curY;
                             float decY = controller.titleView.getY() - rawDiffY;
                             float decX = controller.titleView.getX() - rawDiffX;

                             // 限制父容器的四边边界
                             if (decY < 0)
                                 decY = 0.0f;
                             else if (decY > controller.answered - controller.titleView.getHeight())
                                 decY = (float) (controller.answered - controller.titleView.getHeight());
                             if (decX < 0)
                                 decX = 0.0f;
                             else if (decX > controller.exerciseId - controller.titleView.getWidth())
                                 decX = (float)(controller.exerciseId - controller.titleView.getWidth());

                             controller.titleView.setX(decX);
                             controller.titleView.setY(decY);

                             controller.score = event.getRawX();
                             controller.progress = event.getRawY();
                             return true;
                         }
                     }
                     // With no drag under way, moves fall through to return false.
                     break;
                     case MotionEvent.ACTION_CANCEL:
                     // On cancel the word reappears in answerView and the floating copy is hidden
                     // without being placed anywhere.
                     if (controller.titleView != null)
                     {
                         TextView hinView = (TextView)controller.titleView.getTag();
                         hinView.setVisibility(View.VISIBLE);
                         controller.titleView.setVisibility(View.INVISIBLE);
                         controller.titleView = null;
                         return true;
                     }
                     break;
                     case MotionEvent.ACTION_UP:
                     if (controller.titleView != null)
                     {
                         // The target is the slot whose visible rect overlaps the floating view
                         // most; on a tie the earlier slot wins.
                         Rect a = new Rect();
                         controller.titleView.getGlobalVisibleRect(a);
                         double a1 = a.width() * a.height();
                         TextView hinView = null;
                         int selCnt = controller.questionView.getChildCount();
                         double maxArea = 0.0;
                         double maxA1 = 0.0;
                         int maxIndex = 0;

                         for (int seli = 0; seli < selCnt; seli++)
                         {
                             TextView chW = (TextView)controller.questionView.getChildAt(seli);
                             Rect b = new Rect();
                             chW.getGlobalVisibleRect(b);
                             double area = AppHelper.intersectionArea(a, b);
                             if (area > maxArea)
                             {
                                 maxArea = area;
                                 maxIndex = seli;
                                 double b1 = b.height() * b.width();
                                 maxA1 = b1;
                             }
                         }
                         // A drop needs more than 1 pixel of overlap and more than half of either
                         // the floating view's area or the slot's area: a 200x80 view (16000) over
                         // a 300x80 slot (24000) with 9000 overlap passes because 9000 > 8000.
                         if ((maxArea > 1) && (maxArea > a1 * 0.50 || maxArea > maxA1 * 0.50)) {
                             hinView = (TextView)controller.questionView.getChildAt(maxIndex);
                         }

                         if (hinView != null)
                         {
                             // Every accepted drop counts as an attempt, even into the slot the
                             // word came from.
                             controller.attempts++;
                             // If the slot already held a word, that word reappears in answerView
                             // and its floating view is hidden, so it goes back to the pool.
                             if (hinView.getTag() != null) {
                                 TextView cc = (TextView)hinView.getTag();
                                 TextView head = (TextView)cc.getTag();
                                 head.setVisibility(View.VISIBLE);
                                 cc.setVisibility(View.INVISIBLE);
                             }

                             // The slot's tag now points to the floating view, which lets a later
                             // ACTION_DOWN on the slot lift the word back out.
                             hinView.setTag(controller.titleView);
                             String viewText = hinView.getText().toString();
                             String currentText = controller.titleView.getText().toString();
                             String punctChar = viewText.substring(viewText.length() - 1);

                             if (punctChar.equals(".") || punctChar.equals("?") || punctChar.equals("!") || punctChar.equals(",") ||
                                     punctChar.equals("。") || punctChar.equals("？") || punctChar.equals("！") || punctChar.equals("，")) {
                                 // Trailing punctuation in the slot is joined onto the word with
                                 // concatPair, so "word" dropped on "_____." keeps the ".".
                                 currentText = MiscHelper.concatPair(currentText, punctChar);
                             }
                             hinView.setText(currentText);
                             TextView indicator = (TextView)controller.titleView.getTag();
                             indicator.setVisibility(View.INVISIBLE);
                             controller.titleView.setVisibility(View.INVISIBLE);
                             controller.titleView = null;
                             // The slot's new text is redrawn, and deferred action 13 is posted to
                             // run after this event.
                             controller.questionView.postInvalidate();
                             controller.dragLayout.post(new DeferredAction(13, this));
                         } else {
                             // A drop with no target sends the word back: it is shown again in
                             // answerView and the floating copy is hidden.
                             TextView indicator = (TextView)controller.titleView.getTag();
                             indicator.setVisibility(View.VISIBLE);
                             controller.titleView.setVisibility(View.INVISIBLE);
                             controller.titleView = null;
                         }
                         return true;
                     }
                     break;
                 }
                 break;
            }
        }
        // Actions not handled above, or moves, cancels and ups with no drag under way, leave the
        // event unconsumed.
        return false;
    }
}
