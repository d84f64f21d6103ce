/*
 * Handles clicks on the word-book screen, choosing its behavior by an action code fixed at
 * construction. Codes 0 to 2 start studying only when the current unit's word list is non-empty,
 * and codes 3 and 4 page forward and back. Any other code plays the audio file whose path is the
 * clicked view's tag. Every case reads or writes the shared MainApp.cachedSettings.lastUnit state,
 * and the audio case also uses the book's mediaPlayer and imageView.
 */
package galvaLix;

import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.danci.WordBook;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.File;
import java.io.IOException;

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
            case 0:
                if (MainApp.cachedSettings.lastUnit.m_wordlist != null &&
                    MainApp.cachedSettings.lastUnit.m_wordlist.size() > 0) {
                    WordBook.openWordAt(this.book, 0);
                }
                break;
            case 1:
                if (MainApp.cachedSettings.lastUnit.m_wordlist != null &&
                    MainApp.cachedSettings.lastUnit.m_wordlist.size() > 0) {
                    MainApp.settings.studyMode = 1;
                    book.activity.playClickSound();
                    // At 20 words per page, the start index is the first word of the current page:
                    // page 1 gives 0 and page 3 gives 40.
                    MainApp.cachedSettings.lastUnit.StudyingIndex = (MainApp.cachedSettings.lastUnit.StudyingPage - 1) * 20;
                    book.activity.navController.navigate(R.id.id_wordread);
                }
                break;
            case 2:
                if (MainApp.cachedSettings.lastUnit.m_wordlist != null &&
                    MainApp.cachedSettings.lastUnit.m_wordlist.size() > 0) {
                    MainApp.settings.studyMode = 2;
                    book.activity.playClickSound();
                    MainApp.cachedSettings.lastUnit.StudyingIndex = (MainApp.cachedSettings.lastUnit.StudyingPage - 1) * 20;
                    book.activity.navController.navigate(R.id.id_wordwrite);
                }
                break;
            case 3:
                // Incrementing before the check and rolling back past totalPages keeps the page in
                // range, and loadPage sees the new value.
                MainApp.cachedSettings.lastUnit.StudyingPage++;
                if (MainApp.cachedSettings.lastUnit.StudyingPage <= WordBook.totalPages(MainApp.cachedSettings.lastUnit.wordcount))
                    book.loadPage();
                else
                    MainApp.cachedSettings.lastUnit.StudyingPage--;
                break;
            case 4:
                MainApp.cachedSettings.lastUnit.StudyingPage--;
                // Page 1 drops to 0 here and is restored, so paging back stops at page 1.
                if (MainApp.cachedSettings.lastUnit.StudyingPage > 0)
                    book.loadPage();
                else
                    MainApp.cachedSettings.lastUnit.StudyingPage++;
                break;
            default:
                if (book.mediaPlayer != null) {
                    // The tag must be a String path and v must be an ImageView, or the casts
                    // throw.
                    String mediaaddr = (String) v.getTag();
                    File media = new File(mediaaddr);
                    if (media.exists() && media.length() > 0) {
                        // The previous icon is passed to LightImageView before imageView is
                        // pointed at the new view.
                        if (book.mediaPlayer.isPlaying()) {
                            book.LightImageView(book.imageView);
                            book.mediaPlayer.pause();
                        }
                        book.imageView = (ImageView) v;
                        // reset returns the player to its idle state, which setDataSource needs.
                        // An IOException is printed, and other exceptions propagate.
                        book.mediaPlayer.reset();
                        try {
                            book.mediaPlayer.setDataSource(mediaaddr);
                            book.mediaPlayer.prepare();
                            book.mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }
}
