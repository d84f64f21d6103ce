/*
 * Click handler for the home screen that stores a game mode in the shared cached settings and then
 * opens the game-unit destination. Mode 0 selects game mode 0 and any other mode selects 1.
 */
package app.game.ui;

import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.games.gameHome;

public final class HomeClickListener implements View.OnClickListener {
    public final int mode;
    public final gameHome home;

    public HomeClickListener(gameHome homeInstance, int mode) {
        this.mode = mode;
        this.home = homeInstance;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The setting is written before navigation starts, so it is already in place when
                // the destination opens.
                MainApp.cachedSettings.gameMode = 0;
                this.home.activity.navController.navigate(R.id.id_gameunit);
                return;
            default:
                MainApp.cachedSettings.gameMode = 1;
                this.home.activity.navController.navigate(R.id.id_gameunit);
        }
    }
}
