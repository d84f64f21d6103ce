/*
 * Handles two clicks on the main screen, chosen by mode. Mode 0 plays the click sound and goes
 * home unless the view state already names HOME. Any other mode opens book selection only when the
 * title shows the cached book name and a book id is set.
 */
package pelvatro;

import android.view.View;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BaseActivity;

public final class MainClickListener implements View.OnClickListener{
    public final int mode;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                BaseActivity baseActivity = activity;
                baseActivity.playClickSound();
                if (!baseActivity.viewState.pageName.equals("HOME")) {
                    baseActivity.navController.navigate(R.id.id_home);
                }
                break;
            default:
                if (activity.titleView.getText().toString().equals(MainApp.cachedSettings.bookName)) {
                    activity.playClickSound();
                    // A bookId of 0 blocks navigation, though the click sound has already played.
                    if (MainApp.cachedSettings.bookId != 0) {
                        activity.navController.navigate(R.id.id_selectBook);
                    }
                }
                break;
        }

    }
}
