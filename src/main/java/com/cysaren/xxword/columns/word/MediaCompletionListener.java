/*
 * Resets the main study page when playback ends. Mode 0 handles audio completion: it relights the
 * icon of the button whose id is stored in WordMain.mode, then runs the pending CallbackHolder.
 * Any other mode handles video completion by switching the view back from the video to the word
 * picture. Both branches return at once if the page is already destroyed.
 */
package com.cysaren.xxword.columns.word;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import app.callback.CallbackHolder;

/**
 * 背词主页音频/视频播放完毕监听者
 */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    //region 宿主实例

    public final WordMain main; //所有者

    //endregion
    //region 任务类型

    public final int mode; //执行任务类型 0 == 音频播放完毕, 其他 == 视频播放完毕

    //endregion

    //region 构造函数

    public MediaCompletionListener(WordMain main, int mode) {
        this.mode = mode;
        this.main = main;
    }

    //endregion
    //region 介入方法

    /**播放完毕后重置按钮状态*/
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (mode == 0) {
            if (main.destroyed) return;
            WordMain p = main;
            if (mediaPlayer != null && p.rootView != null) {
                // WordMain.mode holds the id of the last pressed audio button, which
                // WordMainClickListener records on each audio click.
                View button = p.rootView.findViewById(p.mode);
                if (button instanceof ImageView) {
                    ImageView u = (ImageView) button;
                    p.LightImageView(u);
                }
            }
            CallbackHolder resource = p.resource;
            // resource is only set while spelled-letter audio is running; direct playback clears
            // it, so ordinary clips stop here.
            if (resource != null) resource.playAudio();
        } else {
            if (main.destroyed) return;
            WordMain p = main;
            Drawable drawable = p.getResources().getDrawable(R.drawable.ic_play_video);
            drawable.setBounds(0, 0, p.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                    p.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
            p.playVideoText.setCompoundDrawables(drawable, null, null, null);
            // The label is the toggle state WordMainClickListener reads, so restoring it makes the
            // next tap start the video again.
            p.playVideoText.setText("播放视频");
            p.wordImage.setVisibility(android.view.View.VISIBLE);
            p.videoView.setVisibility(android.view.View.GONE);
        }

    }

    //endregion

}
