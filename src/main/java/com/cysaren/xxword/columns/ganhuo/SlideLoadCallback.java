/*
 * Callbacks into a FullScreenClass: onBitmapReady shows a downloaded slide image, and onPrepared
 * clears slideTask, restarts audio or seeks the video to resumePosition, then advances
 * currentExerciseIndex and, when that index lies inside exerciseList, loads its trigger time into
 * nextExerciseTime. exerciseList must be non-null when onPrepared runs.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.graphics.Bitmap;

import app.model.ReadProgress;

import com.cysaren.xxword.utilitis.BitmapCallback;

public final class SlideLoadCallback implements BitmapCallback, PreparedCallback {

    public final FullScreenClass fullScreen;

    public SlideLoadCallback(FullScreenClass fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        fullScreen.slideImage.setImageBitmap(bitmap);
    }

    @Override
    public void onPrepared() {

        fullScreen.slideTask = null;
        if (fullScreen.lessonType == 0)
            fullScreen.mediaPlayer.start();
        else {
            fullScreen.videoView.seekTo(fullScreen.resumePosition);
        }
        fullScreen.currentExerciseIndex++;
        if (fullScreen.currentExerciseIndex < fullScreen.exerciseList.size()
                && fullScreen.currentExerciseIndex >= 0)
            fullScreen.nextExerciseTime = ((ReadProgress) (fullScreen.exerciseList.get(fullScreen.currentExerciseIndex))).category;
    }
}
