/*
 * Runs one small UI job, chosen by the integer code given to the constructor, on a target object
 * that each branch casts to the type it expects. Codes 0 to 28 each have their own branch, and any
 * other code falls to the default branch. The jobs include closing screens, rebuilding a toolbar
 * menu, dismissing loading popups, shrinking text until it fits, copying measured layout sizes
 * into fields, and making row heights equal. Codes 18, 20, 21 and 24 are polling loops: every path
 * through them posts this same instance again on the target's handler after 27 ms. A target of the
 * wrong type for its code throws ClassCastException inside run().
 */
package app.deferred;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.ToolbarMenuHost;
import androidx.appcompat.view.menu.MenuBuilder;

import app.callback.CallbackHolder;
import app.click.TypeDispatcher;
import app.device.DeviceLog;
import app.dispatch.SwitchDelegate;
import app.model.ReadProgress;
import app.model.SearchRecord;
import app.support.MultiTaskHelper;

import com.cysaren.xxword.Advert;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.AppMarket;
import com.cysaren.xxword.columns.Dictionary;
import com.cysaren.xxword.columns.ItemHolder;
import com.cysaren.xxword.columns.diandu.trackFragment;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.columns.diandu2.Diandu2Main;
import com.cysaren.xxword.columns.diandu2.RecordCallback;
import com.cysaren.xxword.columns.exercise.DragTouchListener;
import com.cysaren.xxword.columns.exercise.ExerciseDragTouchListener;
import com.cysaren.xxword.columns.exercise.WordTouchListener;
import com.cysaren.xxword.columns.exercise.exerType3;
import com.cysaren.xxword.columns.exercise.exerUnit;
import com.cysaren.xxword.columns.ganhuo.ColumnTouchListener;
import com.cysaren.xxword.columns.ganhuo.AudioFragment;
import com.cysaren.xxword.columns.ganhuo.FullScreenClass;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.ganhuo.OptionClickListener;
import com.cysaren.xxword.columns.ganhuo.SlideLoadCallback;
import com.cysaren.xxword.columns.ganhuo.classMain;
import com.cysaren.xxword.columns.pattern.PatternFollowClickListener;
import com.cysaren.xxword.columns.pattern.PatternItemInfo;
import com.cysaren.xxword.columns.pattern.patternFollow;
import com.cysaren.xxword.columns.selectBook;
import com.cysaren.xxword.columns.song.RevealInfo;
import com.cysaren.xxword.columns.song.SongMainClickListener;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.textbook.TextbookClickHandler;
import com.cysaren.xxword.columns.textbook.TextbookMainCallback;
import com.cysaren.xxword.columns.tingxie.DtWordOnline;
import com.cysaren.xxword.columns.tingxie.ButtonTouchListener;
import com.cysaren.xxword.columns.video.FilmPlayOnActivity;
import com.cysaren.xxword.qcode.Qcodepay;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;

/**
 * Runnable that performs one of several posted UI actions, chosen by an action code, on the given target.
 */
public final class DeferredAction implements Runnable {

    /**
     * Selects the branch in run(). Codes 0 to 28 have their own case, and every other value,
     * negative ones included, reaches the default branch.
     */
    public final int action;
    /**
     * Object the chosen branch acts on. Nothing is checked here, so it must be an instance of the
     * type that the case for this action casts it to.
     */
    public final Object target;

