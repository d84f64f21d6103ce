/*
 * When a MediaPlayer reports an error, puts its play icon back to the ic_playdd image and tags the
 * icon with 0; both caseId branches do the same thing.
 */
package com.cysaren.xxword.columns.exercise;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.cysaren.xxword.R;

public final class PlayErrorListener implements MediaPlayer.OnErrorListener {

    public final ImageView playIcon;
    public final int caseId;
    public PlayErrorListener(ImageView picon, int ci) {
        caseId = ci;
        playIcon = picon;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        switch (caseId)
        {
            case 0:
            {
                Integer realSrc = R.drawable.ic_playdd;

                Integer realPos = 0;
                playIcon.setTag(realPos);
                playIcon.setImageResource(realSrc);

                // Returning false reports the error as not handled, so MediaPlayer then calls its
                // OnCompletionListener, if one is set.
                return false;
            }
            default:
            {
                Integer realSrc = R.drawable.ic_playdd;

                Integer realPos = 0;
                playIcon.setTag(realPos);
                playIcon.setImageResource(realSrc);

                return false;
            }
        }
    }
}
