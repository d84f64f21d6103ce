/*
 * Click handler for the word list screen, where caseIndex chooses the role: 0 opens the unit
 * picker, 1 opens the settings dialog, and any other value plays the audio file whose path is
 * stored in the clicked view's tag. Both navigation cases do nothing while loadingPopup is set.
 */
package com.cysaren.xxword.columns.word;

import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.File;
import java.io.IOException;

public final class WordListClickListener implements View.OnClickListener {

    private final int caseIndex;
    private final WordList list;

    public WordListClickListener(WordList list, int caseIndex) {
        this.caseIndex = caseIndex;
        this.list = list;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (caseIndex) {
            case 0:
                if (list.loadingPopup != null) return;
                list.activity.playClickSound();
                list.activity.navController.navigate(R.id.id_wordunit);
                break;
            case 1:
                // The settings dialog also needs a last unit in the cached settings.
                if (list.loadingPopup != null || MainApp.cachedSettings.lastUnit == null) return;
                list.activity.playClickSound();
                new WordSettingsDialog(list.activity).show();
                break;
            default:
                // Playback needs the list's MediaPlayer, and a missing or empty file is ignored.
                if (list.mediaPlayer == null) return;
                // The clicked view carries the path of the local audio file in its tag
                String url = (String) view.getTag();
                File file = new File(url);
                if (file.exists() && file.length() > 0) {
                    // The view that was playing is passed to LightImageView before the clicked
                    // view becomes the new imageView.
                    if (list.mediaPlayer.isPlaying()) {
                        list.LightImageView(list.imageView);
                        list.mediaPlayer.pause();
                    }
                    list.imageView = (ImageView) view;
                    list.mediaPlayer.reset();
                    try {
                        list.mediaPlayer.setDataSource(url);
                        list.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    list.mediaPlayer.start();
                }
        }
    }
}
