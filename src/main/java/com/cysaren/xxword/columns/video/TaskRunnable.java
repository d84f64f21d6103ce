/*
 * Bundles many small delayed or posted jobs into one Runnable, where the type given to the
 * constructor picks which branch run() executes and target is cast to the object that branch
 * expects. Two branches poll video playback every 27 ms to follow subtitle lines or rhyme items,
 * one polls a DownloadManager download every 200 ms, and one drives list auto-scrolling frame by
 * frame. The rest are one-shot jobs such as image fades, drawer peeking, grid sizing, finishing
 * activities and resetting record controls. The caller must pair each type with the matching
 * target class, since every branch casts without checking; any type outside 0 to 18 treats target
 * as a View.
 */
package com.cysaren.xxword.columns.video;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ListViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayoutAccess;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPagerAccess;

import com.alipay.sdk.app.PayResultActivity;
import com.alipay.sdk.m.c0.WebWindow;
import com.cysaren.xxword.Advert;
import com.cysaren.xxword.R;
import com.cysaren.xxword.aliapi.Alipayresult;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.games.gameLink;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.settings.sysInfo;
import com.cysaren.xxword.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.xxword.utilitis.AnimationRunner;
import com.cysaren.xxword.utilitis.AutoSwitchImageView;
import com.cysaren.xxword.utilitis.BaseActivity;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.Downloader;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ClickListener;

import java.util.Locale;

import control.Controller;
import drawer.DrawerState;
import graphics.AnimatedDrawable;
import app.support.MultiTaskHelper;
import resultdialog.Task;
import dorlafen.AudioItem;
import dorlafen.ControlClickListener;
import scrolling.ScrollAnimator;
import scrolling.ScrollState;
import app.focus.AppHelper;

/** Runnable whose {@code type} selects which task is run on {@code target}. */
public final class TaskRunnable implements Runnable {

    /**
     * Chosen at construction and never changed, so a posted instance always reruns the same branch
     * when it reposts itself.
     */
    public final int type;

    /**
     * Must be an instance of the class the selected branch casts to, or run() throws
     * ClassCastException.
     */
    public final Object target;

