/*
 * Runs one Android CountDownTimer for one of several screens. The mode fixed in the constructor
 * decides how onTick and onFinish cast target and which branch they take. Each constructor pairs a
 * screen type with a mode, a tick interval and a counter whose meaning changes by mode: whole
 * seconds, milliseconds, a character index or a game time cap. On each tick most modes first check
 * that the screen is still in its active state, then write a remaining-seconds prompt, move a
 * progress display, highlight a character or refresh game time. On finish most modes stop the
 * screen's recorder, player or task and null that field, while game modes zero the time and end
 * the game. Because the timer reads and writes the target's public fields directly, those fields
 * are state shared with the screens.
 */
package com.cysaren.xxword.columns.countdown;

import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.diandu.ReadingDialog;
import com.cysaren.xxword.columns.diandu2.PointReadDialog;
import com.cysaren.xxword.columns.exercise.exerType8;
import com.cysaren.xxword.columns.games.gameCross;
import com.cysaren.xxword.columns.games.gameLink;
import com.cysaren.xxword.columns.pattern.patternFollow;
import com.cysaren.xxword.columns.pattern.patternMain;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.textbook.TextbookMain;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.columns.word.WordRead;

import java.util.Locale;

public final class MultiModeCountDownTimer extends CountDownTimer {
    /**
     * The unit depends on mode. It is total seconds for modes 1–4, 6, 8 and 10 and total
     * milliseconds for modes 5, 7, 9 and 11. For mode 0 it is the index of the next character to
     * highlight, starting at 0, and for game modes it is a millisecond cap above which the
     * reported time is zeroed.
     */
    public int counter;
    /**
     * Selects the branch in onTick and onFinish. Mode 12 reaches gameCross, and only values
     * outside 0–12 reach the gameLink branch, so a game timer given 0–11 would run another
     * screen's branch.
     */
    public final int mode;
    /**
     * Every branch casts this to the type its mode implies, so a target that does not match the
     * mode throws ClassCastException on the first tick.
     */
    public final Object target;

    // Game timers: mode 12 drives gameCross, any other value gameLink.
    public MultiModeCountDownTimer(View.OnTouchListener listener, long fakeCounter, int counter, int mode) {
        // Ticks every 77 ms. The counter is passed apart from the duration because the tick uses
        // it only as an upper bound on the reported time.
        super(fakeCounter,77);
        target = listener;
        this.mode = mode;
        this.counter = counter;
    }

    public MultiModeCountDownTimer(WordRead word, long fakeCounter) {
        // The count is truncated to whole seconds. Remaining time never exceeds the duration, so
        // with 10,500 ms the counter is 10 and the first prompt reads 10.
        super(fakeCounter,1000);
        target = word;
        mode = 10;
        counter = (int) (fakeCounter / 1000);
    }

    public MultiModeCountDownTimer(ReadingDialog reading,long fakeCounter) {
        super(fakeCounter,1000);
        target = reading;
        mode = 2;
        counter = (int) (fakeCounter / 1000);

    }

    public MultiModeCountDownTimer(PointReadDialog point,long fakeCounter) {
        super(fakeCounter,1000);
        target = point;
        mode = 3;
        counter = (int) (fakeCounter / 1000);
    }

    public MultiModeCountDownTimer(WordReadDialog error,long fakeCounter) {
        super(fakeCounter,1000);
        target = error;
        mode = 1;
        counter = (int) (fakeCounter / 1000);
    }

    public MultiModeCountDownTimer(exerType8 exer8, long fakeCounter) {
        super(fakeCounter,1000);
        target = exer8;
        mode = 4;
        counter = (int) (fakeCounter / 1000);
    }

    public MultiModeCountDownTimer(patternFollow pfollow, long fakeCounter) {
        // Ticks every 27 ms with the counter in milliseconds, so onTick can get elapsed time as
        // counter minus remaining.
        super(fakeCounter,27);
        target = pfollow;
        mode = 5;
        counter = (int) fakeCounter;
    }

    public MultiModeCountDownTimer(patternMain pmain, long fakeCounter) {
        super(fakeCounter,1000);
        target = pmain;
        mode = 6;
        counter = (int) (fakeCounter / 1000);
    }

    public MultiModeCountDownTimer(songMain smain, long fakeCounter) {
        super(fakeCounter,27);
        target = smain;
        mode = 7;
        counter = (int) fakeCounter;
    }

