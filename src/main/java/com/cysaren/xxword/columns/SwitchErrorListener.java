/*
 * One MediaPlayer error listener shared by several screens, where kind picks the class that target
 * is cast to and the cleanup that runs when playback fails. Video screens delete the file at their
 * video view's path and reset the player. Dictation screens clear a flag on the current item or
 * word, drop the reference and refresh their adapter, while the rest stop an animation or clear
 * playback flags. Every path returns false, so MediaPlayer treats the error as unhandled.
 */
package com.cysaren.xxword.columns;

import android.media.MediaPlayer;

import com.cysaren.xxword.columns.diandu2.Diandu2Main;
import com.cysaren.xxword.columns.ganhuo.FullScreenClass;
import com.cysaren.xxword.columns.ganhuo.classMain;
import com.cysaren.xxword.columns.tingxie.DtTextOnline;
import com.cysaren.xxword.columns.tingxie.DtTextPaper;
import com.cysaren.xxword.columns.tingxie.DtWordOnline;
import com.cysaren.xxword.columns.tingxie.DtWordPaper;
import com.cysaren.xxword.columns.word.WordMain;
import com.cysaren.xxword.utilitis.CustomVideoView;

import java.io.File;

public final class SwitchErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final Object target;

    public SwitchErrorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onError( MediaPlayer mp, int what, int extra) {
        // Each branch casts target without checking, so a kind paired with the wrong target type
        // throws ClassCastException here.
        switch (kind) {
            // Any kind outside 0 to 9 lands here and expects a CustomVideoView.
            default:
                ((CustomVideoView) target).playing = false;
                ((CustomVideoView) target).hasPlayed = false;
                return false;
            case 0:
                // Once the dictionary screen is marked destroyed, the error is ignored and its
                // file and player are left untouched.
                if (!((Dictionary) target).destroyed) {
                    File cacheFile2 = new File(((Dictionary) target).videoView.path);
                    // isFile() is only true for an existing regular file; deleting it keeps a
                    // later load from opening that file again, and reset() returns the player to
                    // idle so a new source can be set.
                    if (cacheFile2.isFile() && cacheFile2.exists()) cacheFile2.delete();
                    mp.reset();
                }
                return false;
            case 1:
                // Here the player and animation belong to the listener's dictionary; the animation
                // is rewound to frame 0 and stopped before the player is reset.
                if (!((BookActionListener) target).dictionary.destroyed) {
                    if (((BookActionListener) target).dictionary.loadingAnimation != null) {
                        ((BookActionListener) target).dictionary.loadingAnimation.selectDrawable(0);
                        ((BookActionListener) target).dictionary.loadingAnimation.stop();
                    }
                    ((BookActionListener) target).dictionary.mediaPlayer.reset();
                }
                break;
            case 2:
                // With no current item the speaking animation is left as is.
                if (((Diandu2Main) target).currentItem == null) break;
                ((Diandu2Main) target).setSpeakingAnimation(false);
                break;
            case 3:
                File cacheFile3 = new File(((FullScreenClass) target).videoView.path);
                if (cacheFile3.isFile() && cacheFile3.exists()) cacheFile3.delete();
                mp.reset();
                return false;
            case 4:
                File file = new File(((classMain) target).videoView.path);
                if (file.isFile() && file.exists()) file.delete();
                mp.reset();
                return false;
            case 5:
                DtTextOnline dtTextOnline = (DtTextOnline) target;
                // Clearing passed and the item reference before notifyDataSetChanged makes the
                // list redraw without that item marked; case 6 repeats this on the paper screen.
                if (dtTextOnline.currentItem != null) {
                    dtTextOnline.currentItem.passed = false;
                    dtTextOnline.currentItem = null;
                    dtTextOnline.adapter.notifyDataSetChanged();
                    return false;
                }
                return false;
            case 6:
                DtTextPaper dtTextPaper = (DtTextPaper) target;
                if (dtTextPaper.currentItem != null) {
                    dtTextPaper.currentItem.passed = false;
                    dtTextPaper.currentItem = null;
                    dtTextPaper.adapter.notifyDataSetChanged();
                    return false;
                }
                return false;
            case 7:
                DtWordOnline dtWordOnline = (DtWordOnline) target;
                // Same steps for the word screens, using locked and the word adapter; case 8
                // repeats them for the paper variant.
                if (dtWordOnline.currentWord != null) {
                    dtWordOnline.currentWord.locked = false;
                    dtWordOnline.currentWord = null;
                    dtWordOnline.wordAdapter.notifyDataSetChanged();
                    return false;
                }
                return false;
            case 8:
                DtWordPaper dtWordPaper = (DtWordPaper) target;
                if (dtWordPaper.currentWord != null) {
                    dtWordPaper.currentWord.locked = false;
                    dtWordPaper.currentWord = null;
                    dtWordPaper.wordAdapter.notifyDataSetChanged();
                    return false;
                }
                return false;
            case 9:
                File file2 = new File(((WordMain) target).videoView.path);
                if (file2.isFile() && file2.exists()) file2.delete();
                mp.reset();
                break;
        }
        // Cases 1, 2 and 9 break out to this return.
        return false;
    }
}
