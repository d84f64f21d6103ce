/*
 * Reacts to a MediaPlayer finishing on the letter page and does nothing once the page is
 * destroyed. Action 0 and the default show again the play buttons that LetterClickListener hides
 * when it starts a video. Action 1 restores the tapped audio icon and chains the CallbackHolder
 * that the spelling path stored in unitConfig.
 */
package video.player;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.columns.letter.LetterMain;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    public final int action;
    public final LetterMain host;

    public CompletionListener(LetterMain page, int kind) {
        this.action = kind;
        this.host = page;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        switch (this.action) {
            case 0:
                LetterMain page = this.host;
                if (!page.destroyed) {
                    page.playVideoButton2.setVisibility(View.VISIBLE);
                }
                return;
            case 1:
                LetterMain page2 = this.host;
                if (!page2.destroyed) {
                    if (player != null && page2.rootView != null) {
                        // itemCount holds the id of the last tapped audio icon, set by
                        // LetterClickListener action 6; level 1 is the same level that action 6
                        // restores when it interrupts playback.
                        final View prevView = page2.rootView.findViewById(page2.itemCount);
                        if (prevView instanceof ImageView) {
                            ((ImageView)prevView).setImageLevel(1);
                        }
                    }
                    if (page2.unitConfig != null) {
                        page2.unitConfig.playAudio();
                    }
                }
                return;
            default:
                LetterMain page3 = this.host;
                if (!page3.destroyed) {
                    page3.playVideoButton.setVisibility(View.VISIBLE);
                }
        }
    }

}
