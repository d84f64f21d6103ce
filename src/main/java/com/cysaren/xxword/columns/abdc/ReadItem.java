/*
 * One MediaPlayer completion listener serves five screens: the constructor stores an owner, a
 * payload and an integer, and onCompletion picks a branch by that integer. Each branch casts owner
 * to one screen class and restores that screen's idle icons. Most branches also reset the screen's
 * player and, when a flag on the screen is set, write the payload string into its record text. The
 * integer must match the runtime classes of owner and payload, because every branch casts without
 * checking.
 */
package com.cysaren.xxword.columns.abdc;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.countdown.WordReadDialog;
import com.cysaren.xxword.columns.exercise.exerType4;
import com.cysaren.xxword.columns.letter.LetterMain;
import com.cysaren.xxword.columns.pattern.patternMain;
import com.cysaren.xxword.columns.word.WordRead;

// Shared completion listener; "type" selects which screen's playback state is reset.
public final class ReadItem implements MediaPlayer.OnCompletionListener {
    /**
     * Branch selector: 0 is WordReadDialog, 1 is exerType4, 2 is patternMain, 3 is WordRead, and
     * any other value is LetterMain.
     */
    public final int type;
    public final Object owner;
    /**
     * Holds a String for every type except 1, where it holds the ImageView whose icon is restored.
     */
    public final Object payload;

    /**
     * Argument order matters: captured1 becomes owner, captured2 becomes payload, and i becomes
     * type.
     */
    public ReadItem(Object captured1,Object captured2, int i ) {
        this.type = i;
        this.owner = captured1;
        this.payload = captured2;
    }


    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Example: new ReadItem(screen, "text", 3) takes the WordRead branch, resets its
        // mediaPlayer and may show "text" in recordText.
        switch (this.type) {
            case 0:
                // Only the player is null-checked here; unlike the other branches there is no
                // destroyed check.
                if (((WordReadDialog) this.owner).player != null) {
                    ((WordReadDialog) this.owner).player.reset();
                    ((WordReadDialog) this.owner).recordState = 0;
                    ((WordReadDialog) this.owner).recordButton.setImageResource(R.drawable.ic_record);
                    // lastClickedId holds the id of the view that started playback, so only that
                    // button's icon is restored.
                    if (((WordReadDialog) this.owner).lastClickedId == R.id.ivAudio0) {
                        WordReadDialog.updateAudioIcon(((WordReadDialog) this.owner).wordAudioButton);
                    } else if (((WordReadDialog) this.owner).lastClickedId == R.id.ivAudio1) {
                        WordReadDialog.updateAudioIcon(((WordReadDialog) this.owner).sentenceAudioButton);
                    } else if (((WordReadDialog) this.owner).lastClickedId == R.id.ivPlayrecord || ((WordReadDialog) this.owner).lastClickedId == R.id.rlPlayRecord || ((WordReadDialog) this.owner).lastClickedId == R.id.tvPlayrecordText) {
                        // Three different view ids all refer to the play-recording control, so any
                        // of them restores playRecordButton.
                        WordReadDialog.updateAudioIcon(((WordReadDialog) this.owner).playRecordButton);
                    }

                    ((WordReadDialog) this.owner).playFailed = true;
                    // The payload text appears only once recorded is true; otherwise recordText
                    // keeps its current contents.
                    if (((WordReadDialog) this.owner).recorded) {
                        ((WordReadDialog) this.owner).recordText.setText((String)this.payload);
                    }

                }
                break;
            case 1:
                // This is the only branch that leaves the player alone; it just resets the tag and
                // icon of the payload ImageView while the screen is not destroyed.
                if (!((exerType4) this.owner).destroyed) {
                    ((ImageView) this.payload).setTag(0);
                    ((ImageView) this.payload).setImageResource(R.drawable.ic_playdd);
                }
                break;
            case 2:
                if (!((patternMain) this.owner).destroyed &&
                        ((patternMain) this.owner).player != null) {
                    ((patternMain) this.owner).player.reset();
                    ((patternMain) this.owner).playCount = 0;
                    ((patternMain) this.owner).recordIcon.setImageResource(R.drawable.ic_record);
                    // This branch handles only ivAudio0 and the play-record ids; a playState of
                    // ivAudio1 leaves both icons untouched.
                    if (((patternMain) this.owner).playState == R.id.ivAudio0) {
                        ((patternMain) this.owner).audioIcon.setImageResource(R.drawable.ic_playdd);
                    } else if (((patternMain) this.owner).playState == R.id.ivPlayrecord || ((patternMain) this.owner).playState == R.id.rlPlayRecord || ((patternMain) this.owner).playState == R.id.tvPlayrecordText) {
                        ((patternMain) this.owner).LightImageView(((patternMain) this.owner).playRecordIcon);
                    }

                    ((patternMain) this.owner).isPlaying = true;
                    // Same rule as the other branches: the payload is shown only when
                    // recordingFinished is set.
                    if (((patternMain) this.owner).recordingFinished) {
                        ((patternMain) this.owner).recordTextView.setText((String)this.payload);
                    }

                }
                break;
            case 3:
                // Both the destroyed flag and the null check must pass before any view is touched.
                if (!((WordRead) this.owner).destroyed && ((WordRead) this.owner).mediaPlayer != null) {
                    ((WordRead) this.owner).mediaPlayer.reset();
                    ((WordRead) this.owner).playStage = 0;
                    ((WordRead) this.owner).recordImage.setImageResource(R.drawable.ic_record);
                    // counter stores the clicked view id and picks which of three images
                    // LightImageView restores.
                    if (((WordRead) this.owner).counter == R.id.ivAudio0) {
                        ((WordRead) this.owner).LightImageView(((WordRead) this.owner).audio0Image);
                    } else if (((WordRead) this.owner).counter == R.id.ivAudio1) {
                        ((WordRead) this.owner).LightImageView(((WordRead) this.owner).audio1Image);
                    } else if (((WordRead) this.owner).counter == R.id.ivPlayrecord || ((WordRead) this.owner).counter == R.id.rlPlayRecord || ((WordRead) this.owner).counter == R.id.tvPlayrecordText) {
                        ((WordRead) this.owner).LightImageView(((WordRead) this.owner).playRecordImage);
                    }

                    ((WordRead) this.owner).pendingFlag = true;
                    // The payload text is written only when flagPending is true.
                    if (((WordRead) this.owner).flagPending) {
                        ((WordRead) this.owner).recordText.setText((String) this.payload);
                    }

                }
                break;
            // Any type other than 0 to 3 falls through to here, so an unexpected value leads to a
            // LetterMain cast.
            default:
                if (!((LetterMain) this.owner).destroyed &&
                        ((LetterMain) this.owner).recordPlayer != null) {
                    ((LetterMain) this.owner).recordPlayer.reset();
                    ((LetterMain) this.owner).lastPosition = 0;
                    ((LetterMain) this.owner).recordImage.setImageResource(R.drawable.ic_record);
                    ((LetterMain) this.owner).LightImageView(((LetterMain) this.owner).recordPlayButton);
                    ((LetterMain) this.owner).isLoaded = true;
                    // The payload is shown only when hasRecord is true.
                    if (((LetterMain) this.owner).hasRecord) {
                        ((LetterMain) this.owner).recordText.setText((String) this.payload);
                    }

                }
        }

    }

}
