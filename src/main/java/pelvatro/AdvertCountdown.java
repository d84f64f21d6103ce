/*
 * Drives the advert screen as a task reposted on the activity's handler: mode 0 is the countdown
 * tick, and any other mode calls finishAllActivities and opens MainActivity. While resumed is
 * false each tick decrements countdownSeconds, shows it on the skip button and reposts after a
 * second. Below zero it sets resumed and reruns at once, and a resumed run calls loadBookInfo
 * unless pendingReturn is set, without reposting.
 */
package pelvatro;

import android.content.Intent;

import com.cysaren.xxword.Advert;
import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.application.MainApp;

public final class AdvertCountdown implements Runnable {
    public final int mode;
    public final Advert activity;

    public AdvertCountdown(Advert activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                if ( activity.resumed) {
                    if (! activity.pendingReturn) {
                        activity.loadBookInfo();
                    }
                } else if (--activity.countdownSeconds >= 0) {
                    activity.skipButton.setText(new StringBuilder().append(activity.countdownSeconds).append("  跳过广告").toString());
                    activity.handler.postDelayed(this, 1000L);
                } else { activity.resumed = true;
                    activity.handler.postDelayed(this, 0L);
                }
                break;
            default:
                MainApp.instance.finishAllActivities();
                 activity.startActivity((new Intent( activity, MainActivity.class)).setFlags(268468224));
        }

    }
}
