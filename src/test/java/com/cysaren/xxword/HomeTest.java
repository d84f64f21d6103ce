/*
 * Starts the app on book 101 and checks that the book id is cached in the settings. It then checks
 * that the home page shows the vocabulary tile once the book's three units have loaded, and that
 * tapping the tile navigates to the word-unit destination.
 */
package com.cysaren.xxword;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void selectedBookLoadsAndItsTileOpensTheColumn() throws Exception {
        MainActivity main = AppRun.start(101);
        assertEquals(101, MainApp.cachedSettings.bookId);
        HomeFragment home = (HomeFragment) main.viewState;
        AppRun.await(() -> MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() == 3);
        assertEquals(View.VISIBLE, home.vocabLayout.getVisibility());
        home.vocabLayout.performClick();
        AppRun.await(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordunit);
    }
}
