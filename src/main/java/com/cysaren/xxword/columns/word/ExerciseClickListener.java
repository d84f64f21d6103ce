/*
 * Handles clicks on the second word-exercise page, with the action code chosen at construction
 * selecting the behaviour. The codes cover going back to the first exercise, adding the word
 * through a network task, the prev and next buttons, replaying a clip stored in the view's tag,
 * and revealing a hint. The next button scores the chosen answer, saves a better score into the
 * current progress step and then routes by the button's text: to the next word, the next exercise
 * step or the finish page. State is read from and written to the WordExercise2 fragment, including
 * answerState, writeProgress, readProgress and currentProgress.
 */
package com.cysaren.xxword.columns.word;

import android.view.View;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.focus.AppHelper;

import java.io.IOException;

public final class ExerciseClickListener implements View.OnClickListener {
    public final WordExercise2 exercise;
    public final int action;

    @SuppressWarnings("SameParameterValue")
    public ExerciseClickListener(WordExercise2 currentFragment, int actionType) { action = actionType; exercise = currentFragment; }
    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                exercise.activity.playClickSound();
                exercise.activity.navController.navigate(R.id.id_wordexercise1);
                break;
            case 1:
                if (exercise.currentProgress.pageIndex > 0) {
                    // Only runs for a positive pageIndex; the value returned by addWord is kept in
                    // addWordTag.
                    NetworkTask task = new NetworkTask(exercise.activity);
                    exercise.addWordTag = task.addWord(String.valueOf(72), "0", String.valueOf(exercise.currentProgress.pageIndex), String.valueOf(exercise.unitInfo._id), String.valueOf(MainApp.cachedSettings.version));
                }
                break;
            case 2:
                if (view == exercise.prevButton) {
                    //切换到单词模式。
                    exercise.activity.playClickSound();
                    // StudyingIndex never goes below 0, but the word page is opened either way.
                    if (exercise.unitInfo.StudyingIndex > 0) {
                        exercise.unitInfo.StudyingIndex--;
                    }
                    exercise.activity.navController.navigate(R.id.id_wordmain);
                } else if (view == exercise.nextButton) {
                    if (exercise.answerState == -1) //还没选择。
                    {
                        exercise.activity.playClickSound();
                        Toast toast = Toast.makeText(exercise.activity, "请选择正确选项。", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        exercise.activity.playClickSound();
                        int answerIndex;
                        String answer = exercise.question.meaning;
                        // The correct option index is the text before the first "^" in meaning,
                        // e.g. "2^..." gives 2. A null meaning gives -1, which cannot match
                        // because answerState -1 is handled in the branch above.
                        int trueIndex = Integer.parseInt(answer != null ? answer.substring(0, answer.indexOf("^")) : "-1");
                        if (trueIndex == exercise.answerState)
                            answerIndex = 60;
                        else
                            answerIndex = 0;
                        //答对得60分，另加最多40分。
                        double order = (answerIndex + (exercise.writeProgress - exercise.readProgress) * 40.0 / exercise.writeProgress);
                        int progress = AppHelper.getRatingLevel(order);
                        // Step 0 stores into startPos/endPos, step 1 into lastPos/unitIndex;
                        // only a better result replaces the stored one and is reported. Stored
                        // scores are order * 10, e.g. 92.0 gives 920.
                        if (exercise.currentProgress.sortOrder == 0) {
                            if (progress > exercise.currentProgress.startPos) {
                                exercise.currentProgress.startPos = progress;
                                exercise.currentProgress.endPos = (int) Math.round(order * 10.0);
                                exercise.reportStudy();
                                exercise.updateScores();
                            }
                        } else if (exercise.currentProgress.sortOrder == 1) {
                            if (progress > exercise.currentProgress.lastPos) {
                                exercise.currentProgress.lastPos = progress;
                                exercise.currentProgress.unitIndex = (int) Math.round(order * 10.0);
                                exercise.reportStudy();
                                exercise.updateScores();
                            }
                        }
                        // The button's label, not any stored state, decides which of the three
                        // routes is taken; any other label does nothing after scoring.
                        if (exercise.nextButton.getText().equals("下一个")) {
                            //下一个单词。
                            exercise.unitInfo.StudyingIndex++;
                            exercise.activity.navController.navigate(R.id.id_wordmain);
                        } else if (exercise.nextButton.getText().equals("继续")) {
                            //转到下一步练习。
                            exercise.currentProgress.sortOrder++;
                            // entries needs an entry at the new sortOrder; bookId 1 or 2 picks the
                            // exercise page, other values stay put.
                            if (((app.model.ReadProgress) exercise.currentProgress.entries.get(exercise.currentProgress.sortOrder)).bookId == 1)
                                exercise.activity.navController.navigate(R.id.id_wordexercise1);
                            else if (((app.model.ReadProgress) exercise.currentProgress.entries.get(exercise.currentProgress.sortOrder)).bookId == 2)
                                exercise.activity.navController.navigate(R.id.id_wordexercise2);
                        } else if (exercise.nextButton.getText().equals("结束")) {
                            //切换到单词结束。
                            exercise.activity.navController.navigate(R.id.id_wordfinish);
                        }
                    }
                }
                break;
            case 3:
                // The tag holds a file path. A tap while the player is still playing is ignored
                // rather than restarting the clip.
                if (view.getTag() != null) {
                    String path = (String) view.getTag();
                    if (exercise.mp != null) {
                        if (!exercise.mp.isPlaying()) {
                            exercise.mp.reset();
                            try {
                                exercise.mp.setDataSource(path);
                                exercise.mp.prepare();
                                exercise.mp.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            default:
                // The hint is shown only while the label still reads the prompt, so later taps do
                // nothing. The same amount is added to both counters, which keeps their difference
                // but lowers the score ratio.
                if (exercise.tipsView.getText().equals("点击提示"))   //点击给出提示。（重置倒计时。）
                {
                    exercise.writeProgress++;
                    exercise.readProgress++;
                    String xWords = exercise.question.unitName == null ? "" : exercise.question.unitName;
                    // Shows the text after the first "^"; with no "^", indexOf returns -1 and the
                    // whole string is shown.
                    exercise.tipsView.setText(xWords.substring(xWords.indexOf("^") + 1));
                    exercise.countdownTimer.cancel();
                    // Cancel then start restarts the countdown from its full length.
                    exercise.countdownTimer.start();
                }
                break;
        }
    }
}
