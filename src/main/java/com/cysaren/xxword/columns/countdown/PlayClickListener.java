/*
 * Handles clicks for a SpellDialog in one of two modes fixed at construction. Action 0 plays the
 * audio named by the clicked view's String tag through the dialog's shared MediaPlayer and records
 * that view's id in the dialog's index. Any other action reveals the word's author in the spy text
 * and restarts the spy countdown.
 */
package com.cysaren.xxword.columns.countdown;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

public final class PlayClickListener implements View.OnClickListener {

    public final int action;
    public final SpellDialog owner;

    public PlayClickListener(SpellDialog owner,int action)
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action){
            case 0:
                SpellDialog spellDialog = this.owner;
                MediaPlayer player = spellDialog.player;
                // A click while audio is playing is ignored, as is a view whose tag is null, so
                // one clip is not cut off by another.
                if (player != null && !player.isPlaying()) {
                    String tag = (String) view.getTag();
                    if (tag != null) {
                        // reset returns the player to idle so a new data source can be set.
                        // prepare runs synchronously, and on IOException the method returns before
                        // start and before index changes.
                        spellDialog.player.reset();
                        try {
                            spellDialog.player.setDataSource(tag);
                            spellDialog.player.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        spellDialog.player.start();
                        spellDialog.index = view.getId();
                    }
                }
                break;
            default:
                // Acts only while the prompt text is still showing, so repeated taps during the
                // reveal do not restart the timer.
                if (this.owner.spyText.getText().equals("点此偷看")) {
                    this.owner.spyText.setText(this.owner.wordItem.author);
                    // Cancelling and then starting restarts the countdown from its full length.
                    this.owner.spyListener.cancel();
                    this.owner.spyListener.start();
                }
                return;
           }

    }
}
