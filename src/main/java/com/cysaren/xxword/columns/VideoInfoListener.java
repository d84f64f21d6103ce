/*
 * Hides a placeholder view once a MediaPlayer reports that video frames have started rendering
 * (info code 3, MEDIA_INFO_VIDEO_RENDERING_START), or toggles a video view's controls around
 * buffering; the kind value picks which. Kinds 0, 1, 2 and 3, and any value outside 0 to 4, cast
 * target to a specific holder and reach the view to hide through it. Each kind must therefore be
 * paired with the matching target type, or the cast throws ClassCastException. Returning true
 * marks the info event as handled.
 */
package com.cysaren.xxword.columns;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.Advert;
import com.cysaren.xxword.columns.textbook.LoginDialogView;
import com.cysaren.xxword.utilitis.CustomVideoView;

public final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public final int kind;
    /**
     * Either a SwitchPreparedListener, a WordPreparedListener or a CustomVideoView, depending on
     * kind; nothing checks the pairing.
     */
    public final Object target;

    public VideoInfoListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (this.kind) {
            case 0: {
                Dictionary dictionary = (Dictionary) ((SwitchPreparedListener) this.target).target;
                // Kind 0 leaves the word image visible and reports the event unhandled when the
                // dictionary flags that image as shown.
                if (dictionary.imageShown) {
                    return false;
                }
                if (what != 3) {
                    return false;
                }
                dictionary.wordImage.setVisibility(View.GONE);
                return true;
            }
            case 1: {
                if (what != 3) {
                    return false;
                }
                ((ImageView) ((SwitchPreparedListener) this.target).target).setVisibility(View.GONE);
                return true;
            }
            case 2: {
                if (what != 3) {
                    return false;
                }
                ((ImageView) ((LoginDialogView) ((SwitchPreparedListener) this.target).target).overlay).setVisibility(View.GONE);
                return true;
            }
            case 3: {
                if (what != 3) {
                    return false;
                }
                ((com.cysaren.xxword.columns.word.WordPreparedListener) this.target).main.loadingBar.setVisibility(View.GONE);
                return true;
            }
            case 4: {
                CustomVideoView videoView = (CustomVideoView) this.target;
                // Controls appear when buffering starts, and hide when it ends only if playback
                // has resumed; every info code, including unrelated ones, is reported handled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (videoView.controlsView != null) {
                        videoView.controlsView.setVisibility(View.VISIBLE);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (mp.isPlaying() && videoView.controlsView != null) {
                        videoView.controlsView.setVisibility(View.GONE);
                    }
                }
                return true;
            }
            // Kinds 5 and above, and negative kinds, all land here and treat target as wrapping an
            // Advert.
            default: {
                if (what != 3) {
                    return false;
                }
                ((Advert) ((SwitchPreparedListener) this.target).target).adImage.setVisibility(View.GONE);
                return true;
            }
        }
    }
}
