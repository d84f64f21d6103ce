package com.cysaren.xxword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.cysaren.xxword.utilitis.BaseFragment;

import org.robolectric.Robolectric;

/** Runs the app as a user would, against the stand-in server. */
final class AppRun {

    /** Runs the main looper (and its delayed posts) until the condition holds, at most 15 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens a page the way the app's own listeners do, and returns it once its view is up. */
    static BaseFragment open(MainActivity main, int destination) throws InterruptedException {
        BaseFragment before = main.viewState;
        main.navController.navigate(destination);
        await(() -> main.viewState != before && main.viewState.getView() != null
                && main.navController.getCurrentDestination().getId() == destination);
        return main.viewState;
    }

    /** Waits until the page of this destination, of this class, is current with its view up, and returns it. */
    static <T extends BaseFragment> T page(MainActivity main, int destination, Class<T> type) throws InterruptedException {
        await(() -> main.navController.getCurrentDestination().getId() == destination
                && type.isInstance(main.viewState) && main.viewState.getView() != null);
        return type.cast(main.viewState);
    }

    /** Logs in through the splash screen and the advert screen with the given book selected (0: none). */
    static MainActivity start(int bookId) throws Exception {
        StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE).edit()
                .putInt("AgreePrivacy", 1).putInt("CurBook", bookId).commit();
        return enter(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** From the splash screen, once it finishes, through the advert screen to the main screen. */
    static MainActivity enter(SplashActivity splash) throws Exception {
        await(splash::isFinishing);
        Advert advert = Robolectric.buildActivity(Advert.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        await(() -> shadowOf(advert).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(advert).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }
}
