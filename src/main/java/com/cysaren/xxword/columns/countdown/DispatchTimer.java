/*
 * Drives many timed screen behaviours from one CountDownTimer subclass, where each constructor
 * fixes the duration, the tick interval and usually the kind code. onTick and onFinish both switch
 * on kind, cast target to the screen type that kind expects, and read and write that screen's
 * public fields directly: its timer references, media players, list indexes and views. Several
 * finish branches keep a sequence going: they post the next item through a Handler, or they create
 * a fresh kind 12 timer for the next audio segment. The caller must pair each kind with a target
 * of the matching type, because a mismatched cast throws. Kinds with no explicit case fall to the
 * default branches, which treat the target as an Alipayresult.
 */
package com.cysaren.xxword.columns.countdown;

import android.graphics.drawable.Drawable;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.cysaren.xxword.R;
import com.cysaren.xxword.aliapi.Alipayresult;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.diandu2.Diandu2Main;
import com.cysaren.xxword.columns.diandu2.PointReadDialog;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.columns.exercise.exerType1;
import com.cysaren.xxword.columns.exercise.exerType11;
import com.cysaren.xxword.columns.exercise.exerType14;
import com.cysaren.xxword.columns.exercise.exerType2;
import com.cysaren.xxword.columns.exercise.exerType3;
import com.cysaren.xxword.columns.exercise.exerType4;
import com.cysaren.xxword.columns.exercise.exerType7;
import com.cysaren.xxword.columns.exercise.exerType9;
import com.cysaren.xxword.columns.games.gameCross;
import com.cysaren.xxword.columns.games.gameLink;
import com.cysaren.xxword.columns.textbook.ScrollRunnable;
import com.cysaren.xxword.columns.textbook.TextbookMain;
import com.cysaren.xxword.columns.tingxie.DelayedCallRunnable;
import com.cysaren.xxword.columns.tingxie.DtTextOnline;
import com.cysaren.xxword.columns.tingxie.DtTextPaper;
import com.cysaren.xxword.columns.tingxie.DtWordOnline;
import com.cysaren.xxword.columns.tingxie.DtWordPaper;
import com.cysaren.xxword.columns.word.WordExercise1;
import com.cysaren.xxword.columns.word.WordExercise2;
import com.cysaren.xxword.columns.word.WordFinish;
import com.cysaren.xxword.columns.word.WordWrite;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;
import app.model.VocabularyItem;
import app.util.MiscHelper;
import app.support.MultiTaskHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * CountDownTimer whose tick and finish behaviour is chosen by {@code kind} and applied to {@code target}.
 */
public final class DispatchTimer extends CountDownTimer {
    /**
     * Selects the branch in both callbacks. The Alipayresult, MultiTaskHelper, WordFinish and
     * PointReadDialog constructors fix it to 24, 21, 19 and 2; the other constructors take it from
     * the caller. Values 0 to 23 have explicit cases, and any other value reaches the default
     * branches.
     */
    public final int kind;
    /**
     * The object that the callbacks cast and update, as chosen by kind. For kinds 22 and 23 it is
     * a GameTouchListener whose own target field holds the game screen.
     */
    public final Object target;
    private final void reservedNoArgA() { }
    private final void reservedLongA(long millisUntilFinished) { }
    private final void reservedLongB(long millisUntilFinished) { }
    private final void reservedLongC(long millisUntilFinished) { }
    private final void reservedLongD(long millisUntilFinished) { }
    private final void reservedLongE(long millisUntilFinished) { }
    private final void reservedLongF(long millisUntilFinished) { }
    private final void reservedLongG(long millisUntilFinished) { }
    private final void reservedNoArgB() { }
    private final void reservedLongH(long millisUntilFinished) { }
    private final void reservedLongI(long millisUntilFinished) { }
    private final void reservedLongJ(long millisUntilFinished) { }
    private final void reservedLongK(long millisUntilFinished) { }
    private final void reservedLongL(long millisUntilFinished) { }
    private final void reservedLongM(long millisUntilFinished) { }
    private final void reservedLongN(long millisUntilFinished) { }
    private final void reservedLongO(long millisUntilFinished) { }
    private final void reservedLongP(long millisUntilFinished) { }
    private final void reservedLongQ(long millisUntilFinished) { }
    private final void reservedLongR(long millisUntilFinished) { }

    // Kind set by the Alipayresult constructor; handled by the default branches
    private static final int ALIPAYRESULT_BUTTON = 24;

