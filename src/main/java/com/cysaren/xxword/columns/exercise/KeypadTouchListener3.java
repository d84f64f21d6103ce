/*
 * Handles the on-screen keypad of exerType14 by editing the input string of the current
 * AnswerHighlighter, where each "_" is an open slot taken from pattern. Letter keys fill the first
 * open slot and record its index in hintCount. 删除 clears that slot and moves hintCount back to the
 * previous "_" in pattern, 清空 restores input to pattern, and 确定 calls exerType14.showResult. After
 * each edit the question view is redrawn from highlight(0) as HTML.
 */
package com.cysaren.xxword.columns.exercise;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.R;

/**
 * 填空键盘监听器。
 *
 * <p>mode 0 处理功能键（删除、清空、确定），其余分支处理按键输入。
 */
public final class KeypadTouchListener3 implements View.OnTouchListener {
    public final int mode;
    public final exerType14 exercise;

    public KeypadTouchListener3(exerType14 exercise, int mode) {
        this.mode = mode;
        this.exercise = exercise;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Both branches consume every event and do nothing while currentQuestion is null; cancel
        // (3) acts the same as up (1).
        switch (mode) {
            case 0:
                if (exercise.currentQuestion != null) {
                    if (motionEvent.getAction() == 0) {
                        view.setBackgroundResource(R.drawable.gradual_primary_d);
                    } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                        view.setBackgroundResource(R.drawable.gradual_primary);
                        switch (((Button) view).getText().toString()) {
                            case "确定":
                                exerType14.showResult(this.exercise, true);
                                break;
                            case "清空":
                                this.exercise.activity.playClickSound();
                                exerType14 exercise = this.exercise;
                                // -1 marks that there is nothing left to delete.
                                exercise.currentQuestion.hintCount = -1;
                                exercise.currentQuestion.input = exercise.currentQuestion.pattern;
                                this.exercise.questionView.setText(Html.fromHtml(this.exercise.currentQuestion.highlight(0)));
                                break;
                            case "删除":
                                this.exercise.activity.playClickSound();
                                exerType14 exercise2 = this.exercise;
                                // Delete undoes fills in reverse order; e.g. pattern "_a_e" filled
                                // to "game" with hintCount 2 becomes "ga_e" with hintCount 0 (the
                                // last "_" in "_a"), then "_a_e" with -1, after which delete does
                                // nothing.
                                if (exercise2.currentQuestion.hintCount >= 0) {
                                    AnswerHighlighter answerHighlighter = this.exercise.currentQuestion;
                                    answerHighlighter.input = this.exercise.currentQuestion.input.substring(0, this.exercise.currentQuestion.hintCount) + "_" + this.exercise.currentQuestion.input.substring(this.exercise.currentQuestion.hintCount + 1);
                                    this.exercise.questionView.setText(Html.fromHtml(this.exercise.currentQuestion.highlight(0)));
                                    // The search runs on pattern rather than input, so it finds
                                    // the previous slot position whether or not that slot is still
                                    // filled.
                                    String patternPrefix = this.exercise.currentQuestion.pattern.substring(0, this.exercise.currentQuestion.hintCount);
                                    this.exercise.currentQuestion.hintCount = patternPrefix.lastIndexOf("_");
                                    break;
                                }
                                break;
                        }
                    }
                }
                return true;
            default:
                if (exercise.currentQuestion != null) {
                    if (motionEvent.getAction() == 0) {
                        view.setBackgroundResource(R.drawable.gradual_accent_d);
                    } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                        view.setBackgroundResource(R.drawable.gradual_accent);
                        // The first open slot is filled whatever hintCount holds; e.g. input
                        // "_a_e" and key g give "ga_e" with hintCount 0.
                        int indexOfUnderscore = exercise.currentQuestion.input.indexOf("_");
                        if (indexOfUnderscore >= 0) {
                            this.exercise.activity.playClickSound();
                            String key = ((TextView) view).getText().toString();
                            exerType14 exercise2 = this.exercise;
                            exercise2.currentQuestion.hintCount = indexOfUnderscore;
                            exercise2.currentQuestion.input = exercise.currentQuestion.input.substring(0, indexOfUnderscore) + key + exercise.currentQuestion.input.substring(indexOfUnderscore + 1);
                            this.exercise.questionView.setText(Html.fromHtml(this.exercise.currentQuestion.highlight(0)));
                        } else {
                            // With no open slot left, the key is rejected with the wrong sound and
                            // input is unchanged.
                            this.exercise.activity.playWrongSound();
                        }
                    }
                }
                return true;
        }
    }
}
