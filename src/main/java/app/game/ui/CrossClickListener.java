/*
 * Click handler for the crossword screen whose behaviour is picked by the mode given at
 * construction. Mode 0 plays a click sound and navigates to the game-unit destination. Mode 1
 * resets the board: it stops the shared timer, zeroes counters on the gameCross and returns each
 * placed letter to its suggestion tile. Any other mode builds a TipDialog from the game's word
 * fields and shows it. All state it reads or changes lives on the shared gameCross instance, so
 * those fields and views must be set up before a click arrives.
 */
package app.game.ui;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.callback.ImageFetchCallback;
import app.ui.textcompat.TextViewUtils;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.games.gameCross;

public final class CrossClickListener implements View.OnClickListener {
    public final int mode;
    public final gameCross cross;

    public CrossClickListener(gameCross cross, int mode) {
        this.mode = mode;
        this.cross = cross;
    }

    @Override
    public final void onClick(View v) {
        // The mode is fixed per instance, so one class serves several buttons; any value other
        // than 0 or 1 falls through to the tip dialog.
        switch(this.mode) {
            case 0: {

                this.cross.activity.playClickSound();
                this.cross.activity.navController.navigate(R.id.id_gameunit);
                break;
            }
            case 1: {
                // The timer is cancelled and cleared before elapsedMillis is zeroed, so no further
                // ticks add to the reset time.
                CountDownTimer timer = cross.timer;
                if (timer != null) {
                    timer.cancel();
                    cross.timer = null;
                }
                cross.elapsedMillis = 0L;
                // The unit id and correct count are cleared only when TextViewUtils.invalidSize
                // differs from -100; otherwise they keep their values through the reset.
                if (TextViewUtils.invalidSize != -100) {
                    cross.unitId = 0;
                    cross.correctCount = 0;
                }
                // Runs after the timer and counters are reset, so it sees the cleared values.
                cross.updateStatus();

                for (Object item : cross.cellViews) {
                    TextView view = (TextView) item;
                    CellTag tag = (CellTag) view.getTag();
                    if (tag != null) {
                        // Cells with state 2 or more go back to state 1, are emptied and get the
                        // select background; cells below 2 are left as they are.
                        if (tag.state >= 2) {
                            tag.state = 1;
                            view.setText("");
                            view.setBackgroundResource(R.drawable.shape_gameitem_select);
                            // The cell's tag.view is the tile linked to it: that tile's own
                            // tag.view is made visible again, the tile is hidden, and the cell's
                            // link and cross.infoView are both cleared.
                            TextView suggestionView = tag.view;
                            CellTag suggestionTag = (CellTag) suggestionView.getTag();
                            suggestionTag.view.setVisibility(View.VISIBLE);
                            suggestionView.setVisibility(View.INVISIBLE);
                            tag.view = null;
                            cross.infoView = null;
                        }
                    }
                }
                break;
            }
            default: {
                // Each non-empty word gets two spaces and its paired text appended, so "cat" with
                // bookTitle "noun" becomes "cat  noun"; an empty word stays empty, and TipDialog
                // hides that row.
                String answerWord = this.cross.answerWord;
                if (!answerWord.equals("")) {
                    answerWord = answerWord + "  " + this.cross.bookTitle;
                }
                String partWord = this.cross.partWord;
                if (!partWord.equals("")) {
                    partWord = partWord + "  " + this.cross.tipText;
                }
                String extraWord = this.cross.extraWord;
                if (!extraWord.equals("")) {
                    extraWord = extraWord + "  " + this.cross.hintText;
                }
                String questionWord = this.cross.questionWord;
                if (!questionWord.equals("")) {
                    questionWord = questionWord + "  " + this.cross.tipWord;
                }
                String secondWord = this.cross.secondWord;
                if (!secondWord.equals("")) {
                    secondWord = secondWord + "  " + this.cross.wordC;
                }
                String wordD = this.cross.wordD;
                if (!wordD.equals("")) {
                    wordD = wordD + "  " + this.cross.bottomText;
                }
                // This constructor builds a kind 1 holder and stores the ImageFetchCallback(14) as
                // its listener.
                TipDialog tipDialog = new TipDialog(this.cross.activity, answerWord, partWord, extraWord, questionWord, secondWord, wordD, new ImageFetchCallback(14));
                Dialog dialog = (Dialog)tipDialog.dialog;
                // The dialog is shown only if it and its window exist. Its width is 88% of
                // MainApp.counter, so 1000 gives 880, and its height of -2 is WRAP_CONTENT.
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setContentView((View)tipDialog.content);
                    dialog.getWindow().setLayout((int)(MainApp.counter * 0.88), -2);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        }
    }
}
