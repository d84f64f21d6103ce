/*
 * Drives a first launch through the screens to home. The privacy dialog is agreed to, the splash
 * screen finishes with a user id set and names Advert as the next screen, and Advert then names
 * MainActivity. Robolectric only records the intents that activities start, so the test builds
 * each next activity from the intent the previous one left.
 */
package com.cysaren.xxword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.navigation.Navigation;

import com.cysaren.xxword.application.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void consentLoginAdvertThenHome() throws Exception {
        // This sets the xxword.server property to a fresh server's URL, and it has to run before
        // the splash screen is built.
        StandIn.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.btAgree).performClick();

        AppRun.await(splash::isFinishing);
        assertTrue(MainApp.settings.userId > 0);
        Intent toAdvert = shadowOf(splash).getNextStartedActivity();
        assertEquals(Advert.class.getName(), toAdvert.getComponent().getClassName());

        Advert advert = Robolectric.buildActivity(Advert.class, toAdvert).setup().get();
        // Peeking leaves the intent queued, so getNextStartedActivity on the next line can still
        // take it.
        AppRun.await(() -> shadowOf(advert).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(advert).getNextStartedActivity()).setup().get();
        assertEquals(R.id.id_home,
                Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        // Both the nav destination and the view state must agree that home is showing.
        assertEquals("HOME", main.viewState.pageName);
    }
}