    /**
     * Stores both values without checking them, so a mismatched code and target only fail later,
     * when run() executes.
     */
    public DeferredAction(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0: {
                Object target2 = this.target;
                // The app is told to exit first, and the Advert screen is then started from the
                // Qcodepay's application context with the extra hasadv set to 0.
                MainApp.instance.exitApp();
                Intent intent = new Intent(((Qcodepay) target2).getApplicationContext(), Advert.class);
                intent.putExtra("hasadv", 0);
                ((Qcodepay) target2).startActivity(intent);
                return;
            }
            case 1: {
                ((Activity) this.target).finish();
                return;
            }
            case 2: {
                Object target3 = this.target;
                // Exceptions from the report-and-prune call are written to DeviceLog and do not
                // leave run().
                try {
                    CallbackHolder.reportAndPruneLogs((CallbackHolder) target3);
                    return;
                } catch (Exception e) {
                    DeviceLog.writeException(e);
                    return;
                }
            }
            // finishAfterTransition lets any exit transition play before the activity finishes,
            // unlike the plain finish() in case 1.
            case 3: {
                ((ComponentActivity) this.target).finishAfterTransition();
                return;
            }
            case 4: {
                // Rebuilds the toolbar menu from scratch. The window callback is asked to create
                // the menu and then to prepare it, and the menu is cleared again if either step
                // declines.
                final ToolbarMenuHost actionBar = (ToolbarMenuHost) this.target;
                MenuBuilder menuBuilder;
                final Menu menu = actionBar.getMenu();
                // Only a MenuBuilder can pause change dispatch. For any other Menu type,
                // menuBuilder stays null and every pause and resume step is skipped.
                if (menu instanceof MenuBuilder) {
                    menuBuilder = (MenuBuilder) menu;
                }
                else {
                    menuBuilder = null;
                }
                // Pausing dispatch while the menu is cleared and refilled turns many separate
                // item-change events into one.
                if (menuBuilder != null) {
                    menuBuilder.stopDispatchingItemsChanged();
                }
                try {
                    menu.clear();
                    final ToolbarMenuHost.ToolbarWindowCallback callback = actionBar.mWindowCallback;
                    // Because of short-circuit evaluation, onPreparePanel is never called when
                    // onCreatePanelMenu returns false. Either false result leaves an empty menu.
                    if (!callback.wrapped.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                }
                finally {
                    // This runs in finally, so dispatch is resumed even if the callback throws.
                    // Without it, the menu would stop reporting changes.
                    if (menuBuilder != null) {
                        menuBuilder.startDispatchingItemsChanged();
                    }
                }
                break;
            }
            case 5: {
                AppMarket appMarket = (AppMarket)this.target;
                // The popup is set to null after dismissing it, so running this action again does
                // nothing instead of dismissing a popup that is already gone.
                if (appMarket.loadingPopup != null) {
                    appMarket.loadingPopup.dismiss();
                    appMarket.loadingPopup = null;
                }
                break;
            }
            case 6: {
                ItemHolder holder = (ItemHolder)this.target;
                int width = holder.coverView.getWidth();
                // Sets the cover height to 1.5 times its current width, truncated to an int. A
                // width of 200 px gives 300 px, and 101 px gives 151 px. Before layout, getWidth
                // returns 0, so the cover would be set to 0 by 0.
                holder.coverView.setLayoutParams(new LinearLayout.LayoutParams(width, (int)(width * 1.5)));
                break;
            }
            case 7: {
                TextView wordText = ((Dictionary)this.target).wordText;
                LinearLayout parent = (LinearLayout) wordText.getParent();
                // Available width is the parent's width minus the parent's and the text view's
                // left and right padding. For example, 400 - 10 - 10 - 5 - 5 = 370 px.
                float maxWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                        - wordText.getPaddingLeft() - wordText.getPaddingRight();
                float textSize = wordText.getTextSize();
                // shrink the text in 2px steps until it fits the available width
                do {
                    // Size unit 0 is pixels. The first pass applies the current size unchanged.
                    // Each later pass applies a size 2 px smaller and measures the text at that
                    // size. The loop stops when the text fits or when the next size would be 2 px
                    // or less. Starting at 6 px, the loop applies 6 px and then 4 px, and never
                    // goes below that.
                    wordText.setTextSize(0, textSize);
                    textSize -= 2.0F;
                } while (textSize > 2.0F && wordText.getPaint().measureText(wordText.getText().toString()) > maxWidth);
                break;
            }
            case 8: {
                trackFragment fragment = (trackFragment)this.target;
                TextView titleView = fragment.titleView;
                RelativeLayout parent = (RelativeLayout) titleView.getParent();
                // Same width sum as case 7, minus twice the App_size_dp44 dimension in pixels. A
                // 600 px parent with no padding and a 132 px dimension leaves 600 - 264 = 336 px.
                float maxWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                        - titleView.getPaddingLeft() - titleView.getPaddingRight()
                        - fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp44) * 2;
                float textSize = titleView.getTextSize();
                // shrink the text in 2px steps until it fits the available width
                do {
                    titleView.setTextSize(0, textSize);
                    textSize -= 2.0F;
                } while (textSize > 2.0F && titleView.getPaint().measureText(titleView.getText().toString()) > maxWidth);
                break;
            }
            case 9: {
                RecordCallback callback = (RecordCallback)this.target;
                // Focus is taken in touch mode before the selection is set, so the list scrolls to
                // and marks row 0.
                callback.owner.dialogListView.requestFocusFromTouch();
                callback.owner.dialogListView.setSelection(0);
                break;
            }
            case 10: {
                // Follows CallbackHolder.target to a ClickListener, then that listener's target to
                // a Diandu2Main. It selects the row index stored in the listener instead of row 0.
                CallbackHolder callbackHolder = (CallbackHolder) this.target;
                ((Diandu2Main)((ClickListener)callbackHolder.target).target).dialogListView.requestFocusFromTouch();
                ((Diandu2Main) ((ClickListener) callbackHolder.target).target).dialogListView.setSelection(((ClickListener) callbackHolder.target).position);
                break;
            }
            case 11: {
                exerType3 exercise = (exerType3)this.target;
                // Copies the drag layout's measured height into answered and its width into
                // exerciseId. Both are 0 if this runs before layout.
                exercise.answered = exercise.dragLayout.getHeight();
                exercise.exerciseId = exercise.dragLayout.getWidth();
                break;
            }
            case 12: {
                WordTouchListener wordTouchListener = (WordTouchListener) this.target;
                // Same size copy as case 11, reached through the listener's controller.
                wordTouchListener.controller.answered = wordTouchListener.controller.dragLayout.getHeight();
                wordTouchListener.controller.exerciseId = wordTouchListener.controller.dragLayout.getWidth();
                break;
            }
            case 13: {
                WordTouchListener touchListener = (WordTouchListener) this.target;
                // Identical to case 12.
                touchListener.controller.answered = touchListener.controller.dragLayout.getHeight();
                touchListener.controller.exerciseId = touchListener.controller.dragLayout.getWidth();
                break;
            }
            case 14: {
                DragTouchListener touchListener = (DragTouchListener) this.target;
                // Copies the drag area's height into unusedIndex and its width into unusedCount on
                // the listener's exercise. Both are 0 before layout.
                touchListener.exercise.unusedIndex = touchListener.exercise.dragArea.getHeight();
                touchListener.exercise.unusedCount = touchListener.exercise.dragArea.getWidth();
                break;
            }
            case 15: {
                DragTouchListener touchListener = (DragTouchListener) this.target;
                // Identical to case 14.
                touchListener.exercise.unusedIndex = touchListener.exercise.dragArea.getHeight();
                touchListener.exercise.unusedCount = touchListener.exercise.dragArea.getWidth();
                break;
            }
            case 16: {
                ExerciseDragTouchListener exerciseDragTouchListener = (ExerciseDragTouchListener) this.target;
                // Copies the drag layout's height into screenWidth and its width into starCount on
                // the listener's exercise.
                exerciseDragTouchListener.exercise.screenWidth = exerciseDragTouchListener.exercise.dragLayout.getHeight();
                exerciseDragTouchListener.exercise.starCount = exerciseDragTouchListener.exercise.dragLayout.getWidth();
                break;
            }
            case 17: {
                exerUnit unit = (exerUnit)this.target;
                // Dismisses and clears the popup, so a repeated run does nothing.
                if (unit.loadingPopup != null) {
                    unit.loadingPopup.dismiss();
                    unit.loadingPopup = null;
                }
                break;
            }
            case 18: {
                // Playback tick for FullScreenClass. With lessonType 0, the position comes from
                // mediaPlayer and slides are advanced. Any other type reads the position from
                // videoView and shows no slides. After the work, the display is refreshed and the
                // tick is posted again.
                FullScreenClass fullScreenClass = (FullScreenClass) this.target;
                int h;
                if (fullScreenClass.lessonType == 0) {
                    // While isReady or isLoaded is set, the tick does nothing except post itself
                    // again 27 ms later.
                    if (fullScreenClass.isReady || fullScreenClass.isLoaded) {
                        fullScreenClass.handler.postDelayed(this, 27L);
                        break;
                    }
                    h = fullScreenClass.mediaPlayer.getCurrentPosition();
                    // A slide is due once the position passes currentSlideTime. A null slideList
                    // skips slide handling but still allows exercise handling.
                    if (h > fullScreenClass.currentSlideTime && fullScreenClass.slideList != null) {
                        SearchRecord tempItem = (SearchRecord)fullScreenClass.slideList.get(fullScreenClass.currentSlideIndex);
                        // The path is basePath + keyword. The slide is loaded only when this path
                        // differs from the one already shown, so the last slide is not reloaded on
                        // every later tick.
                        if (fullScreenClass.slidePath == null || !fullScreenClass.slidePath.equals(fullScreenClass.basePath + tempItem.keyword)) {
                            fullScreenClass.slidePath = fullScreenClass.basePath + tempItem.keyword;
                            File slideFile = new File(fullScreenClass.slidePath);
                            // Uses the local file if it exists. Otherwise, the slide is downloaded
                            // from the record's result to slidePath on the cached executor, with a
                            // SwitchDelegate of code 26 wrapping this runnable.
                            if (slideFile.exists()) {
                                fullScreenClass.slideImage.setImageURI(Uri.fromFile(slideFile));
                            } else {
                                new FileDownloadTask(new SwitchDelegate(26, this)).executeOnExecutor(NetworkTask.cachedExecutor, new String[]{tempItem.result, fullScreenClass.slidePath});
                            }

                            // Advances only while another slide exists. The next slide's id
                            // becomes the new threshold against the position. On the last slide,
                            // both the index and the threshold stay the same.
                            if (fullScreenClass.currentSlideIndex + 1 < fullScreenClass.slideList.size()) {
                                ++fullScreenClass.currentSlideIndex;
                                fullScreenClass.currentSlideTime = ((SearchRecord)fullScreenClass.slideList.get(fullScreenClass.currentSlideIndex)).id;
                            }
                        }
                    }
                } else {
                    if (fullScreenClass.videoView.preparing || fullScreenClass.isReady || fullScreenClass.videoView.stopped || fullScreenClass.isLoaded) {
                        fullScreenClass.handler.postDelayed(this, 27L);
                        break;
                    }
                    h = fullScreenClass.videoView.getCurrentPosition();
                }

                // Exercise step. A negative index means no exercise is armed yet. That branch adds
                // one to the index and takes the threshold from that entry's category. For
                // example, -1 becomes 0, and the threshold becomes entry 0's category.
                if (h > fullScreenClass.nextExerciseTime && fullScreenClass.exerciseList != null) {
                    if (fullScreenClass.currentExerciseIndex >= 0) {
                        // A non-null slideTask blocks a second dialog. Playback is paused, and for
                        // video the position is saved in resumePosition before an AudioFragment in
                        // mode 1 is shown with a SlideLoadCallback.
                        if (fullScreenClass.slideTask == null && fullScreenClass.currentExerciseIndex < fullScreenClass.exerciseList.size()) {
                            if (fullScreenClass.lessonType == 0) {
                                fullScreenClass.mediaPlayer.pause();
                            } else {
                                fullScreenClass.resumePosition = fullScreenClass.videoView.getCurrentPosition();
                                fullScreenClass.videoView.pause();
                            }

                            ReadProgress progressItem = (ReadProgress)fullScreenClass.exerciseList.get(fullScreenClass.currentExerciseIndex);
                            SlideLoadCallback callback = new SlideLoadCallback(fullScreenClass);
                            fullScreenClass.slideTask = new AudioFragment(fullScreenClass, progressItem, callback, 1);
                            fullScreenClass.slideTask.show();
                        }
                    } else {
                        // The >= 0 check below keeps a starting index below -1 from being used as
                        // a list index. In that case, the threshold is left as it was.
                        ++fullScreenClass.currentExerciseIndex;
                        if (fullScreenClass.currentExerciseIndex < fullScreenClass.exerciseList.size() && fullScreenClass.currentExerciseIndex >= 0) {
                            fullScreenClass.nextExerciseTime = ((ReadProgress)fullScreenClass.exerciseList.get(fullScreenClass.currentExerciseIndex)).category;
                        }
                    }
                }

                // Runs on every active tick, whether or not a slide or exercise changed.
                FullScreenClass.updateProgressDisplay(fullScreenClass, fullScreenClass.lastSeekTime, h);
                fullScreenClass.handler.postDelayed(this, 27L);
                break;
            }
            case 19: {
                ColumnTouchListener columnTouchListener = (ColumnTouchListener) this.target;
                // Copies the drag area's height into itemIndex and its width into selectedIndex on
                // the listener's owner.
                columnTouchListener.owner.itemIndex = columnTouchListener.owner.dragArea.getHeight();
                columnTouchListener.owner.selectedIndex = columnTouchListener.owner.dragArea.getWidth();
                break;
            }
            case 20: {
                // Same tick as case 18 for classMain. It waits on playbackFinished or isSeeking
                // and reads audioPlayer for type 0.
                classMain lesson = (classMain) this.target;
                int j;
                if (lesson.lessonType == 0) {
                    // For audio, either flag only delays the work. The tick is posted again
                    // without reading a position.
                    if (lesson.playbackFinished || lesson.isSeeking) {
                        lesson.handler.postDelayed(this, 27L);
                        break;
                    }
                    j = lesson.audioPlayer.getCurrentPosition();
                    if (j > lesson.currentStartTime && lesson.slideList != null) {
                        SearchRecord slideData = (SearchRecord) lesson.slideList.get(lesson.currentIndex);
                        // Reloads only when basePath + keyword differs from the current
                        // slideImagePath. A missing file is downloaded with a MultiCallback of
                        // code 0 wrapping this runnable.
                        if (lesson.slideImagePath == null || !lesson.slideImagePath.equals(lesson.basePath + slideData.keyword)) {
                            lesson.slideImagePath = lesson.basePath + slideData.keyword;
                            File slideFile = new File(lesson.slideImagePath);
                            if (slideFile.exists()) {
                                lesson.slideImageView.setImageURI(Uri.fromFile(slideFile));
                            } else {
                                new FileDownloadTask(new MultiCallback(0, this)).executeOnExecutor(NetworkTask.cachedExecutor, new String[]{slideData.result, lesson.slideImagePath});
                            }

                            if (lesson.currentIndex + 1 < lesson.slideList.size()) {
                                ++lesson.currentIndex;
                                lesson.currentStartTime = ((SearchRecord)lesson.slideList.get(lesson.currentIndex)).id;
                            }
                        }
                    }
                } else {
                    if (lesson.videoView.preparing || lesson.playbackFinished || lesson.videoView.stopped || lesson.isSeeking) {
                        lesson.handler.postDelayed(this, 27L);
                        break;
                    }
                    j = lesson.videoView.getCurrentPosition();
                }

                // Same arming rule as case 18, with exerciseIndex and exerciseStartTime. A
                // negative index is armed from the entry's category, and pendingTask blocks
                // repeated dialogs.
                if (j > lesson.exerciseStartTime && lesson.exerciseList != null) {
                    if (lesson.exerciseIndex >= 0) {
                        if (lesson.pendingTask == null && lesson.exerciseIndex < lesson.exerciseList.size()) {
                            if (lesson.lessonType == 0) {
                                lesson.audioPlayer.pause();
                            } else {
                                lesson.playPosition = lesson.videoView.getCurrentPosition();
                                lesson.videoView.pause();
                            }

                            ReadProgress readHistoryItem = (ReadProgress)lesson.exerciseList.get(lesson.exerciseIndex);
                            OptionClickListener historyCallback = new OptionClickListener(lesson);
                            // Differs from case 18: the dialog is built from lesson.activity in
                            // mode 0, with an OptionClickListener. For video, the position is
                            // saved in playPosition before pausing.
                            lesson.pendingTask = new AudioFragment(lesson.activity, readHistoryItem, historyCallback, 0);
                            lesson.pendingTask.show();
                        }
                    } else {
                        ++lesson.exerciseIndex;
                        if (lesson.exerciseIndex < lesson.exerciseList.size() && lesson.exerciseIndex >= 0) {
                            lesson.exerciseStartTime = ((ReadProgress)lesson.exerciseList.get(lesson.exerciseIndex)).category;
                        }
                    }
                }

                lesson.updateTimeDisplay(lesson.duration, j);
                lesson.handler.postDelayed(this, 27L);
                break;
            }
            case 21: {
                patternFollow patternFollow = (patternFollow) this.target;
                // The tick stays idle while recordingState is not 0 or isAudioPaused is set. The
                // pause branch below sets isAudioPaused, so the loop idles from then on while that
                // flag stays set.
                if (patternFollow.recordingState != 0 || patternFollow.isAudioPaused) {
                    patternFollow.uiHandler.postDelayed(this, 27L);
                    break;
                }
                // Also idles while the video is preparing, in error, or stopped, or while
                // isStarted is set.
                if (patternFollow.videoView.preparing || patternFollow.videoView.error || patternFollow.videoView.stopped || patternFollow.isStarted) {
                    patternFollow.uiHandler.postDelayed(this, 27L);
                    break;
                }

                int k = patternFollow.videoView.getCurrentPosition();
                // With no items, only the progress display is updated.
                if (patternFollow.itemCount <= 0) {
                    patternFollow.updateProgress(patternFollow.videoView.duration, k);
                    patternFollow.uiHandler.postDelayed(this, 27L);
                    break;
                }

                // Forward scan, used when no jump target is pending. The scan runs from
                // currentIndex + 1 and stops at the first item whose start, in seconds times 1000,
                // is still ahead of the position. The result is the last item already reached.
                if (!patternFollow.isPlayingTarget) {
                    int itemIndex = -1;
                    PatternItemInfo nextItem = null;

                    for (int i = patternFollow.currentIndex + 1; i < patternFollow.itemCount; i++) {
                        PatternItemInfo item = (PatternItemInfo) patternFollow.items.get(i);
                        // Example: currentIndex 1, position 12500 ms, items 2 to 4 start at 10.0,
                        // 12.0 and 15.0 s. Item 3 is chosen, because 12000 <= 12500 and 15000 >
                        // 12500.
                        if ((double) k >= item.startTime * 1000.0) {
                            nextItem = item;
                            itemIndex = i;
                        } else {
                            break;
                        }
                    }

                    // No newly reached item means nothing changes on this tick.
                    if (nextItem == null || itemIndex == patternFollow.currentIndex) {
                        patternFollow.updateProgress(patternFollow.videoView.duration, k);
                        patternFollow.uiHandler.postDelayed(this, 27L);
                        break;
                    }

                    // If audio is not marked as playing, or readTextContinue is set, playItem
                    // moves to the reached item.
                    if (!patternFollow.isAudioPlaying || patternFollow.readTextContinue) {
                        Log.i("Video", "POS:" + k + "GO:" + itemIndex + "###################");
                        patternFollow.playItem(patternFollow, itemIndex);
                        patternFollow.updateProgress(patternFollow.videoView.duration, k);
                        patternFollow.uiHandler.postDelayed(this, 27L);
                        break;
                    }

                    // Otherwise playback stops at the item boundary: the flags change, the button
                    // shows the play icon with tag 1, and the video is paused.
                    patternFollow.isAudioPlaying = false;
                    patternFollow.isAudioPaused = true;
                    patternFollow.playButton.setImageResource(R.drawable.ic_bottom_play);
                    patternFollow.playButton.setTag(1);
                    patternFollow.videoView.pause();
                    patternFollow.updateProgress(patternFollow.videoView.duration, k);
                    patternFollow.uiHandler.postDelayed(this, 27L);
                    break;
                }

                // Jump target pending: this finds the first item whose end lies after the
                // position.
                int entryIndex = -1;
                for (int i = 0; i < patternFollow.itemCount; i++) {
                    PatternItemInfo item = (PatternItemInfo) patternFollow.items.get(i);
                    // An endTime below 0.001 counts as open-ended and uses the video duration.
                    // Example: ends 5.0 s and 0 at position 7000 ms give entryIndex 1. If no item
                    // qualifies, entryIndex stays -1.
                    int endPos = item.endTime < 0.001 ? patternFollow.videoView.duration : (int) (item.endTime * 1000.0);
                    if (k < endPos) {
                        entryIndex = i;
                        break;
                    }
                }

                // Once the position is inside the wanted item, isPlayingTarget is cleared so the
                // next tick returns to the forward scan.
                if (patternFollow.currentIndex == entryIndex) {
                    patternFollow.isPlayingTarget = false;
                    Log.i("Video", "Pos:" + k + "Want:" + patternFollow.currentIndex + "#####NOW:" + entryIndex + "#######");
                }

                patternFollow.updateProgress(patternFollow.videoView.duration, k);
                patternFollow.uiHandler.postDelayed(this, 27L);
                break;
            }
            case 22: {
                MultiTaskHelper multiTaskHelper = (MultiTaskHelper) this.target;
                // Reaches the patternFollow through the helper's owner, which is cast to
                // PatternFollowClickListener.
                patternFollow innerPatternFollow = ((PatternFollowClickListener) multiTaskHelper.owner).follow;
                // showDelay is passed as both arguments, and the record label and icon level 1
                // are restored.
                int progress = innerPatternFollow.showDelay;
                innerPatternFollow.updateProgress(progress, progress);
                ((PatternFollowClickListener) multiTaskHelper.owner).follow.recordText.setText("点击录音");
                ((PatternFollowClickListener) multiTaskHelper.owner).follow.recordIcon.setImageLevel(1);
                break;
            }
            case 23: {
                // Makes the TextViews in each row the same height. Every child of baseLayout is
                // cast to LinearLayout and treated as one row.
                int i = 0;
                while (true) {
                    selectBook selectBook = (selectBook) this.target;
                    if (i >= selectBook.baseLayout.getChildCount()) {
                        break;
                    }

                    LinearLayout layout = (LinearLayout) selectBook.baseLayout.getChildAt(i);
                    int maxHeight = 0;

                    // First pass finds the tallest TextView in the row and ignores children of
                    // other types. Heights 40, 60 and 50 give 60.
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        if (layout.getChildAt(j) instanceof TextView) {
                            TextView tempText = (TextView) layout.getChildAt(j);
                            if (tempText.getHeight() > maxHeight) {
                                maxHeight = tempText.getHeight();
                            }
                        }
                    }

                    // Second pass raises only the shorter TextViews to that height, so the tallest
                    // one keeps its layout params untouched.
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        if (layout.getChildAt(j) instanceof TextView) {
                            TextView tempText = (TextView) layout.getChildAt(j);
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tempText.getLayoutParams();

                            // Height is set both in the layout params and with setHeight, so the
                            // view keeps that height even if its text would need less.
                            if (maxHeight > tempText.getHeight()) {
                                param.height = maxHeight;
                                tempText.setLayoutParams(param);
                                tempText.setHeight(maxHeight);
                            }
                        }
                    }

                    // Turning off baseline alignment keeps the row from shifting its children
                    // vertically to line up their text baselines, so they stay top-aligned.
                    layout.setBaselineAligned(false);
                    i++;
                }
                break;
            }
            case 24: {
                songMain songMain = (songMain) this.target;
                // Same tick as case 21 for songMain, with playSentence and setTimeRange. The pause
                // branch below sets sentenceEnded, and this check then keeps the loop idle while
                // that flag stays set.
                if (songMain.playState != 0 || songMain.sentenceEnded) {
                    songMain.handler.postDelayed(this, 27L);
                    break;
                }
                if (songMain.videoView.preparing || songMain.videoView.error || songMain.videoView.stopped || songMain.isVideoReady) {
                    songMain.handler.postDelayed(this, 27L);
                    break;
                }
                // Also idles while isAwaitingResult is set, a wait that case 21 does not have.
                if (songMain.isAwaitingResult) {
                    songMain.handler.postDelayed(this, 27L);
                    break;
                }

                int playbackMs = songMain.videoView.getCurrentPosition();
                if (songMain.songCount <= 0) {
                    songMain.setTimeRange(songMain.videoView.duration, playbackMs);
                    songMain.handler.postDelayed(this, 27L);
                    break;
                }

                if (!songMain.isPlaying) {
                    int itemIndex = -1;
                    RevealInfo nextItem = null;

                    // Forward scan from playingIndex + 1 for the last sentence whose playbackStart
                    // in seconds times 1000 has been reached. It stops at the first sentence still
                    // ahead.
                    for (int i = songMain.playingIndex + 1; i < songMain.songCount; i++) {
                        RevealInfo item = (RevealInfo) songMain.songItems.get(i);
                        if ((double) playbackMs >= item.playbackStart * 1000.0) {
                            nextItem = item;
                            itemIndex = i;
                        } else {
                            break;
                        }
                    }

                    if (nextItem == null || itemIndex == songMain.playingIndex) {
                        songMain.setTimeRange(songMain.videoView.duration, playbackMs);
                        songMain.handler.postDelayed(this, 27L);
                        break;
                    }

                    // Moves to the reached sentence unless isSongStarted is set and
                    // readTextContinue is not. In that case, playback stops at the sentence
                    // boundary.
                    if (!songMain.isSongStarted || songMain.readTextContinue) {
                        Log.i("Video", "POS:" + playbackMs + "GO:" + itemIndex + "###################");
                        songMain.playSentence(songMain, itemIndex);
                        songMain.setTimeRange(songMain.videoView.duration, playbackMs);
                        songMain.handler.postDelayed(this, 27L);
                        break;
                    }

                    // Stops at the boundary: flags change, the play icon is shown with tag 1, and
                    // the video pauses.
                    songMain.isSongStarted = false;
                    songMain.sentenceEnded = true;
                    songMain.playButton.setImageResource(R.drawable.ic_bottom_play);
                    songMain.playButton.setTag(1);
                    songMain.videoView.pause();
                    songMain.setTimeRange(songMain.videoView.duration, playbackMs);
                    songMain.handler.postDelayed(this, 27L);
                    break;
                }

                // First sentence whose end is after the position. A playbackEnd below 0.001 uses
                // the video duration. A match with playingIndex clears isPlaying.
                int entryIndex = -1;
                for (int i = 0; i < songMain.songCount; i++) {
                    RevealInfo item = (RevealInfo) songMain.songItems.get(i);
                    int endTime = item.playbackEnd < 0.001 ? songMain.videoView.duration : (int) (item.playbackEnd * 1000.0);
                    if (playbackMs < endTime) {
                        entryIndex = i;
                        break;
                    }
                }

                if (songMain.playingIndex == entryIndex) {
                    songMain.isPlaying = false;
                    Log.i("Video", "Pos:" + playbackMs + "Want:" + songMain.playingIndex + "#####NOW:" + entryIndex + "#######");
                }

                songMain.setTimeRange(songMain.videoView.duration, playbackMs);
                songMain.handler.postDelayed(this, 27L);
                break;
            }
            case 25: {
                MultiTaskHelper inner = (MultiTaskHelper) this.target;
                // The label, icon and range are reset only while the owner is not destroyed.
                // sentenceDuration is passed as both arguments.
                if (!((SongMainClickListener) inner.owner).owner.destroyed) {
                    ((SongMainClickListener) inner.owner).owner.setTimeRange(((SongMainClickListener) inner.owner).owner.sentenceDuration, ((SongMainClickListener) inner.owner).owner.sentenceDuration);
                    ((SongMainClickListener) inner.owner).owner.recordText.setText("点击录音");
                    ((SongMainClickListener) inner.owner).owner.recordImage.setImageLevel(1);
                }
                break;
            }
            case 26: {
                TextbookMainCallback listener = (TextbookMainCallback) this.target;
                // Same popup dismissal as case 5, reached through the callback's textbook.
                if (listener.textbook.loadingPopup != null) {
                    listener.textbook.loadingPopup.dismiss();
                    listener.textbook.loadingPopup = null;
                }
                break;
            }
            case 27: {
                TypeDispatcher typeDispatcher = (TypeDispatcher) this.target;
                // Only while the host is not destroyed: the progress label takes the total-time
                // text, and the seek bar is set to durationMs.
                if (!((TextbookClickHandler) typeDispatcher.listener).host.destroyed) {
                    ((TextbookClickHandler) typeDispatcher.listener).host.progressText.setText(((TextbookClickHandler) typeDispatcher.listener).host.totalTimeText.getText());
                    ((TextbookClickHandler) typeDispatcher.listener).host.seekBar.setProgress(((TextbookClickHandler) typeDispatcher.listener).host.durationMs);
                }
                break;
            }
            case 28: {
                ButtonTouchListener callback = (ButtonTouchListener) this.target;
                // playMode is reset to 0 before the word at currentWord.level + 1 is played, with
                // the flag set to true.
                callback.online.playMode = 0;
                DtWordOnline.playWordAt(callback.online, callback.online.currentWord.level + 1, true);
                break;
            }
            default: {
                // Any code other than 0 to 28 lands here, so the target must be a
                // FilmPlayOnActivity.
                FilmPlayOnActivity.toggleControls((FilmPlayOnActivity) this.target);
                break;
            }
        }
    }
}
