/*
 * Plays a one-shot frame animation for a TipDialog and posts timerTask on a Handler delay
 * milliseconds after start. finish undoes this: it resets the dialog's ClueItem, refreshes the
 * item view, stops the animation and cancels the pending task.
 */
package com.cysaren.xxword.utilitis;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.LinearLayout;

import com.cysaren.xxword.columns.games.gameLink;
import com.cysaren.xxword.columns.video.TaskRunnable;

import app.game.ui.ClueItem;
import app.game.ui.TipDialog;

// 动画驱动的任务执行器，继承AnimationDrawable
public final class AnimationRunner extends AnimationDrawable {

    public final Handler handler;
    public final TipDialog owner;
    public final TaskRunnable timerTask;
    public int delay;

    public AnimationRunner(TipDialog calibrationHelper) {
        this.owner = calibrationHelper;
        this.setOneShot(true);
        // The no-argument Handler binds to the looper of the constructing thread, so timerTask
        // later runs on that thread.
        this.handler = new Handler();
        this.timerTask = new TaskRunnable(5, this);
    }

    @Override
    public void start() {
        super.start();
        // 延迟执行定时任务
        handler.postDelayed(timerTask, delay);
    }

    public static void finish(AnimationRunner runner) {
        TipDialog tipDialog = runner.owner;
        if(tipDialog != null){
            ClueItem clueItem = (ClueItem)tipDialog.dialog;
            clueItem.listener = null;
            clueItem.index = 5;
            ((gameLink)tipDialog.listener).updateItemView((LinearLayout)tipDialog.content);
            runner.stop();
        }
        // removeCallbacks runs even when owner is null, so a pending task is cancelled either way.
        runner.handler.removeCallbacks(runner.timerTask);
    }
}