    public MultiModeCountDownTimer(TextbookMain textbook, long fakeCounter) {
        // Unlike the other 27 ms modes, the counter here is whole seconds, so onTick rebuilds
        // milliseconds as counter * 1000 and loses the duration's sub-second remainder.
        super(fakeCounter, 27);
        target = textbook;
        mode = 8;
        counter = (int) (fakeCounter / 1000);
    }

    public MultiModeCountDownTimer(videoMain vmain, long fakeCounter) {
        super(fakeCounter,27);
        target = vmain;
        mode = 9;
        counter = (int) fakeCounter;
    }

    public MultiModeCountDownTimer(rhymeMain rmain, long fakeCounter) {
        super(fakeCounter,27);
        target = rmain;
        mode = 11;
        counter = (int) fakeCounter;
    }

    public MultiModeCountDownTimer(AbdcMain abdcMain, long fakeCounter, long interval) {
        // The caller's interval is the pace of the highlight, since each tick moves it one
        // character. The counter starts at index 0.
        super(fakeCounter,interval);
        target = abdcMain;
        mode = 0;
        counter = 0;

    }

    @Override
    public void onTick(long fakeCounter) {
        // Rebuilding from getText().toString() drops earlier spans, so only the character at
        // counter is green and enlarged 1.2×. For the text "cat", successive ticks highlight c, a
        // and then t, and once counter reaches the length nothing matches and the text shows
        // plain.
        if (mode == 0) {
            AbdcMain abdcMain = (AbdcMain) target;
            String currentText = abdcMain.wordView.getText().toString();
            SpannableString spannableString = new SpannableString(currentText);
            for (int i = 0; i < currentText.length(); i++) {
                if (i == counter) {
                    ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
                    spannableString.setSpan(greenSpan, i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
                    spannableString.setSpan(sizeSpan, i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            abdcMain.wordView.setText(spannableString);
            // The counter advances even past the end of the text; the loop then finds no match.
            counter++;
        }

        else if (mode == 1) {
            WordReadDialog error = (WordReadDialog) target;
            // The prompt updates only while the dialog is not busy, holds a task and has
            // recordState 1. In any other state the text is left as it was.
            if (error.activity.isFinishing() || error.busy || error.task == null ||
                    error.recordState != 1) return;
            int remainingSeconds = (int) (fakeCounter / 1000);
            // The lower bound skips negative values, and the upper bound keeps the prompt from
            // showing more seconds than the duration set in the constructor.
            if (remainingSeconds >= 0 && remainingSeconds <= counter) {
                String prompt = String.format(Locale.CHINESE, "%d秒后结束", remainingSeconds);
                error.recordText.setText(prompt);
            }
        }

        else if (mode == 2) {
            ReadingDialog reading = (ReadingDialog) target;
            if (reading.activity.isFinishing()) return;
            Dialog dialog = reading.dialog;
            // This follows mode 1, but it needs a live dialog window, a non-null pageTrack and
            // wordIndex 1 before the text changes.
            if (dialog == null || dialog.getWindow() == null || reading.pageTrack == null ||
                    reading.wordIndex != 1) return;
            int remainingSeconds = (int) (fakeCounter / 1000);
            if (remainingSeconds >= 0 && remainingSeconds <= counter) {
                String prompt = String.format(Locale.CHINESE, "录音中，点击停止或%d秒后结束",
                        remainingSeconds);
                reading.recordText.setText(prompt);
            }
        }

        else if (mode == 3) {
            PointReadDialog point = (PointReadDialog) target;
            Dialog dialog = point.dialog;
            // There is no activity check here; only the dialog window, the recorder and state 1
            // gate the update.
            if (dialog == null || dialog.getWindow() == null || point.recorder == null ||
                    point.state != 1) return;
            int remainingSeconds = (int) (fakeCounter / 1000);
            if (remainingSeconds >= 0 && remainingSeconds <= counter) {
                String prompt = String.format(Locale.CHINESE, "录音中，点击停止或%d秒后结束",
                        remainingSeconds);
                point.recordText.setText(prompt);
            }
        }

        else if (mode == 4) {
            exerType8 exer8 = (exerType8) target;
            if (exer8.activity.isFinishing() || exer8.destroyed ||
                    exer8.recorder == null || exer8.playState != 1) return;
            int remainingSeconds = (int) (fakeCounter / 1000);
            if (remainingSeconds >= 0 && remainingSeconds <= counter) {
                String prompt = String.format(Locale.CHINESE, "点击停止或%d秒后结束", remainingSeconds);
                exer8.recordText.setText(prompt);
            }
        }

        else if (mode == 5) {
            patternFollow pfollow = (patternFollow) target;
            // When recording is no longer active the timer takes itself down. It cancels, clears
            // the screen's reference to it and releases the player, so the screen holds neither
            // afterwards.
            if (pfollow.recordingState != 1) {
                this.cancel();
                pfollow.countDownTimer = null;
                if (pfollow.audioPlayer != null) {
                    pfollow.audioPlayer.release();
                    pfollow.audioPlayer = null;
                }
                return;
            }

            if (pfollow.activity.isFinishing()) return;

            // If the player is gone while still recording, the timer cancels and clears its
            // reference, with nothing to release.
            if (pfollow.audioPlayer == null) {
                this.cancel();
                pfollow.countDownTimer = null;
                return;
            }

            // Both values are in milliseconds, and zero or less is skipped. With counter 8,000 and
            // 5,000 remaining, elapsed is 3,000 and is passed to updateProgress along with
            // showDelay.
            int elapsed = (int) (counter - fakeCounter);
            if (elapsed > 0) {
                pfollow.updateProgress(pfollow.showDelay, elapsed);
            }
        }

        else if (mode == 6) {
            patternMain pmain = (patternMain) target;
            if (pmain.activity.isFinishing() || pmain.destroyed ||
                    pmain.audioHelper == null || pmain.playCount != 1) return;
            int remainingSeconds = (int) (fakeCounter / 1000);
            if (remainingSeconds >= 0 && remainingSeconds <= counter) {
                String prompt = String.format(Locale.CHINESE, "%d秒后结束", remainingSeconds);
                pmain.recordTextView.setText(prompt);
            }
        }

        else if (mode == 7) {
            songMain smain = (songMain) target;
            // This uses the same teardown as mode 5, here with autoStopTimer and pronunRecorder.
            if (smain.playState != 1) {
                this.cancel();
                smain.autoStopTimer = null;
                if (smain.pronunRecorder != null) {
                    smain.pronunRecorder.release();
                    smain.pronunRecorder = null;
                }
                return;
            }

            if (smain.activity.isFinishing()) return;

            if (smain.pronunRecorder == null) {
                this.cancel();
                smain.autoStopTimer = null;
                return;
            }

            // Elapsed milliseconds go to setTimeRange together with sentenceDuration. For example,
            // counter 6,000 with 2,500 remaining gives 3,500.
            int elapsed = (int) (counter - fakeCounter);
            if (elapsed > 0) {
                smain.setTimeRange(smain.sentenceDuration, elapsed);
            }
        }

        else if (mode == 8) {
            TextbookMain textbook = (TextbookMain) target;
            // This runs only while extraValue is 1 and a loadingTask exists.
            if (textbook.extraValue != 1 || textbook.activity.isFinishing() ||
                    textbook.loadingTask == null) return;
            // For example, a 65,432 ms duration gives counter 65, and at 3,210 remaining elapsedMs
            // is 61,790. That splits into 1 minute, 1 second and 790 ms, shown as 1:01.790, and
            // the seek bar moves to 61,790.
            int elapsedMs = (int) (counter * 1000 - fakeCounter);
            // Values at or past the seek bar maximum are skipped, keeping progress in range. The
            // truncated counter makes the first ticks negative: with 65,432 ms, counter * 1000 is
            // 65,000, so roughly the first 432 ms are skipped.
            if (elapsedMs <= 0 || elapsedMs >= textbook.seekBar.getMax()) return;
            int totalSeconds = elapsedMs / 1000;
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds - minutes * 60;
            int millis = elapsedMs % 1000;
            String timeString = String.format(Locale.CHINESE, "%d:%02d.%03d", minutes, seconds, millis);
            textbook.progressText.setText(timeString);
            textbook.seekBar.setProgress(elapsedMs);
        }

        else if (mode == 9) {
            videoMain vmain = (videoMain) target;
            // This uses the same teardown as mode 5, here with recordTimer and recorder.
            if (vmain.playState != 1) {
                this.cancel();
                vmain.recordTimer = null;
                if (vmain.recorder != null) {
                    vmain.recorder.release();
                    vmain.recorder = null;
                }
                return;
            }

            if (vmain.activity.isFinishing()) return;

            if (vmain.recorder == null) {
                this.cancel();
                vmain.recordTimer = null;
                return;
            }

            int elapsed = (int) (counter - fakeCounter);
            if (elapsed > 0) {
                // Elapsed milliseconds go to updateTimeDisplay together with scoreDelayMs.
                vmain.updateTimeDisplay(vmain.scoreDelayMs, elapsed);
            }
        }

        else if (mode == 10) {
            WordRead word = (WordRead) target;
            // The prompt updates only while the screen is alive, holds an audioHelper and has
            // playStage 1.
            if (word.activity.isFinishing() || word.destroyed ||
                    word.audioHelper == null || word.playStage != 1) return;
            int remainingSeconds = (int) (fakeCounter / 1000);
            if (remainingSeconds >= 0 && remainingSeconds <= counter) {
                String prompt = String.format(Locale.CHINESE, "%d秒后结束", remainingSeconds);
                word.recordText.setText(prompt);
            }
        }

        else if (mode == 11) {
            rhymeMain rmain = (rhymeMain) target;
            // This uses the same teardown as mode 5, here with playTimer and recorder.
            if (rmain.playState != 1) {
                this.cancel();
                rmain.playTimer = null;
                if (rmain.recorder != null) {
                    rmain.recorder.release();
                    rmain.recorder = null;
                }
                return;
            }

            if (rmain.activity.isFinishing()) return;

            if (rmain.recorder == null) {
                this.cancel();
                rmain.playTimer = null;
                return;
            }

            int elapsed = (int) (counter - fakeCounter);
            if (elapsed > 0) {
                rmain.updateProgressText(rmain.scoreDelay, elapsed);
            }
        }

        else if (mode == 12) {
            GameTouchListener listener = (GameTouchListener) target;
            // This casts listener.target to gameCross, so a listener wrapping another game type
            // throws here.
            if (((gameCross) listener.target).activity.isFinishing()) return;
            gameCross gcross = (gameCross) listener.target;
            gcross.elapsedMillis = fakeCounter;
            // The field named elapsedMillis receives the remaining milliseconds, and anything at
            // or below zero or above counter is reported as 0. With counter 60,000 and 42,000
            // remaining it holds 42,000.
            if (fakeCounter <= 0 || fakeCounter > counter) gcross.elapsedMillis = 0;
            gcross.updateStatus();
        }

        else {
            GameTouchListener listener = (GameTouchListener) target;
            if (((gameLink) listener.target).activity.isFinishing()) return;
            gameLink glink = (gameLink) listener.target;
            glink.elapsedMillis = fakeCounter;
            // This handles gameLink the same way as mode 12, then refreshes through updateStats.
            if (fakeCounter <= 0 || fakeCounter > counter) glink.elapsedMillis = 0;
            glink.updateStats();

        }

    }

    @Override
    public void onFinish() {
        // At the end the text is replaced by its plain string, which clears the last highlight.
        // This is skipped once the screen is destroyed.
        if (mode == 0) {
            AbdcMain abdcMain = (AbdcMain) target;
            if (abdcMain.destroyed) return;
            String currentText = abdcMain.wordView.getText().toString();
            abdcMain.wordView.setText(currentText);
        }

        else if (mode == 1) {
            WordReadDialog error = (WordReadDialog) target;
            // The task is stopped and cleared. An IllegalStateException from stop is printed and
            // the field is nulled either way.
            if (error.activity.isFinishing() || error.busy) return;
            if (error.task != null) {
                try {
                    error.task.stop();
                } catch (IllegalStateException ignored) {
                    ignored.printStackTrace();
                }
                error.task = null;
            }
        }

        else if (mode == 2) {
            ReadingDialog reading = (ReadingDialog) target;
            if (reading.activity.isFinishing()) return;
            Dialog dialog = reading.dialog;
            // This needs a live dialog window, then stops pageTrack the same way as mode 1.
            if (dialog == null || dialog.getWindow() == null) return;
            if (reading.pageTrack != null) {
                try {
                    reading.pageTrack.stop();
                } catch (IllegalStateException ignored) {
                    ignored.printStackTrace();
                }
                reading.pageTrack = null;
            }
        }

        else if (mode == 3) {
            PointReadDialog point = (PointReadDialog) target;
            Dialog dialog = point.dialog;
            // As in onTick, there is no activity check for this dialog.
            if (dialog == null || dialog.getWindow() == null) return;
            if (point.recorder != null) {
                try {
                    point.recorder.stop();
                } catch (IllegalStateException ignored) {
                    ignored.printStackTrace();
                }
                point.recorder = null;
            }
        }

        else if (mode == 4) {
            exerType8 exer8 = (exerType8) target;
            if (exer8.activity.isFinishing() || exer8.destroyed) return;
            if (exer8.recorder != null) {
                try {
                    exer8.recorder.stop();
                } catch (IllegalStateException ignored) {
                    ignored.printStackTrace();
                }
                exer8.recorder = null;
            }
        }

        else if (mode == 5) {
            patternFollow pfollow = (patternFollow) target;
            // The timer reference is cleared only past this guard, so a finishing or destroyed
            // screen keeps its reference to this finished timer.
            if (pfollow.activity.isFinishing() || pfollow.destroyed) return;
            pfollow.countDownTimer = null;
            if (pfollow.audioPlayer != null) {
                try {
                    pfollow.audioPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                pfollow.audioPlayer = null;
            }
        }

        else if (mode == 6) {
            patternMain pmain = (patternMain) target;
            // A destroyed or finishing screen keeps its audioHelper; otherwise it is stopped and
            // nulled.
            if (pmain.activity.isFinishing() || pmain.destroyed) return;
            if (pmain.audioHelper != null) {
                try {
                    pmain.audioHelper.stop();
                } catch (IllegalStateException ignored) {
                    ignored.printStackTrace();
                }
                pmain.audioHelper = null;
            }
        }

        else if (mode == 7) {
            songMain smain = (songMain) target;
            if (smain.activity.isFinishing() || smain.destroyed) return;
            // The reference is cleared before stopping the recorder, so the screen no longer holds
            // this timer even if stop throws.
            smain.autoStopTimer = null;
            if (smain.pronunRecorder != null) {
                try {
                    smain.pronunRecorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                smain.pronunRecorder = null;
            }
        }

        else if (mode == 8) {
            TextbookMain textbook = (TextbookMain) target;
            // If loadingTask exists it is stopped and nulled, with any stop failure printed.
            if (textbook.destroyed || textbook.activity.isFinishing()) return;
            if (textbook.loadingTask != null) {
                try {
                    textbook.loadingTask.stop();
                } catch (IllegalStateException ignored) {
                    ignored.printStackTrace();
                }
                textbook.loadingTask = null;
            }
        }

        else if (mode == 9) {
            videoMain vmain = (videoMain) target;
            // Only isFinishing is checked here; unlike the other modes there is no destroyed flag.
            if (vmain.activity.isFinishing()) return;
            vmain.recordTimer = null;
            if (vmain.recorder != null) {
                try {
                    vmain.recorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                vmain.recorder = null;
            }
        }

        else if (mode == 10) {
            WordRead word = (WordRead) target;
            // If audioHelper exists it is stopped and nulled, the same way as mode 6.
            if (word.activity.isFinishing() || word.destroyed) return;
            if (word.audioHelper != null) {
                try {
                    word.audioHelper.stop();
                } catch (IllegalStateException ignored) {
                    ignored.printStackTrace();
                }
                word.audioHelper = null;
            }
        }

        else if (mode == 11) {
            rhymeMain rmain = (rhymeMain) target;
            if (rmain.destroyed || rmain.activity.isFinishing()) return;
            // As in mode 7, the timer reference is cleared before the recorder is stopped.
            rmain.playTimer = null;
            if (rmain.recorder != null) {
                try {
                    rmain.recorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                rmain.recorder = null;
            }
        }

        else if (mode == 12) {
            GameTouchListener listener = (GameTouchListener) target;
            gameCross gcross = (gameCross) listener.target;
            // The game finish zeroes the time, refreshes the display and calls finishGame(true).
            // Unlike onTick, there is no isFinishing check here.
            gcross.elapsedMillis = 0;
            gcross.updateStatus();
            ((gameCross) listener.target).finishGame(true);
        }

        else {
            GameTouchListener listener = (GameTouchListener) target;
            gameLink glink = (gameLink) listener.target;
            glink.elapsedMillis = 0;
            glink.updateStats();
            // gameLink ends through its static showResultDialog, passed the game and true.
            gameLink.showResultDialog((gameLink) listener.target, true);
        }
    }

}
