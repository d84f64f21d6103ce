/*
 * Handles MediaPlayer errors according to the mode fixed at construction. Mode 1 leaves the player
 * alone and mode 0 only resets it. Modes 2 to 5, and any other value, reset the player and then
 * load and prepare one fixed sound file from MainApp.filesPath so the player is usable again.
 * Every path returns false, so the platform goes on to call the player's OnCompletionListener.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.media.MediaPlayer;

import com.cysaren.xxword.application.MainApp;

import java.io.IOException;

final public class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final int mode;

    public MediaErrorListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        // Each loading case calls prepare() synchronously on the calling thread. An IOException is
        // only printed, which leaves the player reset but without a data source.
        switch (this.mode) {
            case 0:
                player.reset();
                return false;
            case 1:
                return false;
            case 2:
                player.reset();
                try {
                    player.setDataSource(MainApp.filesPath + "/click.mp3");
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            case 3:
                player.reset();
                try {
                    player.setDataSource(MainApp.filesPath + "/wrong.mp3");
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            case 4:
                player.reset();
                try {
                    player.setDataSource(MainApp.filesPath + "/right.mp3");
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            case 5:
                player.reset();
                try {
                    player.setDataSource(MainApp.filesPath + "/sucess.mp3");
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            // Any mode outside 0 to 5, negatives included, ends up here.
            default:
                player.reset();
                try {
                    player.setDataSource(MainApp.filesPath + "/fail.mp3");
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
        }
    }
}
