package galvaLix;

import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.danci.WordBook;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.File;
import java.io.IOException;

/**
 * Handles a click on a word book screen. action chooses the branch, and any value outside 0 to 4
 * plays audio.
 */
public final class WordBookClickListener implements View.OnClickListener {

    public final WordBook book;
    public final int action;

    public WordBookClickListener(WordBook book, int action) {
        this.action = action;
        this.book = book;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            // Actions 0 to 2 do nothing while the unit's word list is null or empty.
            case 0:
                if (MainApp.cachedSettings.unitInfo.m_wordlist != null &&
                    MainApp.cachedSettings.unitInfo.m_wordlist.size() > 0) {
                    WordBook.startMode(this.book, 0);
                }
                break;
            case 1:
                if (MainApp.cachedSettings.unitInfo.m_wordlist != null &&
                    MainApp.cachedSettings.unitInfo.m_wordlist.size() > 0) {
                    MainApp.settings.counter = 1;
                    book.activity.autoResize();
                    // Pages start at 1 and hold 20 words each, so page 3 sets StudyingIndex to 40.
                    MainApp.cachedSettings.unitInfo.StudyingIndex = (MainApp.cachedSettings.unitInfo.StudyingPage - 1) * 20;
                    book.activity.navController.navigate(R.id.id_wordread);
                }
                break;
            case 2:
                if (MainApp.cachedSettings.unitInfo.m_wordlist != null &&
                    MainApp.cachedSettings.unitInfo.m_wordlist.size() > 0) {
                    MainApp.settings.counter = 2;
                    book.activity.autoResize();
                    MainApp.cachedSettings.unitInfo.StudyingIndex = (MainApp.cachedSettings.unitInfo.StudyingPage - 1) * 20;
                    book.activity.navController.navigate(R.id.id_wordwrite);
                }
                break;
            case 3:
                MainApp.cachedSettings.unitInfo.StudyingPage++;
                // loadPage runs only while the new page stays between 1 and pageCount of
                // wordcount.
                if (MainApp.cachedSettings.unitInfo.StudyingPage <= WordBook.pageCount(MainApp.cachedSettings.unitInfo.wordcount))
                    book.loadPage();
                break;
            case 4:
                MainApp.cachedSettings.unitInfo.StudyingPage--;
                if (MainApp.cachedSettings.unitInfo.StudyingPage > 0)
                    book.loadPage();
                break;
            default:
                if (book.player != null) {
                    // The clicked view must carry a file path as its tag and must be an ImageView,
                    // because it is cast below.
                    String mediaaddr = (String) v.getTag();
                    File media = new File(mediaaddr);
                    // Missing or zero-length files are ignored, and any current playback keeps
                    // running.
                    if (media.exists() && media.length() > 0) {
                        if (book.player.isPlaying()) {
                            // The old icon's animation stops before playingIcon is replaced.
                            // Otherwise it keeps animating.
                            BaseFragment.stopAnimation(book.playingIcon);
                            book.player.pause();
                        }
                        book.playingIcon = (ImageView) v;
                        // reset returns the player to its idle state, which setDataSource requires
                        // after earlier playback.
                        book.player.reset();
                        try {
                            book.player.setDataSource(mediaaddr);
                            book.player.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        book.player.start();
                    }
                }
        }
    }
}
