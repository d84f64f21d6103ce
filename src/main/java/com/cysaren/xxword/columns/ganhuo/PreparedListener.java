/*
 * Handles a player's prepared event for the classMain host, with behaviour picked by mode. Mode 0
 * stores the player's duration on the host; any other mode, for a video lesson not using the
 * starter video, copies the video view's duration, shows it with position 0 and hides the loading
 * bar.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.media.MediaPlayer;
import android.view.View;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {

        public final int mode;
        public final classMain host;

        public PreparedListener(classMain classMain, int mode) {
            this.mode = mode;
            this.host = classMain;
        }

        @Override
        public final void onPrepared(MediaPlayer player) {
            switch (mode) {
                case 0: {
                    host.duration = player.getDuration();

                    return;
                }
                default: {
                    if (host.usingStarterVideo == false && host.lessonType > 0) {
                        host.duration = host.videoView.duration;
                        host.updateTimeDisplay(host.duration, 0);
                        host.videoView.setLoadingVisibility(host.loadingBar, View.GONE);
                    }
                    return;
                }
            }
        }
    }
