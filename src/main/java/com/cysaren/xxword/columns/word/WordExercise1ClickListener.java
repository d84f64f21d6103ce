/*
 * Click handler for the multiple-choice word exercise screen, where caseIndex picks the action. 0
 * opens the writing screen, 1 sends a word request, 2 handles the previous and next buttons, and
 * any other value shows a hint. The next button grades the chosen option and saves a better score
 * into the current ReadingState. It then moves on according to the button's label. All state is
 * read from and written to the WordExercise1 passed in, so one listener instance is made per role.
 */
package com.cysaren.xxword.columns.word;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.NetworkTask;

public final class WordExercise1ClickListener implements View.OnClickListener {

    private final int caseIndex;
    private final WordExercise1 exercise;

    public WordExercise1ClickListener(WordExercise1 exercise, int caseIndex) {
        this.caseIndex = caseIndex;
        this.exercise = exercise;
    }

    @Override
    public final void onClick(View view) {
        WordExercise1 apply = exercise;
        int i = 0;
        switch (caseIndex) {
            case 0:
                apply.activity.playClickSound();
                apply.activity.navController.navigate(R.id.id_wordwrite);
                break;
            case 1:
                // The request goes out only for a positive pageIndex, and its result is kept in
                // requestTag.
                if (apply.currentWord.pageIndex > 0) {
                    apply.requestTag = new NetworkTask(apply.activity)
                            .addWord("72", "0",
                                    String.valueOf(apply.currentWord.pageIndex),
                                    String.valueOf(apply.unitInfo._id),
                                    String.valueOf(MainApp.cachedSettings.bookId));
                }
                break;
            case 2:
                if (view == apply.prevButton) {
                    apply.activity.playClickSound();
                    // StudyingIndex never drops below zero, so tapping previous on the first word
                    // just returns to the main screen.
                    if(apply.unitInfo.StudyingIndex > 0){
                        apply.unitInfo.StudyingIndex -= 1;
                    }
                    apply.activity.navController.navigate(R.id.id_wordmain);
                } else if (view == apply.nextButton) {
                    // A value of -1 means no option has been picked yet, so only the wrong sound
                    // and a toast are shown and nothing is graded.
                    if (apply.selectedOption == -1) {
                        apply.activity.playWrongSound();
                        Toast.makeText(apply.activity, "请选择正确选项。", Toast.LENGTH_LONG).show();
                    } else {
                        apply.activity.playClickSound();
                        String str = apply.question.meaning;
                        WordExercise1 element = exercise;
                        // 60 points for the right option, up to 40 more depending on the hints used
                        double score = TextUtils.isEmpty(str) ? 0.0d :
                                str.equals(String.valueOf(element.selectedOption)) ? 60 : 0;
                        element = exercise;
                        // Example: with meaning "2", option 2 chosen, awardCount 4 and awardIndex
                        // 1, the score is 60 + 40 * 3 / 4 = 90, which is later stored as 900.
                        score = (score + ((40.0d * (element.awardCount - element.awardIndex)) / element.awardCount));
                        // getRatingLevel maps the raw score to the level that is compared against
                        // the saved best below.
                        int roundScore = app.focus.AppHelper.getRatingLevel(score);
                        element = exercise;
                        app.model.ReadingState state = element.currentWord;
                        // sortOrder 0 keeps its best in startPos/endPos, and 1 keeps it in
                        // lastPos/unitIndex. Only a higher rounded score is saved and reported.
                        // The stored score is in tenths, so 87.5 becomes 875.
                        if (state.sortOrder == 0) {
                            if (roundScore > state.startPos) {
                                state.startPos = roundScore;
                                state.endPos = (int) Math.round(score * 10.0d);
                                // reportStats and updateScores run only when a new best has just
                                // been written.
                                exercise.reportStats();
                                exercise.updateScores();
                            }
                        } else if(state.sortOrder == 1){
                            if (roundScore > state.lastPos) {
                                state.lastPos = roundScore;
                                state.unitIndex = (int) Math.round(score * 10.0d);
                                exercise.reportStats();
                                exercise.updateScores();
                            }
                        }
                        // The button label picks the next step: "下一个" advances StudyingIndex and
                        // goes back to the main screen, "继续" runs the next exercise for this word,
                        // and "结束" opens the finish screen.
                        if (exercise.nextButton.getText().equals("下一个")) {
                            exercise.unitInfo.StudyingIndex += 1;
                            exercise.activity.navController.navigate(R.id.id_wordmain);
                        } else if (exercise.nextButton.getText().equals("继续")) {
                            element = exercise;
                            int sortOrder = element.currentWord.sortOrder;
                            // sortOrder is advanced before entries is read, so the next
                            // exercise comes from the following entry. bookId 1 or 2 picks the
                            // screen; any other value stays here.
                            element.currentWord.sortOrder = sortOrder + 1;
                            i = ((app.model.ReadProgress) element.currentWord.entries.get(sortOrder + 1)).bookId;
                            if (i == 1) {
                                exercise.activity.navController.navigate(R.id.id_wordexercise1);
                            } else if (i == 2) {
                                exercise.activity.navController.navigate(R.id.id_wordexercise2);
                            }
                        } else if (exercise.nextButton.getText().equals("结束")) {
                            exercise.activity.navController.navigate(R.id.id_wordfinish);
                        }
                    }
                }
                break;
            default:
                // A hint is given only while tipsView still shows the "点击提示" prompt, so taps after
                // the hint is shown change nothing.
                if (exercise.tipsView.getText().equals("点击提示")) {
                    apply.awardCount++;
                    exercise.awardIndex++;
                    String questionHint = apply.question.unitName;
                    if (questionHint == null) {
                        questionHint = "";
                    }
                    // The hint is the part of unitName after its first "^"; with no "^", indexOf
                    // returns -1 and the whole string shows. A null unitName shows an empty hint.
                    apply.tipsView.setText(questionHint.substring(questionHint.indexOf("^") + 1));
                    // The countdown is cancelled and then started again, so it restarts after each
                    // hint.
                    exercise.countdown.cancel();
                    exercise.countdown.start();
                }
        }

    }
}
