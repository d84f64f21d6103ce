/*
 * Tears down what a dialog's owner held once that dialog is dismissed, with one listener type
 * serving many dialog kinds. The constructor fixes an action number and an owner object. onDismiss
 * casts the owner to the type implied by that action, then stops and releases media players,
 * cancels timers and tasks, and nulls those fields. Some branches do more than clean up: they
 * grade a reading score, apply a role filter to a dialogue list, route to a dictation screen, or
 * continue or quit startup. A mismatched action and owner fails with a ClassCastException.
 */
package com.cysaren.xxword.columns.countdown;

import app.click.TypeDispatcher;
import app.deferred.DeferredAction;
import util.DictationOptionListener;
import app.login.WechatLoginDialog;
import app.model.ReaderCache;
import pelvatro.SplashCallbacks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.SplashActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu.ReadingDialog;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.columns.diandu2.DialogItemData;
import com.cysaren.xxword.columns.diandu2.Diandu2Main;
import com.cysaren.xxword.columns.diandu2.PointReadDialog;
import com.cysaren.xxword.columns.diandu2.RecordCallback;
import com.cysaren.xxword.columns.diandu2.RoleSelectDialog;
import com.cysaren.xxword.columns.ganhuo.AudioFragment;
import com.cysaren.xxword.columns.ganhuo.PreparedCallback;
import com.cysaren.xxword.columns.tingxie.DictationTypeDialog;
import com.cysaren.xxword.columns.tingxie.DictationUnit;
import com.cysaren.xxword.columns.textbook.WordDialog;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.Cancellable;
import com.cysaren.xxword.utilitis.PrivacyTipsDialog;

import java.util.Locale;

/**
 * Each instance carries only its two final fields, so callers must pass an owner whose type
 * matches what the switch in onDismiss expects for that action.
 */
public final class ReleaseOnDismissListener implements DialogInterface.OnDismissListener {

    /**
     * Values 0 to 9 pick a specific branch; any other value, including a negative one, runs the
     * login cleanup in the default branch.
     */
    public final int action;
    /**
     * Never null-checked; a null target fails on the first field access, which every branch makes.
     */
    public final Object target;

