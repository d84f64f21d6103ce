/*
 * Rewinds a frame animation to its first frame and stops it when a MediaPlayer finishes playing,
 * so the animation ends together with the sound.
 */
package translate.ui;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

public final class AnimationStopListener implements MediaPlayer.OnCompletionListener {
    /**
     * This value picks the switch branch in onCompletion, but both branches run the same
     * rewind-and-stop steps.
     */
    public final int mode;
    public final AnimationDrawable animation;

    public AnimationStopListener(AnimationDrawable animationDrawable, int mode) {
        this.mode = mode;
        this.animation = animationDrawable;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (this.mode) {
            case 0:
                AnimationDrawable animationDrawable = this.animation;
                if (animationDrawable != null) {
                    // Frame 0 is selected before stop so the drawable rests on its first frame
                    // rather than on whichever frame was current. A null animation makes
                    // completion do nothing.
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                    return;
                }
                return;
            default:
                AnimationDrawable animationDrawable2 = this.animation;
                if (animationDrawable2 != null) {
                    animationDrawable2.selectDrawable(0);
                    animationDrawable2.stop();
                    return;
                }
                return;
        }
    }
}