    /**
     * The caller sets the pairing of type and target here; nothing checks that they match.
     */
    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * The polling branches repost this same instance rather than a new one, so removing it from
     * the handler stops the loop.
     */
    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                videoMain main = (videoMain) this.target;
                // Playback is followed only when playState is 0 and none of these flags is set;
                // otherwise the method falls through to the repost, so checking resumes 27 ms
                // later.
                if (main.playState != 0 || main.autoAdvance || (main.videoView.isBuffering ||
                        main.videoView.isCompleted || main.videoView.isError ||
                        main.isReady || main.isScored)) {
                    // Schedule the next check regardless
                } else {
                    int pos = main.videoView.getCurrentPosition();
                    // With no lines there is nothing to match, so only the time display is
                    // refreshed.
                    if (main.lineCount <= 0) {
                        main.updateTimeDisplay(main.videoView.duration,
                                pos);
                        main.handler.postDelayed(this, 27L);
                        return;
                    }

                    int nextPos;
                    LocationItem nextLine = null;

                    // While playing is set, this pass only waits for the position to reach
                    // currentLine, then clears the flag so the forward search below can resume.
                    if (main.playing) {
                        // Find the line that contains the current position
                        int foundPos = -1;
                        for (int index = 0; index < main.lineCount; index++) {
                            // longitude holds a line's end time in seconds; a value under 0.001
                            // means open-ended and is replaced by the whole video duration, so the
                            // last line always covers the tail.
                            double lat = ((LocationItem) main.lineList.get(index)).longitude;
                            int time = lat < 0.001 ? main.videoView.duration
                                    : (int) (lat * 1000.0);
                            // Example: ends 4.0 and 9.5 s with pos 6200 ms give foundPos 1, since
                            // 6200 is not below 4000 but is below 9500. If no end exceeds pos,
                            // foundPos stays -1.
                            if (pos < time) {
                                foundPos = index;
                                break;
                            }
                        }
                        if (main.currentLine == foundPos) {
                            main.playing = false;
                            Log.i("Video", "Pos:" + pos + "Want:" + main.currentLine + "#####NOW:" + foundPos + "#######");
                        }
                        main.updateTimeDisplay(main.videoView.duration,
                                pos);
                        main.handler.postDelayed(this, 27L);
                        return;
                    }

                    // Search forward for next line to play
                    nextPos = -1;
                    for (int index = main.currentLine + 1; index < main.lineCount; index++) {
                        LocationItem item = (LocationItem) main.lineList.get(index);
                        if (pos < item.latitude * 1000.0) {
                            break;
                        }
                        nextLine = item;
                        nextPos = index;
                    }

                    if (nextLine != null && nextPos != main.currentLine) {
                        // When busy is set and continuous reading is off, playback pauses at the
                        // line boundary instead of advancing, and autoAdvance then holds off
                        // further tracking until it is cleared.
                        if (main.busy && !main.readTextContinue) {
                            main.busy = false;
                            main.autoAdvance = true;
                            main.playButton.setImageResource(R.drawable.ic_bottom_play);
                            // Tag 1 marks the button as showing the play icon, matching the image
                            // set just above.
                            main.playButton.setTag(1);
                            main.videoView.pause();
                        } else {
                            Log.i("Video", "POS:" + pos + "GO:" + nextPos + "###################");
                            videoMain.playLine(main, nextPos);
                        }
                    }
                    main.updateTimeDisplay(main.videoView.duration,
                            pos);
                }
                // Every path through this branch reposts itself, so the 27 ms polling continues
                // until the runnable is removed from the handler.
                main.handler.postDelayed(this, 27L);
                return;
            }

            case 1: {
                MultiTaskHelper holderWrapper = (MultiTaskHelper) this.target;
                videoMain ra = ((VideoControlClickListener) holderWrapper.owner).main;
                // Passing scoreDelayMs as both total and position shows the display as complete.
                ra.updateTimeDisplay(ra.scoreDelayMs,
                        ra.scoreDelayMs);
                ((VideoControlClickListener) holderWrapper.owner).main.recordText.setText("点击录音");
                ((VideoControlClickListener) holderWrapper.owner).main.recordIcon.setImageLevel(1);
                return;
            }

            case 2:
                // Delegates wholly to FilmPlayPortrait.toggleControls.
                FilmPlayPortrait.toggleControls((FilmPlayPortrait) this.target);
                return;

            case 3: {
                AutoSwitchImageView autoSwitchImageView = (AutoSwitchImageView) this.target;
                // The fade stops only in sequential mode, on the last image, and when running is
                // false; any other state keeps cycling.
                if (autoSwitchImageView.randomOrder || autoSwitchImageView.currentIndex != autoSwitchImageView.imageIds.length - 1 || autoSwitchImageView.running) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setDuration(830);
                    autoSwitchImageView.startAnimation(alphaAnimation);
                    // The listener receives both the view and this runnable, so what happens after
                    // the 830 ms fade-out is decided there.
                    alphaAnimation.setAnimationListener(new com.cysaren.xxword.utilitis.ReadItem(autoSwitchImageView, this));
                    return;
                }
                // Removing this runnable ends any pending reposts for the view.
                autoSwitchImageView.removeCallbacks(this);
                return;
            }

            case 4: {
                BaseFragment fragent = (BaseFragment) this.target;
                if (fragent.getActivity() != null) {
                    // hasResumed acts as a once-only guard: the first run sets it, and later runs
                    // on the same activity return before sending the request again.
                    if ((fragent.getActivity() instanceof BaseActivity) && ((BaseActivity) fragent.getActivity()).hasResumed) {
                        return;
                    }
                    if (fragent.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) fragent.getActivity()).hasResumed = true;
                    }
                    // UserIndex defaults to 0 when the preference has never been stored.
                    int userIndex = fragent.getActivity().getApplicationContext().getSharedPreferences("SZWSFiles", 0).getInt("UserIndex", 0);
                    // ClickListener type 1 wrapping this runnable receives the result of the
                    // request.
                    new NetworkTask(new ClickListener(1, this)).getLastDevice(String.valueOf(152), String.valueOf(userIndex));
                    return;
                }
                return;
            }

            case 5: {
                AnimationRunner animationRunner = (AnimationRunner) this.target;
                // While the current frame is not the last one, this re-checks every 100 ms through
                // timerTask. The runner is finished only on the last frame.
                if (animationRunner.getFrame(animationRunner.getNumberOfFrames() - 1) != animationRunner.getCurrent()) {
                    // delay is set to the same 100 ms used for the repost.
                    animationRunner.delay = 100;
                    animationRunner.handler.postDelayed(animationRunner.timerTask, 100);
                    return;
                }
                AnimationRunner.finish(animationRunner);
                return;
            }

            case 6: {
                rhymeMain main = (rhymeMain) this.target;
                // Mirrors the video branch above for rhymeMain, with pendingPlay and videoReady or
                // scoreRequested in place of autoAdvance, isReady and isScored.
                if (main.playState != 0 || main.pendingPlay || (main.videoView.isBuffering ||
                        main.videoView.isCompleted || main.videoView.isError ||
                        main.videoReady || main.scoreRequested)) {
                    // Schedule the next check regardless
                } else {
                    int pos = main.videoView.getCurrentPosition();
                    if (main.itemCount <= 0) {
                        main.updateProgressText(main.videoView.duration,
                                pos);
                        main.handler.postDelayed(this, 27L);
                        return;
                    }

                    AudioItem nextItem = null;
                    int nextIdx;

                    if (main.playing) {
                        int foundPos = -1;
                        for (int index = 0; index < main.itemCount; index++) {
                            // duration is read as the item's end time in seconds; values under
                            // 0.001 fall back to the full video length, as in the line search
                            // above.
                            double dur = ((AudioItem) main.rhymeItems.get(index)).duration;
                            int durMs = dur < 0.001 ? main.videoView.duration
                                    : (int) (dur * 1000.0);
                            if (pos < durMs) {
                                foundPos = index;
                                break;
                            }
                        }
                        if (main.selectedIndex == foundPos) {
                            main.playing = false;
                            Log.i("Video", "Pos:" + pos + "Want:" + main.selectedIndex + "#####NOW:" + foundPos + "#######");
                        }
                        main.updateProgressText(main.videoView.duration,
                                pos);
                        main.handler.postDelayed(this, 27L);
                        return;
                    }

                    nextIdx = -1;
                    // Keeps the last item after selectedIndex whose startTime has passed, so
                    // several items crossed between polls resolve to the latest one.
                    for (int index = main.selectedIndex + 1; index < main.itemCount; index++) {
                        AudioItem item = (AudioItem) main.rhymeItems.get(index);
                        if (pos < item.startTime * 1000.0) {
                            break;
                        }
                        nextItem = item;
                        nextIdx = index;
                    }

                    if (nextItem != null && nextIdx != main.selectedIndex) {
                        // With an item selected and continuous reading off, playback pauses and
                        // pendingPlay blocks tracking, as busy and autoAdvance do in the video
                        // branch.
                        if (main.itemSelected && !main.readTextContinue) {
                            main.itemSelected = false;
                            main.pendingPlay = true;
                            main.playButton.setImageResource(R.drawable.ic_bottom_play);
                            main.playButton.setTag(1);
                            main.videoView.pause();
                        } else {
                            Log.i("Video", "POS:" + pos + "GO:" + nextIdx + "###################");
                            rhymeMain.playItemAt(main, nextIdx);
                        }
                    }
                    main.updateProgressText(main.videoView.duration,
                            pos);
                }
                main.handler.postDelayed(this, 27L);
                return;
            }

            case 7: {
                MultiTaskHelper holderWrapper = (MultiTaskHelper) this.target;
                rhymeMain activity = ((ControlClickListener) holderWrapper.owner).host;
                // The record label and icon are reset only while the view still exists.
                if (!activity.destroyed) {
                    // scoreDelay is passed as both total and position, so the progress text shows
                    // the full delay.
                    activity.updateProgressText(activity.scoreDelay,
                            activity.scoreDelay);
                    ((ControlClickListener) holderWrapper.owner).host.recordText.setText("点击录音");
                    ((ControlClickListener) holderWrapper.owner).host.recordIcon.setImageLevel(1);
                    return;
                }
                return;
            }

            case 8:
                ((Task) this.target).setState(0);
                return;

            case 9: {
                ScrollState scrollState = (ScrollState) this.target;
                if (scrollState.active) {
                    // On the first frame the animator is started at the current animation time
                    // with no end time, and initialScale is set to 0.5.
                    if (scrollState.firstRun) {
                        scrollState.firstRun = false;
                        ScrollAnimator animator = scrollState.animator;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        animator.startTime = currentAnimationTimeMillis;
                        animator.endTime = -1;
                        animator.lastTime = currentAnimationTimeMillis;
                        animator.initialScale = 0.5f;
                    }
                    // Scrolling stops once a recorded end time plus duration has passed, or as
                    // soon as canContinue() reports false.
                    if ((scrollState.animator.endTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scrollState.animator.endTime + scrollState.animator.duration) || !scrollState.canContinue()) {
                        scrollState.active = false;
                        return;
                    }
                    // A single ACTION_CANCEL (action 3) is sent to the view, once per activation,
                    // so it drops the touch gesture it was tracking before scrolling starts.
                    if (scrollState.needsCancel) {
                        scrollState.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        scrollState.view.onTouchEvent(obtain);
                        obtain.recycle();
                    }
                    ScrollAnimator scroller = scrollState.animator;
                    // lastTime is zero only if the start step never ran, and the elapsed time
                    // below would then be meaningless.
                    if (scroller.lastTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    float interpolate = scroller.interpolate(now);
                    long elapsed = now - scroller.lastTime;
                    scroller.lastTime = now;
                    // The factor is 4t(1-t), peaking at 1 when t is 0.5. Example: t 0.5, 16 ms
                    // elapsed and scale 2 scroll 1*16*2 = 32 px; at t 0 or 1 the step is 0.
                    ListViewCompat.scrollListBy(scrollState.offset, (int) (((4.0f * interpolate) + ((0.0f - (4.0f * interpolate)) * interpolate)) * elapsed * scroller.scale));
                    // Reposting on the next animation frame keeps scrolling until active is
                    // cleared.
                    ViewCompat.postOnAnimation(scrollState.view, this);
                    return;
                }
                return;
            }

            case 10: {
                ViewPager viewPager = (ViewPager) this.target;
                // Forces the pager's scroll state to idle (0) before repopulate, so pages are laid
                // out as if at rest.
                ViewPagerAccess.setScrollState(viewPager, 0);
                ViewPagerAccess.populate(viewPager);
                return;
            }

            case 11: {
                sysInfo info = (sysInfo) this.target;
                Downloader downloader = info.downloader;
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloader.downloadId);
                Cursor cursor = downloader.downloadManager.query(query);
                boolean finished = false;
                boolean failed = false;
                // Each row's percentage comes from bytes_so_far * 100 / total_size; example
                // 3,000,000 of 12,000,000 gives 25. A total of 0 or less, while the size is
                // unknown, shows 0.
                if (cursor.moveToFirst()) {
                    do {
                        int totalIndex = cursor.getColumnIndex("total_size");
                        int columnIndex = cursor.getColumnIndex("bytes_so_far");
                        // The multiplication happens in long before division, so large byte counts
                        // do not overflow before scaling.
                        int progress = cursor.getLong(totalIndex) > 0 ? (int) ((cursor.getLong(columnIndex) * 100) / cursor.getLong(totalIndex)) : 0;
                        info.progressBar.setProgress(progress);
                        String format = String.format(Locale.CHINESE, "进度：%d%%", progress);
                        info.progressLabel.setText(format);
                        if (progress == 100) {
                            finished = true;
                        }
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                            failed = true;
                        }
                    } while (!cursor.isLast() && cursor.moveToNext());
                } else {
                    // No row means the download was removed or cancelled.
                    failed = true;
                }
                cursor.close();
                // Polling repeats every 200 ms until some row reports 100, and stops when the
                // download failed or is gone. The cursor is closed before each repost.
                if (!finished && !failed) {
                    info.handler.postDelayed(this, 200L);
                }
                return;
            }

            case 12: {
                DrawerState drawerState = (DrawerState) this.target;
                int edgeSize = drawerState.dragHelper.getEdgeSize();
                // State 3 is Gravity.LEFT; any other value is handled as the right edge
                // (Gravity.RIGHT, 5).
                boolean leftEdge = drawerState.state == 3;
                DrawerLayout drawerLayout = drawerState.drawer;
                int childLeft;
                int gravity;
                if (leftEdge) {
                    childLeft = edgeSize;
                    gravity = 3;
                } else {
                    // Right drawer target: with layout width 1080 and edgeSize 20, its left goes
                    // to 1060, exposing 20 px.
                    childLeft = drawerLayout.getWidth() - edgeSize;
                    gravity = 5;
                }
                View view = DrawerLayoutAccess.findDrawerWithGravity(drawerLayout, gravity);
                if (view != null) {
                    if (leftEdge) {
                        // Left drawer target is edgeSize minus drawer width, so for edgeSize 20
                        // and width 300 the left is -280, leaving 20 px visible.
                        childLeft += view != null ? -view.getWidth() : 0;
                    }
                    // Nothing moves if the drawer already shows at least the peek amount, or if
                    // getDrawerLockMode reports non-zero for it.
                    if (((!leftEdge || view.getLeft() >= childLeft) && (leftEdge || view.getLeft() <= childLeft)) || drawerLayout.getDrawerLockMode(view) != 0) {
                        return;
                    }
                    drawerState.dragHelper.smoothSlideViewTo(view, childLeft, view.getTop());
                    DrawerLayoutAccess.setPeeking(view);
                    drawerLayout.invalidate();
                    // Closing the opposite drawer keeps only the peeking one on screen.
                    View otherDrawer = DrawerLayoutAccess.findDrawerWithGravity(drawerLayout, gravity == 3 ? 5 : 3);
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer);
                    }
                    // The cancel event goes to every child only once. The layout's flag stays set
                    // afterwards, so later peeks skip this.
                    DrawerLayoutAccess.cancelChildViewTouch(drawerLayout);
                    return;
                }
                return;
            }

            case 13:
                ((Controller) this.target).callback.cancelRequest();
                return;

            case 14: {
                AnimatedDrawable animatedDrawable = (AnimatedDrawable) this.target;
                animatedDrawable.setRunning(true);
                animatedDrawable.invalidateSelf();
                return;
            }

            case 15: {
                gameLink link = (gameLink) this.target;
                // Usable height subtracts loginState and 48 dp from the layout height before
                // fitting rows.
                int width = link.gameLinkLayout.getWidth();
                int height = link.gameLinkLayout.getHeight();
                int dpToPx = (height - link.activity.loginState) - AppHelper.dpToPx(link.activity, 48.0f);
                int altSize;
                int baseSize;
                int altColumns;
                if (width > height) {
                    // Landscape compares 6 columns by 5 rows with 7 by 4, taking the larger cell.
                    // Example: width 1920, usable 900 gives min(320, 180) = 180 versus min(274,
                    // 225) = 225, so 7 columns at 225.
                    int min = Math.min((int) Math.floor(((double) width) / 6.0d), (int) Math.floor(((double) dpToPx) / 5.0d));
                    link.columns = 6;
                    altSize = Math.min((int) Math.floor(((double) width) / 7.0d), (int) Math.floor(((double) dpToPx) / 4.0d));
                    baseSize = min;
                    altColumns = 7;
                } else {
                    // Portrait compares 4 columns by 7 rows with 5 by 6 in the same way.
                    int min = Math.min((int) Math.floor(((double) width) / 4.0d), (int) Math.floor(((double) dpToPx) / 7.0d));
                    link.columns = 4;
                    altSize = Math.min((int) Math.floor(((double) width) / 5.0d), (int) Math.floor(((double) dpToPx) / 6.0d));
                    baseSize = min;
                    altColumns = 5;
                }
                // On a tie the base layout is kept.
                if (altSize > baseSize) {
                    link.columns = altColumns;
                    link.itemSize = altSize;
                } else {
                    link.itemSize = baseSize;
                }
                // The stored size is one pixel under the computed one; 225 becomes 224 in the
                // example above.
                link.itemSize--;
                return;
            }

            case 16:
                ((PayResultActivity) this.target).finish();
                return;

            case 17: {
                // Every tracked activity is finished before Advert is started from this one.
                MainApp.finishAllActivities();
                Alipayresult alipayresult = (Alipayresult) this.target;
                Intent intent = new Intent(alipayresult.getApplicationContext(), Advert.class);
                // hasadv is passed as 0 to the Advert screen.
                intent.putExtra("hasadv", 0);
                alipayresult.startActivity(intent);
                return;
            }

            case 18:
                ((WebWindow) this.target).activity.finish();
                return;

            default:
                ((View) this.target).setEnabled(true);
                return;
        }
    }
}