    public ReleaseOnDismissListener(final int action, final Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Cancellable task;

        // action selects which kind of dialog owner is being cleaned up
        switch (this.action) {
            // Word reading dialog: busy is raised first. The player is stopped only if playing,
            // since stop on an idle MediaPlayer is an invalid state change, and is then released.
            // The task and countdown timer are cancelled, and each field is nulled so a repeated
            // dismiss finds nothing to release.
            case 0:
                WordReadDialog wordReadDialog = (WordReadDialog) this.target;
                wordReadDialog.busy = true;
                if (wordReadDialog.player != null) {
                    if (wordReadDialog.player.isPlaying()) {
                        wordReadDialog.player.stop();
                    }
                    wordReadDialog.player.release();
                    wordReadDialog.player = null;
                }
                task = wordReadDialog.task;
                if (task != null) {
                    task.cancel();
                    wordReadDialog.task = null;
                }
                CountDownTimer wrapperTimer = wordReadDialog.wrapper;
                if (wrapperTimer != null) {
                    wrapperTimer.cancel();
                    wordReadDialog.wrapper = null;
                }
                return;
            case 1:
                // Spell dialog: same player teardown as case 0. The spy timer is cancelled but its
                // field is left set.
                SpellDialog spellDialog = (SpellDialog) this.target;
                if (spellDialog.player != null) {
                    if (spellDialog.player.isPlaying())
                        spellDialog.player.stop();
                    spellDialog.player.release();
                    spellDialog.player = null;
                }
                CountDownTimer spyTimer = spellDialog.spyListener;
                if (spyTimer != null) {
                    spyTimer.cancel();
                }
                return;
            case 2:
                // Reading dialog: work runs only while the dialog field is set and has a window,
                // and that field is cleared first, so a second dismiss of the same owner skips
                // everything, including the onFinished call.
                ReadingDialog readingDialog = (ReadingDialog) this.target;
                Dialog dialog1 = readingDialog.dialog;
                if (dialog1 != null && dialog1.getWindow() != null) {
                    readingDialog.dialog = null;
                    if (readingDialog.player != null) {
                        if (readingDialog.player.isPlaying())
                            readingDialog.player.stop();
                        readingDialog.player.release();
                        readingDialog.player = null;
                    }

                    if (readingDialog.tipPlayer != null) {
                        if (readingDialog.tipPlayer.isPlaying())
                            readingDialog.tipPlayer.stop();
                        readingDialog.tipPlayer.stop();
                        readingDialog.tipPlayer.release();
                        readingDialog.tipPlayer = null;
                    }

                    if (readingDialog.pageTrack != null) {
                        readingDialog.pageTrack.cancel();
                        readingDialog.pageTrack = null;
                    }

                    if (readingDialog.pageRecord != null) {
                        readingDialog.pageRecord.cancel();
                        readingDialog.pageRecord = null;
                    }

                    // The finish callback runs after the players and page tasks are released but
                    // before the countdown timer is cancelled; that timer's field stays set.
                    readingDialog.listener.onFinished();

                    if(readingDialog.countdownTimer != null){
                        readingDialog.countdownTimer.cancel();
                    }

                }



                return;

            case 3:

                // Point-read dialog: same once-only guard as case 2. The players, recorder and
                // record timer are released and nulled, while the progress timer is only
                // cancelled.
                PointReadDialog pointReadDialog = (PointReadDialog) this.target;
                Dialog dialog2 = pointReadDialog.dialog;
                if (dialog2 != null && dialog2.getWindow() != null) {
                    pointReadDialog.dialog = null;

                    if (pointReadDialog.playPlayer != null) {
                        if (pointReadDialog.playPlayer.isPlaying())
                            pointReadDialog.playPlayer.stop();
                        pointReadDialog.playPlayer.release();
                        pointReadDialog.playPlayer = null;
                    }

                    if (pointReadDialog.recordPlayer != null) {
                        if (pointReadDialog.recordPlayer.isPlaying())
                            pointReadDialog.recordPlayer.stop();
                        pointReadDialog.recordPlayer.stop();
                        pointReadDialog.recordPlayer.release();
                        pointReadDialog.recordPlayer = null;
                    }

                    if (pointReadDialog.recorder != null) {
                        pointReadDialog.recorder.cancel();
                        pointReadDialog.recorder = null;
                    }

                    if (pointReadDialog.recordTimer != null) {
                        pointReadDialog.recordTimer.cancel();
                        pointReadDialog.recordTimer = null;
                    }

                    if (pointReadDialog.progressTimer != null) {
                        pointReadDialog.progressTimer.cancel();
                    }

                    // The score becomes a grade in duration: above 80 gives 3, above 60 gives 2,
                    // above 30 gives 1, and 0 to 30 gives 0. For example, 75 gives 2 and exactly
                    // 30 gives 0. A negative score leaves duration unchanged and skips the list
                    // update below.
                    DialogItemData scoredItem = (DialogItemData) pointReadDialog.listener.payload;
                    if (pointReadDialog.lastScore > 80.0) {
                        scoredItem.duration = 3;
                    } else if (pointReadDialog.lastScore > 60.0) {
                        scoredItem.duration = 2;
                    } else if (pointReadDialog.lastScore > 30.0) {
                        scoredItem.duration = 1;
                    } else if (pointReadDialog.lastScore >= 0.0) {
                        scoredItem.duration = 0;
                    }

                    // A graded item gets count reset and sortOrder 2. The list then redraws, and
                    // DeferredAction 10 is posted to the list view so it runs after the current UI
                    // pass.
                    if (pointReadDialog.lastScore >= 0.0) {
                        scoredItem.count = 0;
                        scoredItem.sortOrder = 2;
                        // listener.target must be the diandu2 ClickListener whose own target is the
                        // Diandu2Main.
                        Diandu2Main diandu2Main = (Diandu2Main) ((ClickListener) pointReadDialog.listener.target).target;
                        diandu2Main.dialogAdapter.notifyDataSetChanged();
                        diandu2Main.dialogListView.post(new DeferredAction(10, pointReadDialog.listener));
                    }

                }
                return;

            case 4:
                // Role selection: nothing happens unless the chosen role differs from the current
                // filter. A null or empty role clears the filter and all marks. "All" or "ALL"
                // marks every line, and any other role marks just the lines whose imageUrl equals
                // it.
                RoleSelectDialog roleSelectDialog = (RoleSelectDialog) this.target;


                RecordCallback callbackHolder = roleSelectDialog.owner;
                String selectedRole = roleSelectDialog.selectedRole;
                Diandu2Main outerSelf = callbackHolder.owner;
                if (!outerSelf.roleFilter.equals(selectedRole)) {
                    if (!TextUtils.isEmpty(selectedRole)) {
                        if (!selectedRole.equals("All") && !selectedRole.equals("ALL")) {
                            int i, f;
                            outerSelf.roleFilter = selectedRole;
                            if (outerSelf.section.dialogdatalist != null) {
                                f = -1;
                                // Example: lines with imageUrl A, B, A and role A give sortOrder
                                // 1, 0, 1 and f = 2.
                                for (i = 0; i < outerSelf.section.dialogdatalist.size(); i++) {
                                    DialogItemData itemData = outerSelf.section.dialogdatalist.get(i);
                                    if (selectedRole.equals(itemData.imageUrl)) {
                                        itemData.sortOrder = 1;
                                        f = i;
                                    } else {
                                        itemData.sortOrder = 0;
                                    }
                                }
                                outerSelf.dialogAdapter.notifyDataSetChanged();
                                // The follow-up runnable is posted only when some line matched. It
                                // selects the last matching line, as the "All" case selects line 0.
                                if (f >= 0) {
                                    final int lastMatch = f;
                                    outerSelf.dialogListView.post(() -> {
                                        outerSelf.dialogListView.requestFocusFromTouch();
                                        outerSelf.dialogListView.setSelection(lastMatch);
                                    });
                                }
                            }
                            // A Toast duration of 1 is Toast.LENGTH_LONG; the message names the
                            // role now held in roleFilter.
                            Toast.makeText(outerSelf.activity, "请您点击“" + outerSelf.roleFilter + "”发言的右上角录音图标跟读。", 1).show();
                        } else {
                            outerSelf.roleFilter = selectedRole;
                            if (outerSelf.section.dialogdatalist != null) {

                                for (int i = 0; i < outerSelf.section.dialogdatalist.size(); i++) {
                                    DialogItemData itemData = outerSelf.section.dialogdatalist.get(i);
                                    itemData.sortOrder = 1;
                                }
                                outerSelf.dialogAdapter.notifyDataSetChanged();
                                // DeferredAction 9 receives the RecordCallback and is posted, so
                                // it runs after the list has been notified of the change.
                                outerSelf.dialogListView.post(new DeferredAction(9, callbackHolder));
                            }
                            Toast.makeText(outerSelf.activity, "请您点击发言的右上角录音图标进行跟读。", 1).show();
                        }
                    } else {
                        // Clearing the filter unmarks every line and shows no toast and no scroll.
                        outerSelf.roleFilter = "";
                        if (outerSelf.section.dialogdatalist != null) {
                            for (int i2 = 0; i2 < outerSelf.section.dialogdatalist.size(); i2++) {
                                outerSelf.section.dialogdatalist.get(i2).sortOrder = 0;
                            }
                            outerSelf.dialogAdapter.notifyDataSetChanged();
                        }
                    }
                    Locale.getDefault();
                    // The button label follows the new filter; with an empty filter only the fixed
                    // prefix remains.
                    outerSelf.recordButton.setText("我来读" + outerSelf.roleFilter);
                }

                return;

            case 5:
                // Audio fragment: cancels the hint countdown and then reports onPrepared if a
                // callback is set; the timer field stays non-null.
                AudioFragment exerciseDialog = (AudioFragment) this.target;
                CountDownTimer countDownTimer = exerciseDialog.hintDialog;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                PreparedCallback preparedCB = exerciseDialog.callback;
                if (preparedCB != null) {
                    preparedCB.onPrepared();
                }
                return;

            case 6:
                // Word dialog: the player is stopped only if playing, then released and nulled, as
                // in case 0.
                WordDialog wordDialog = (WordDialog) this.target;
                if (wordDialog.mediaPlayer != null) {
                    if (wordDialog.mediaPlayer.isPlaying())
                        wordDialog.mediaPlayer.stop();
                    wordDialog.mediaPlayer.release();
                    wordDialog.mediaPlayer = null;
                }
                return;

            case 7:
                // Dictation type dialog, with the same once-only guard as case 2. Type 0 changes
                // nothing. Any other type first stores the unit and index in
                // MainApp.cachedSettings. Types 1 to 4 then each navigate to their own screen, and
                // types 3 and 4 copy levels into the unit's m_wordtype before navigating. A type
                // above 4 stores the settings but navigates nowhere.
                DictationTypeDialog dictDialog = (DictationTypeDialog) this.target;
                Dialog _dialog = dictDialog.dialog;
                if (_dialog != null && _dialog.getWindow() != null) {
                    dictDialog.dialog = null;
                    DictationOptionListener settingsListener = dictDialog.callback;
                    int selectedType = dictDialog.type;
                    int wordType = dictDialog.levels;
                    if (selectedType != 0) {
                        ReaderCache session = MainApp.cachedSettings;
                        // unit must hold a BookInfo.UnitInfo, or the cast throws before anything
                        // is stored.
                        BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) settingsListener.unit;
                        session.lastUnit = unitInfo;
                        session.lastIndex = settingsListener.index;
                        // settingsListener.handler must be the list listener whose host is the
                        // DictationUnit.
                        DictationUnit dictationUnit = (DictationUnit) settingsListener.handler.host;
                        if (selectedType == 1) {
                            dictationUnit.activity.navController.navigate(R.id.id_dttextpaper);
                        } else if (selectedType == 2) {
                            dictationUnit.activity.navController.navigate(R.id.id_dttextonline);
                        } else if (selectedType == 3) {
                            unitInfo.m_wordtype = wordType;
                            dictationUnit.activity.navController.navigate(R.id.id_dtwordpaper);
                        } else if (selectedType == 4) {
                            unitInfo.m_wordtype = wordType;
                            dictationUnit.activity.navController.navigate(R.id.id_dtwordonline);
                        }
                    }
                }

                return;

            case 8:
                Object dismissListener = ((TypeDispatcher) this.target).listener;
                Dialog dismissedDialog = (Dialog) dialog;
                return;


            case 9:

                // Privacy tips dialog: kind 1 continues startup through the SplashActivity held by
                // the owner's SplashCallbacks; any other kind exits the app.
                PrivacyTipsDialog privacyTipsDialog = (PrivacyTipsDialog) this.target;
                SplashCallbacks splashCallBacks = (SplashCallbacks)privacyTipsDialog.owner;
                SplashActivity splashActivity;
                if (privacyTipsDialog.kind == 1) {
                    int splashFlag = SplashActivity.splashFlag;
                    splashActivity = splashCallBacks.activity;
                    splashActivity.proceed();
                }
                else {
                    MainApp.exitApp();
                }
                return;

            default:
                // Login dialog: listeners are removed and the auth is stopped and detached before
                // the result pair authErr and authState is reported, so the callback runs after
                // the auth has shut down.
                WechatLoginDialog loginDialog = (WechatLoginDialog) this.target;
                loginDialog.oauth.removeAllListeners();
                loginDialog.oauth.stopAuth();
                loginDialog.oauth.detach();
                if (loginDialog.listener != null) {
                    loginDialog.listener.onResult(loginDialog.authErr, loginDialog.authState);
                }
                // The ImageView drops the bitmap before it is recycled, because drawing a recycled
                // Bitmap throws.
                loginDialog.qrImageView.setImageBitmap(null);
                if (loginDialog.qrBitmap != null && !loginDialog.qrBitmap.isRecycled()) {
                    loginDialog.qrBitmap.recycle();
                    loginDialog.qrBitmap = null;
                }
        }
    }
}
