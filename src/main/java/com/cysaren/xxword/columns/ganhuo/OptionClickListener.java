/*
 * Callbacks for classMain. onPrepared clears pendingTask, then either starts the audio player or
 * seeks the video to playPosition, and steps exerciseIndex forward. onBitmapReady shows the
 * delivered bitmap in slideImageView.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.graphics.Bitmap;

import app.model.ReadProgress;

import com.cysaren.xxword.utilitis.BitmapCallback;

public final class OptionClickListener implements BitmapCallback, PreparedCallback {
    public final classMain r;

    public OptionClickListener(classMain c) {
        r = c;
    }
    @Override
    public void onPrepared() {
        classMain q = r;
        q.pendingTask = null;

        if (q.lessonType == 0)
            q.audioPlayer.start();
        else
            q.videoView.seekTo(q.playPosition);

        // The index always advances, but the start time is read only while the index is in range.
        // For example, -1 with three entries becomes 0 and reads entry 0.
        if (++q.exerciseIndex < q.exerciseList.size())
            if (q.exerciseIndex >= 0)
                q.exerciseStartTime = ((ReadProgress) q.exerciseList.get(q.exerciseIndex)).category;
    }
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        r.slideImageView.setImageBitmap(bitmap);
    }
}