    /**
     * Runs for 3 s with an interval equal to the duration, so in practice the timer is a delay
     * before onFinish. The onTick branches for most explicit kinds simply return, so for those
     * kinds only onFinish matters.
     */
    public DispatchTimer(int kind, Object target) {
        super(3000L, 3000L);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Gives a 24 h run with 77 ms ticks and acts as a stopwatch for kinds 22 and 23, which derive
     * elapsed time as 86400000 minus the remaining time. The listener must be a GameTouchListener,
     * because onTick casts it to one.
     */
    public DispatchTimer(View.OnTouchListener listener, int kind) {
        super(86400000L, 77L);
        this.kind = kind;
        this.target = listener;
    }

    /**
     * Uses 17 ms ticks so that the kind 12 progress text and seek bar update smoothly. The kind 12
     * finish branch uses this constructor to chain the next segment, with a duration scaled for
     * playback speed.
     */
    public DispatchTimer(BaseFragment target, long millisInFuture, int kind) {
        super(millisInFuture, 17L);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs for 5 s with a tick every second. The ticks show the remaining seconds on buttonBack,
     * and onFinish starts the payment query.
     */
    public DispatchTimer(Alipayresult target) {
        super(5000, 1000);
        this.kind = ALIPAYRESULT_BUTTON;
        this.target = target;
    }

    /**
     * Sets kind 21, a per-second countdown shown on the helper's tertiary button, which onFinish
     * enables again.
     */
    public DispatchTimer(MultiTaskHelper target, long millisInFuture) {
        super(millisInFuture, 1000);
        this.kind = 21;
        this.target = target;
    }

    /**
     * Sets kind 19. The 800 ms ticks inside 4200 ms reveal one star tier per tick, and onFinish
     * applies all tiers.
     */
    public DispatchTimer(WordFinish target) {
        super(4200, 800);
        this.kind = 19;
        this.target = target;
    }

    /**
     * Sets kind 2, which refreshes the recording countdown every 150 ms while the dialog is in
     * state 1.
     */
    public DispatchTimer(PointReadDialog target, long millisInFuture) {
        super(millisInFuture, 150);
        this.kind = 2;
        this.target = target;
    }

    /**
     * Only kinds 2, 12, 19, 21, 22, 23 and the default kinds do work per tick. The other listed
     * kinds return immediately.
     */
    @Override public final void onTick(long millisUntilFinished) {
        switch (kind) {
            case 2: {
                PointReadDialog pr = (PointReadDialog) target;
                if (pr.dialog == null || pr.dialog.getWindow() == null) return;
                // Only state 1 shows the recording countdown. In any other state this tick leaves
                // the dialog untouched.
                if (pr.state != 1) return;
                // Integer division truncates the value, so 9999 ms remaining displays as 9
                // seconds.
                long remainingSeconds = millisUntilFinished / 1000;
                String countdownText = String.format(java.util.Locale.CHINESE,
                        "录音中，点击停止或%d秒后结束", remainingSeconds);
                pr.recordText.setText(countdownText);
                pr.playRecordButton.setImageResource(R.drawable.ic_playrecord_u);
                return;
            }

            case 12: {
                TextbookMain tl = (TextbookMain) target;
                if (tl.activity.isFinishing()) return;
                if (tl.mediaPlayer == null || tl.playbackTimer == null) return;
                int currentPos = tl.mediaPlayer.getCurrentPosition();
                // Elapsed time is measured from currentPositionMs, the player position when the
                // segment started, and not from the start of the file.
                int elapsed = currentPos - tl.currentPositionMs;
                int elapsedSeconds = elapsed / 1000;
                // Converts elapsed time into minutes, seconds and milliseconds. For example,
                // elapsed 75250 gives 75 s, so the values are 1 min, 15 s and 250 ms, and the text
                // reads "1:15.250".
                int mins = elapsedSeconds / 60;
                int secs = elapsedSeconds - (mins * 60);
                int ms = elapsed % 1000;
                String timeStr = String.format(java.util.Locale.CHINESE, "%d:%02d.%03d", mins, secs, ms);
                tl.progressText.setText(timeStr);
                // The seek bar maximum is set to the segment duration when a segment starts, so
                // the progress value is the elapsed milliseconds directly.
                tl.seekBar.setProgress(elapsed);
                return;
            }

            case 19: {
                WordFinish wf = (WordFinish) target;
                if (wf.activity.isFinishing()) return;
                if (wf.readStar1 == null || wf.writeStar1 == null || wf.useStar1 == null || wf.totalStar1 == null) return;
                // The tick count picks the tier. Ticks one to five each reveal the next tier with
                // the true flag, and any later tick matches no case and changes nothing.
                wf.elapsedTicks++;
                switch (wf.elapsedTicks) {
                    case 1: WordFinish.applyStarTier30(wf, true); break;
                    case 2: WordFinish.applyStarTier50(wf, true); break;
                    case 3: WordFinish.applyStarTier60(wf, true); break;
                    case 4: WordFinish.applyStarTier80(wf, true); break;
                    case 5: WordFinish.applyStarTier90(wf, true); break;
                }
                return;
            }

            case 21: {
                MultiTaskHelper helper = (MultiTaskHelper) target;
                // Truncation means 4999 ms shows as 4. Each tick rewrites the tertiary button
                // label with the current second count.
                long sec = millisUntilFinished / 1000;
                ((Button) helper.tertiary).setText(String.format(java.util.Locale.getDefault(), "确定(%d)秒", sec));
                return;
            }

            case 22: {
                GameTouchListener touchListener = (GameTouchListener) target;
                gameCross gc = (gameCross) touchListener.target;
                if (gc.activity.isFinishing()) return;
                // Elapsed time is the 24 h total minus the remaining time. For example, remaining
                // 86399923 gives 77 ms elapsed.
                gc.elapsedMillis = 86400000 - millisUntilFinished;
                // Any result outside the range (0, 86400000] is reset to 0 before the status
                // display refreshes.
                if (gc.elapsedMillis <= 0 || gc.elapsedMillis > 86400000) {
                    gc.elapsedMillis = 0;
                }
                gc.updateStatus();
                return;
            }
            case 23: {
                GameTouchListener touchListener = (GameTouchListener) target;
                gameLink gl = (gameLink) touchListener.target;
                if (gl.activity.isFinishing()) return;
                gl.elapsedMillis = 86400000 - millisUntilFinished;
                if (gl.elapsedMillis <= 0 || gl.elapsedMillis > 86400000) {
                    gl.elapsedMillis = 0;
                }
                gl.updateStats();
                return;
            }
            // These kinds take no per-tick action. For most of them, only the delayed onFinish
            // work matters.
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
                return;
            // Kind 24 from the Alipayresult constructor lands here, as does every value outside 0
            // to 23, and the cast requires an Alipayresult target.
            default: {
                Alipayresult result = (Alipayresult) target;
                // The seconds are truncated, so 3999 ms remaining displays as 3 in the button
                // text.
                long secondsLeft = millisUntilFinished / 1000;
                String text = MiscHelper.joinWithInt("正在确认支付，请稍候（", (int) secondsLeft, "）秒，不要退出本页面。");
                result.buttonBack.setText(text);
                return;
            }
        }
    }

    /**
     * Runs once when the time is up. Most branches first check that their screen is still alive,
     * through destroyed, isFinishing, a null activity or a null timer reference, because the timer
     * can outlive the view it updates.
     */
    @Override public final void onFinish() {
        switch (kind) {
            case 0: {
                // Kind 0 restores the peek hint text on the SpellDialog after its delay. The null
                // check covers a dialog whose view is not bound.
                SpellDialog sd = (SpellDialog) target;
                if (sd.spyText != null) {
                    sd.spyText.setText("点此偷看");
                }
                return;
            }

            case 1: {
                Diandu2Main pm = (Diandu2Main) target;
                // Finishing is ignored when the screen is closing or destroyed, or when the player
                // or the progress timer reference has already been cleared, since that means
                // playback was stopped elsewhere.
                if (pm.activity.isFinishing() || pm.destroyed || pm.mediaPlayer == null || pm.progressTimer == null) return;
                if (pm.currentItem != null) pm.setSpeakingAnimation(false);

                com.cysaren.xxword.columns.diandu2.DialogItemData current = pm.currentItem;

                // Uses iconRes as the position of the current item in dialogItems. playMode 2
                // repeats that item, mode 3 wraps around the list, mode 1 advances until the last
                // item, and every other case stops.
                if (current != null && pm.playMode == 2) {
                    // Loop single
                    pm.playItem(current.iconRes, true);
                } else if (current != null && pm.playMode == 3) {
                    // Loop all
                    if (current.iconRes >= pm.dialogItems.size() - 1) {
                        // With five items, an iconRes of 4 is the last index. Mode 3 therefore
                        // restarts at 0, while mode 1 falls through to the stop branch.
                        pm.playItem(0, true);
                    } else {
                        pm.playItem(pm.currentItem.iconRes + 1, false);
                    }
                } else if (current != null && pm.playMode == 1 && current.iconRes < pm.dialogItems.size() - 1) {
                    // Sequential
                    pm.playItem(pm.currentItem.iconRes + 1, false);
                } else {
                    // Stop
                    if (pm.mediaPlayer.isPlaying()) pm.mediaPlayer.pause();
                    // setCompoundDrawables uses the drawable's bounds as they are, so the 32dp
                    // square bounds must be set first or the icon will not show at the right size.
                    Drawable playDrawable = pm.getResources().getDrawable(R.drawable.ic_playdd);
                    playDrawable.setBounds(0, 0,
                            pm.getResources().getDimensionPixelSize(R.dimen.App_size_dp32),
                            pm.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                    pm.playButton.setCompoundDrawables(null, playDrawable, null, null);
                    pm.playButton.setText("播放");
                }
                return;
            }

            case 2: {
                PointReadDialog pr = (PointReadDialog) target;
                if (pr.dialog == null || pr.dialog.getWindow() == null) return;
                if (pr.playPlayer == null) return;
                // Only state 4 ends here. Playback is paused and the state returns to 0, and the
                // stop and play icons switch back to their idle images.
                if (pr.state != 4) return;
                pr.playPlayer.pause();
                pr.state = 0;
                pr.stopButton.setImageResource(R.drawable.ic_stop_u);
                pr.playButton.setImageResource(R.drawable.ic_icon_audio1);
                return;
            }

            case 3: {
                // Kinds 3 to 10, 17, 18 and 20 each reset a hint label after the 3 s delay, once
                // the fragment has not been destroyed and is still attached to an activity.
                exerType1 t1 = (exerType1) target;
                if (t1.destroyed) return;
                if (t1.getActivity() == null) return;
                if (t1.tvTips != null) {
                    t1.tvTips.setText("点击提示");
                }
                return;
            }

            case 4: {
                exerType11 t2 = (exerType11) target;
                if (t2.destroyed) return;
                if (t2.getActivity() == null) return;
                if (t2.tipsView != null) {
                    t2.tipsView.setText("点击偷看");
                }
                return;
            }

            case 5: {
                exerType14 t6 = (exerType14) target;
                if (t6.destroyed) return;
                if (t6.getActivity() == null) return;
                if (t6.tipsView != null) {
                    t6.tipsView.setText("点击偷看");
                }
                return;
            }

            case 6: {
                exerType2 t3 = (exerType2) target;
                if (t3.destroyed) return;
                if (t3.getActivity() == null) return;
                t3.tipsView.setText("点击提示");
                return;
            }

            case 7: {
                exerType3 t4 = (exerType3) target;
                if (t4.destroyed) return;
                if (t4.getActivity() == null) return;
                if (t4.tipsView != null) {
                    t4.tipsView.setText("点击提示");
                }
                return;
            }

            case 8: {
                exerType4 t5 = (exerType4) target;
                if (t5.destroyed) return;
                if (t5.getActivity() == null) return;
                if (t5.tipsView != null) {
                    t5.tipsView.setText("点击提示");
                }
                return;
            }

            case 9: {
                exerType7 t7 = (exerType7) target;
                if (t7.destroyed) return;
                if (t7.getActivity() == null) return;
                if (t7.tipsView != null) {
                    t7.tipsView.setText("点击提示");
                }
                return;
            }

            case 10: {
                exerType9 t7 = (exerType9) target;
                if (t7.destroyed) return;
                if (t7.getActivity() == null) return;
                if (t7.tipsView != null) {
                    t7.tipsView.setText("点击提示");
                }
                return;
            }

            case 11: {
                // Kind 11 checks the fragment's activity field instead of getActivity() before it
                // resets the hint text.
                com.cysaren.xxword.columns.ganhuo.AudioFragment ed = (com.cysaren.xxword.columns.ganhuo.AudioFragment) target;
                if (ed.activity == null) return;
                if (ed.tipsView != null) {
                    ed.tipsView.setText("点击提示");
                }
                return;
            }

            case 12: {
                TextbookMain tl = (TextbookMain) target;
                // Kind 12 ends one audio segment of the textbook reader. It then either stops,
                // updates the recording icons, or moves on to the next sentence, page or unit,
                // depending on pronunButton's tag, the playing flags, extraValue and loopMode.
                if (tl.destroyed || tl.activity.isFinishing()) return;
                if (tl.mediaPlayer == null || tl.playbackTimer == null) return;
                // pronunButton's tag must hold a Boolean before this timer finishes; a null tag
                // throws on unboxing.
                boolean isPlayBtn = (Boolean) tl.pronunButton.getTag();

                // Playback continues without a stop only when continuous reading is active, no
                // extra mode is set, and another sentence follows on this page. In every other
                // case playback stops, and the progress display is filled to the total time and
                // the full duration.
                if (!isPlayBtn && tl.audioPlaying && tl.readTextContinue && tl.extraValue == 0
                        && tl.currentSentenceIndex + 1 < tl.unitSentences.size()) {
                    // Continue loop
                } else {
                    tl.stopPlayback();
                    tl.progressText.setText(tl.totalTimeText.getText());
                    tl.seekBar.setProgress(tl.durationMs);
                }

                // When the tag is true and extraValue is 3, playback belonged to the record flow.
                // The record icon is lit when spareFlag is set, and the play-record icon depends
                // on whether a non-empty recording file exists.
                if (isPlayBtn) {
                    if (tl.extraValue == 3) {
                        tl.extraFlag = true;
                        if (tl.spareFlag) {
                            tl.recordIcon.setImageLevel(1);
                            // Builds the recording path from audioBaseDir, the user id and an
                            // underscore, followed by recordSentenceId and the ".wav" suffix.
                            String audioPath = MiscHelper.appendIntAndString(new StringBuilder()
                                    .append(tl.audioBaseDir)
                                    .append(MainApp.settings.userId).append("_"),
                                    tl.recordSentenceId, ".wav");
                            File audioFile = new File(audioPath);
                            // A file that is missing, is a directory or has zero length leaves the
                            // play-record icon at level 0.
                            if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
                                tl.playRecordIcon.setImageLevel(1);
                            } else {
                                tl.playRecordIcon.setImageLevel(0);
                            }
                            tl.extraValue = 0;
                        }
                    }
                } else if (tl.audioPlaying && tl.readTextContinue && tl.extraValue == 0) {
                    // Handles the case where another sentence remains on this page. Otherwise the
                    // loopMode branches below decide whether to turn the page, reload the unit,
                    // move to the next unit, or restart at sentence 0.
                    if (tl.currentSentenceIndex + 1 < tl.unitSentences.size()) {
                        // Drops the current timer reference before any new one is created, so that
                        // the screen's guard checks only ever see the live timer.
                        if (tl.playbackTimer != null) {
                            tl.playbackTimer.cancel();
                            tl.playbackTimer = null;
                        }
                        if (tl.currentSentenceIndex >= 0 && tl.currentSentenceIndex < tl.unitSentences.size()) {
                            VocabularyItem selItem = (VocabularyItem) tl.unitSentences.get(tl.currentSentenceIndex);
                            if (selItem != null && selItem.flagged) {
                                selItem.flagged = false;
                                tl.sentenceAdapter.notifyDataSetChanged();
                            }
                        }
                        // Scrolls the next sentence into view, offset from the top by 30% of
                        // MainApp.reserved.
                        tl.sentenceList.setSelectionFromTop(tl.currentSentenceIndex + 1, (int) (MainApp.reserved * 0.3));
                        int nextIdx = tl.currentSentenceIndex + 1;
                        if (nextIdx >= 0) {
                            if (nextIdx >= tl.unitSentences.size()) {
                                tl.sentenceAdapter.notifyDataSetInvalidated();
                            } else {
                                tl.sentenceAdapter.selectedPosition = nextIdx;
                                VocabularyItem nextItem = (VocabularyItem) tl.unitSentences.get(nextIdx);
                                if (nextItem != null) {
                                    String nextAudioPath = tl.resolveAudioPath(nextItem);
                                    // The next sentence is played only when its audio file exists.
                                    // If it does not, the selection still moves but no new timer
                                    // starts, so the chain ends here.
                                    if (MiscHelper.fileExists(nextAudioPath)) {
                                        tl.currentAudioIndicator = null;
                                        tl.currentSentenceIndex = nextIdx;
                                        nextItem.flagged = true;
                                        tl.audioPlaying = true;
                                        // When the next sentence uses the file that is already
                                        // loaded, the player is not reloaded. Playback runs on
                                        // from its current position, and only the segment end has
                                        // to be worked out.
                                        if (nextAudioPath.equals(tl.lastAudioPath)) {
                                            int endMs = 0;
                                            // The segment ends where the sentence after it begins,
                                            // namely that item's weightFactor in seconds times
                                            // 1000, but only if that item shares the same audio
                                            // file.
                                            if (nextIdx + 1 < tl.unitSentences.size()) {
                                                VocabularyItem endItem = (VocabularyItem) tl.unitSentences.get(nextIdx + 1);
                                                String endAudio = tl.resolveAudioPath(endItem);
                                                if (endAudio.equals(tl.lastAudioPath)) {
                                                    endMs = (int) (endItem.weightFactor * 1000);
                                                }
                                            }
                                            // If no end was found that way, the next item's own
                                            // rating (its end time in seconds) is used when it is
                                            // above 0.001. Failing that, the whole file duration
                                            // is used.
                                            if (endMs <= 0) {
                                                if (nextItem.rating > 0.001) {
                                                    endMs = (int) (nextItem.rating * 1000);
                                                } else {
                                                    endMs = tl.mediaPlayer.getDuration();
                                                }
                                            }
                                            tl.currentPositionMs = tl.mediaPlayer.getCurrentPosition();
                                            // Duration is the end time minus the current position.
                                            // For example, an end of 12.5 s gives 12500 ms, and a
                                            // position of 8000 ms gives 4500 ms, shown as
                                            // "0:04.500".
                                            tl.durationMs = endMs - tl.currentPositionMs;
                                            String startTime = "0:00.000";
                                            tl.positionText.setText(startTime);
                                            tl.progressText.setText(startTime);
                                            int totalSec = tl.durationMs / 1000;
                                            int totalMin = totalSec / 60;
                                            int totalSecRemainder = totalSec - (totalMin * 60);
                                            int totalMs = tl.durationMs % 1000;
                                            String endTime = String.format(Locale.CHINESE, "%d:%02d.%03d", totalMin, totalSecRemainder, totalMs);
                                            tl.totalTimeText.setText(endTime);
                                            tl.seekBar.setMax(tl.durationMs);
                                            tl.seekBar.setProgress(0);
                                            long segmentDuration = tl.durationMs;
                                            // PlaybackParams exists only from API 23. Older
                                            // devices play at normal speed, yet the timer below is
                                            // still scaled by audioPlaybackSpeed.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                float curSpeed = tl.mediaPlayer.getPlaybackParams().getSpeed();
                                                // audioPlaybackSpeed is stored in tenths, so 8 means
                                                // 0.8x. The parameters are changed only when they
                                                // differ by more than 0.01 from the current speed.
                                                float targetSpeed = tl.audioPlaybackSpeed / 10.0f;
                                                if (Math.abs(curSpeed - targetSpeed) > 0.01) {
                                                    PlaybackParams newParams = tl.mediaPlayer.getPlaybackParams().setSpeed(tl.audioPlaybackSpeed / 10.0f);
                                                    tl.mediaPlayer.setPlaybackParams(newParams);
                                                }
                                            }
                                            if (tl.playbackTimer != null) {
                                                tl.playbackTimer.cancel();
                                                tl.playbackTimer = null;
                                            }
                                            // recheckCountDownTimer is cancelled as well, so that
                                            // no leftover timer acts on the new segment.
                                            if (tl.recheckCountDownTimer != null) {
                                                tl.recheckCountDownTimer.cancel();
                                                tl.recheckCountDownTimer = null;
                                            }
                                            // Wall-clock time scales inversely with speed. A 4500
                                            // ms segment at speed 8 gives 4500 * 10 / 8 = 5625 ms.
                                            // A speed of 0 would divide by zero.
                                            long adjustedDuration = segmentDuration * 10 / tl.audioPlaybackSpeed;
                                            // The new timer drives the progress ticks for this
                                            // segment, and its onFinish runs this branch again,
                                            // which continues the chain one sentence at a time.
                                            tl.playbackTimer = new DispatchTimer(tl, adjustedDuration, 12);
                                            tl.playbackTimer.start();
                                        } else {
                                            // Handles a different audio file. The player is paused
                                            // and reset, loaded with the new file, and sought to
                                            // the sentence's start (weightFactor in seconds)
                                            // before startPlayback starts the range from
                                            // setupPlayRange.
                                            if (tl.mediaPlayer != null && tl.mediaPlayer.isPlaying()) {
                                                tl.mediaPlayer.pause();
                                            }
                                            tl.playButton.setImageResource(R.drawable.ic_bottom_play);
                                            tl.progressText.setText(tl.totalTimeText.getText());
                                            tl.seekBar.setProgress(tl.durationMs);
                                            tl.mediaPlayer.reset();
                                            try {
                                                tl.lastAudioPath = nextAudioPath;
                                                tl.mediaPlayer.setDataSource(nextAudioPath);
                                                tl.mediaPlayer.prepare();
                                                tl.mediaPlayer.seekTo((int) (nextItem.weightFactor * 1000));
                                                tl.startPlayback(tl.setupPlayRange(nextItem.weightFactor, nextItem.rating));
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                // Clearing lastAudioPath after a load failure means
                                                // the next attempt compares unequal and tries to
                                                // load the file again.
                                                tl.lastAudioPath = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        tl.sentenceAdapter.notifyDataSetInvalidated();
                    } else if (tl.loopMode == 1) {
                        // A visible next button means another page follows, so it is loaded and
                        // playback resumes 500 ms later.
                        if (tl.nextButton.getVisibility() == View.VISIBLE) {
                            // A visible next button means a further page exists. ScrollRunnable
                            // with mode 0 runs 500 ms after the page refresh, giving the list time
                            // to rebind.
                            TextbookMain.refreshSentencePage(tl);
                            Handler h = new Handler(Looper.getMainLooper());
                            h.postDelayed(new ScrollRunnable(this, 0), 500);
                        } else {
                            // Handles the last page of the unit. If the list shows fewer sentences
                            // than the unit holds, the first page is rebuilt and continuous
                            // playback restarts from there.
                            if (tl.unitSentences.size() < tl.unitInfo.m_textlist.size()) {
                                tl.unitSentences.clear();
                                tl.unitSentences.trimToSize();
                                String title = "";
                                int page = -1;
                                for (int i = 0; i < tl.unitInfo.m_textlist.size(); i++) {
                                    VocabularyItem item = tl.unitInfo.m_textlist.get(i);
                                    item.enabled = tl.showTextDetail;
                                    item.score = tl.showTextMode;
                                    // The first item sets the page number and the section title.
                                    // Collection stops at the first item whose count differs, so
                                    // only the leading run that shares that count is kept.
                                    if (page == -1) {
                                        page = item.count;
                                        title = item.pronunciation;
                                    }
                                    if (item.count != page) break;
                                    tl.unitSentences.add(item);
                                }
                                tl.sectionText.setText(title);
                                tl.sectionText.setVisibility(View.VISIBLE);
                                tl.prevButton.setVisibility(View.INVISIBLE);
                                tl.nextButton.setVisibility(View.VISIBLE);
                                // Resets both indexes to -1 and clears the audio indicator, so
                                // that the next play starts from the first sentence of the rebuilt
                                // page.
                                tl.currentSentenceIndex = -1;
                                tl.recordSentenceId = -1;
                                tl.currentAudioIndicator = null;
                                tl.sentenceAdapter.notifyDataSetChanged();
                                Handler h = new Handler(Looper.getMainLooper());
                                h.postDelayed(new ScrollRunnable(this, 1), 500);
                                return;
                            } else {
                                // Handles a unit that fits on one page. Here the loop restarts at
                                // sentence 0 on the same list, after the old highlight has been
                                // cleared.
                                if (tl.playbackTimer != null) {
                                    tl.playbackTimer.cancel();
                                    tl.playbackTimer = null;
                                }
                                if (tl.currentSentenceIndex >= 0 && tl.currentSentenceIndex < tl.unitSentences.size()) {
                                    VocabularyItem selItem = (VocabularyItem) tl.unitSentences.get(tl.currentSentenceIndex);
                                    if (selItem != null && selItem.flagged) {
                                        selItem.flagged = false;
                                        tl.sentenceAdapter.notifyDataSetChanged();
                                    }
                                }
                                tl.sentenceList.setSelectionFromTop(0, (int) (MainApp.reserved * 0.3));
                                TextbookMain.playSentence(tl, 0);
                                tl.sentenceAdapter.notifyDataSetInvalidated();
                            }
                        }
                    } else if (tl.loopMode == 2) {
                        // loopMode 2 also turns pages with a visible next button, using
                        // ScrollRunnable mode 2. At the last page it moves on to the next unit
                        // instead.
                        if (tl.nextButton.getVisibility() == View.VISIBLE) {
                            if (tl.nextButton.getVisibility() == View.VISIBLE) {
                                TextbookMain.refreshSentencePage(tl);
                                Handler h = new Handler(Looper.getMainLooper());
                                h.postDelayed(new ScrollRunnable(this, 2), 500);
                            }
                        } else {
                            // The index wraps around. With 10 units and a current _index of 9, the
                            // next index is 10, which resets to 0.
                            int nextSectionIdx = tl.unitInfo._index + 1;
                            if (nextSectionIdx >= MainApp.cachedSettings.units.size()) {
                                nextSectionIdx = 0;
                            }
                            BookInfo.UnitInfo sectionInfo = (BookInfo.UnitInfo) MainApp.cachedSettings.units.get(nextSectionIdx);
                            if (sectionInfo != null) {
                                // A unit with userType 0 or less opens DialogClickListener instead of
                                // navigating.
                                if (sectionInfo.userType <= 0) {
                                    new DialogClickListener(tl.activity).showDialog();
                                } else {
                                    // Saves the chosen unit and index in the cached settings
                                    // before the navigation call, so that the reopened textbook
                                    // screen loads that unit.
                                    MainApp.cachedSettings.lastUnit = sectionInfo;
                                    MainApp.cachedSettings.lastIndex = nextSectionIdx;
                                    tl.activity.navController.navigate(R.id.id_textbookmain);
                                }
                            }
                        }
                    } else {
                        // Any other loopMode restarts from the first sentence of the current page
                        // at the end of the page.
                        if (tl.playbackTimer != null) {
                            tl.playbackTimer.cancel();
                            tl.playbackTimer = null;
                        }
                        if (tl.currentSentenceIndex >= 0 && tl.currentSentenceIndex < tl.unitSentences.size()) {
                            VocabularyItem selItem = (VocabularyItem) tl.unitSentences.get(tl.currentSentenceIndex);
                            if (selItem != null && selItem.flagged) {
                                selItem.flagged = false;
                                tl.sentenceAdapter.notifyDataSetChanged();
                            }
                        }
                        tl.sentenceList.setSelectionFromTop(0, (int) (MainApp.reserved * 0.3));
                        TextbookMain.playSentence(tl, 0);
                        tl.sentenceAdapter.notifyDataSetInvalidated();
                    }
                }
                return;
            }

            case 13: {
                DtTextOnline tt = (DtTextOnline) target;
                // A null timer means this finish is stale, because playback was already stopped or
                // replaced. Clearing the field makes a second delivery of the same finish return
                // here.
                if (tt.destroyed || tt.timer == null) return;
                tt.timer = null;
                // Removes any step posted earlier, so that only the step scheduled below can run.
                if (tt.handler != null) tt.handler.removeCallbacksAndMessages(null);
                if (tt.activity.isFinishing() || tt.destroyed) return;
                if (tt.mediaPlayer == null) return;
                if (tt.mediaPlayer.isPlaying()) tt.mediaPlayer.pause();
                if (tt.currentItem == null) return;

                boolean shouldAdvanceNext = true;
                int nextCount;
                // cursor counts how many times the item has played. With repeatCount 3, the same
                // item is replayed at cursor 1 and 2, and then cursor returns to 0 and the list
                // advances.
                if (tt.cursor + 1 < tt.repeatCount) {
                    tt.cursor++;
                    nextCount = tt.currentItem.count;
                    shouldAdvanceNext = false;
                } else {
                    tt.cursor = 0;
                    tt.currentItem.passed = false;
                    View itemView = tt.getItemView(tt.listView, tt.currentItem.count);
                    if (itemView != null) {
                        itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                    }
                    // After the last item, loop restarts at 0. Otherwise -1 ends the sequence.
                    if (tt.currentItem.count >= tt.adapter.items.size() - 1) {
                        nextCount = tt.loop ? 0 : -1;
                    } else {
                        nextCount = tt.currentItem.count + 1;
                    }
                }

                if (nextCount >= 0) {
                    tt.handler = new Handler();
                    // interval is in seconds. DelayedCallRunnable receives the index, whether this
                    // is a new item, and mode 0 for this screen.
                    tt.handler.postDelayed(new DelayedCallRunnable(this, nextCount, shouldAdvanceNext, 0), tt.interval * 1000);
                } else {
                    // Ending the sequence restores the item's background, hides its play marker,
                    // clears currentItem and resets the action button text.
                    View itemView = tt.getItemView(tt.listView, tt.currentItem.count);
                    if (itemView != null) {
                        itemView.setBackgroundResource(R.drawable.shape_textview);
                        itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                    }
                    tt.currentItem.passed = false;
                    tt.currentItem = null;
                    tt.actionButton.setText("播放");
                }
                return;
            }

            case 14: {
                // Kind 14 follows the same repeat-and-advance rules as kind 13, but posts a lambda
                // that calls DtTextPaper.playItem instead of a DelayedCallRunnable.
                DtTextPaper tp = (DtTextPaper) target;
                if (tp.destroyed || tp.timer == null) return;
                tp.timer = null;
                if (tp.handler != null) tp.handler.removeCallbacksAndMessages(null);
                if (tp.activity.isFinishing() || tp.destroyed) return;
                if (tp.mediaPlayer == null) return;
                if (tp.mediaPlayer.isPlaying()) tp.mediaPlayer.pause();
                if (tp.currentItem == null) return;

                int nextCount;
                if (tp.currentIndex + 1 < tp.repeatCount) {
                    tp.currentIndex++;
                    nextCount = tp.currentItem.count;
                } else {
                    tp.currentIndex = 0;
                    tp.currentItem.passed = false;
                    View itemView = tp.getItemView(tp.listView, tp.currentItem.count);
                    itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                    if (tp.currentItem.count >= tp.adapter.items.size() - 1) {
                        nextCount = tp.loop ? 0 : -1;
                    } else {
                        nextCount = tp.currentItem.count + 1;
                    }
                }

                if (nextCount >= 0) {
                    tp.handler = new Handler();
                    final int targetCount = nextCount;
                    tp.handler.postDelayed(() -> DtTextPaper.playItem(tp, targetCount), tp.interval * 1000);
                } else {
                    View itemView = tp.getItemView(tp.listView, tp.currentItem.count);
                    if (itemView != null) {
                        itemView.setBackgroundResource(R.drawable.shape_textview);
                        itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                    }
                    tp.currentItem.passed = false;
                    tp.currentItem = null;
                    tp.actionButton.setText("播放");
                }
                return;
            }

            case 15: {
                // Kind 15 uses playMode as the repeat counter and the word's level as its list
                // position. It posts DelayedCallRunnable in mode 1 and resets the button to its
                // start label at the end.
                DtWordOnline mn = (DtWordOnline) target;
                if (mn.destroyed || mn.playTimer == null) return;
                mn.playTimer = null;
                if (mn.handler != null) mn.handler.removeCallbacksAndMessages(null);
                if (mn.activity.isFinishing() || mn.destroyed) return;
                if (mn.mediaPlayer == null) return;
                if (mn.mediaPlayer.isPlaying()) mn.mediaPlayer.pause();
                if (mn.currentWord == null) return;

                boolean isNewWord = true;
                int nextIndex;
                if (mn.playMode + 1 < mn.repeatCount) {
                    mn.playMode++;
                    nextIndex = mn.currentWord.level;
                    isNewWord = false;
                } else {
                    mn.playMode = 0;
                    mn.currentWord.locked = false;
                    View itemView = mn.getViewForPosition(mn.wordListView, mn.currentWord.level);
                    if (itemView != null) {
                        itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                    }
                    if (mn.currentWord.level >= mn.wordAdapter.items.size() - 1) {
                        nextIndex = mn.loop ? 0 : -1;
                    } else {
                        nextIndex = mn.currentWord.level + 1;
                    }
                }

                if (nextIndex >= 0) {
                    mn.handler = new Handler();
                    mn.handler.postDelayed(new DelayedCallRunnable(this, nextIndex, isNewWord, 1), mn.intervalSeconds * 1000);
                } else {
                    View itemView = mn.getViewForPosition(mn.wordListView, mn.currentWord.level);
                    if (itemView != null) {
                        itemView.setBackgroundResource(R.drawable.shape_textview);
                        itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                    }
                    mn.currentWord.locked = false;
                    mn.currentWord = null;
                    mn.actionButton.setText("开始");
                }
                return;
            }

            case 16: {
                // Kind 16 repeats each word repeatCount times through partIndex and posts
                // DtWordPaper.playWord after interval seconds.
                DtWordPaper rp = (DtWordPaper) target;
                if (rp.destroyed || rp.progressTimer == null) return;
                rp.progressTimer = null;
                if (rp.handler != null) rp.handler.removeCallbacksAndMessages(null);
                if (rp.activity.isFinishing() || rp.destroyed) return;
                if (rp.mediaPlayer == null) return;
                if (rp.mediaPlayer.isPlaying()) rp.mediaPlayer.pause();
                if (rp.currentWord == null) return;

                int nextCount;
                if (rp.partIndex + 1 < rp.repeatCount) {
                    rp.partIndex++;
                    nextCount = rp.currentWord.level;
                } else {
                    rp.partIndex = 0;
                    rp.currentWord.locked = false;
                    View itemView = rp.getItemView(rp.wordListView, rp.currentWord.level);
                    itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                    if (rp.currentWord.level >= rp.wordAdapter.items.size() - 1) {
                        nextCount = rp.loop ? 0 : -1;
                    } else {
                        nextCount = rp.currentWord.level + 1;
                    }
                }

                if (nextCount >= 0) {
                    rp.handler = new Handler();
                    final int targetCount = nextCount;
                    rp.handler.postDelayed(() -> DtWordPaper.playWord(rp, targetCount), rp.interval * 1000);
                } else {
                    View itemView = rp.getItemView(rp.wordListView, rp.currentWord.level);
                    if (itemView != null) {
                        itemView.setBackgroundResource(R.drawable.shape_textview);
                        itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                    }
                    rp.currentWord.locked = false;
                    rp.currentWord = null;
                    rp.actionButton.setText("播放");
                }
                return;
            }

            case 17: {
                com.cysaren.xxword.columns.word.WordExercise1 c1 = (com.cysaren.xxword.columns.word.WordExercise1) target;
                if (c1.destroyed) return;
                if (c1.getActivity() == null) return;
                if (c1.tipsView != null) {
                    c1.tipsView.setText("点击提示");
                }
                return;
            }

            case 18: {
                com.cysaren.xxword.columns.word.WordExercise2 c2 = (com.cysaren.xxword.columns.word.WordExercise2) target;
                if (c2.destroyed) return;
                if (c2.getActivity() == null) return;
                c2.tipsView.setText("点击提示");
                return;
            }

            case 19: {
                // When the reveal period ends, every tier is applied with false, whatever the
                // number of ticks that ran.
                WordFinish wf = (WordFinish) target;
                if (wf.destroyed || wf.activity.isFinishing()) return;
                if (wf.readStar1 == null || wf.writeStar1 == null || wf.useStar1 == null || wf.totalStar1 == null) return;
                WordFinish.applyStarTier30(wf, false);
                WordFinish.applyStarTier50(wf, false);
                WordFinish.applyStarTier60(wf, false);
                WordFinish.applyStarTier80(wf, false);
                WordFinish.applyStarTier90(wf, false);
                return;
            }

            case 20: {
                WordWrite ww = (WordWrite) target;
                if (ww.destroyed) return;
                if (ww.getActivity() == null) return;
                if (ww.spyText != null) {
                    ww.spyText.setText("点此偷看");
                }
                return;
            }

            case 21: {
                // Kind 21 enables the tertiary button again, restores its background selector, and
                // drops the seconds from its label.
                MultiTaskHelper helper = (MultiTaskHelper) target;
                ((Button) helper.tertiary).setEnabled(true);
                ((Button) helper.tertiary).setBackgroundResource(R.drawable.selector_button_com);
                ((Button) helper.tertiary).setText("确定");
                return;
            }

            // The 24 h stopwatch kinds need no end action.
            case 22:
            case 23:
                return;

            // At the end of the 5 s wait, the Alipayresult kind starts a NetworkTask query of the
            // payment result.
            default: {
                Alipayresult result = (Alipayresult) target;
                new NetworkTask(result).queryAliPay(String.valueOf(12));
                return;
            }
        }
    }
}
