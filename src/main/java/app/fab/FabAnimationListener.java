/*
 * Animator listener that drives a circular-reveal widget in one of two modes. Mode 1 builds the
 * reveal cache when the animation starts and destroys it when it ends. Mode 0 does nothing at
 * start, and at the end sets the reveal radius so the widget is shown whole.
 */
package app.fab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

public final class FabAnimationListener extends AnimatorListenerAdapter {
    public final int mode;
    public final CircularRevealWidget fab;
    public FabAnimationListener(CircularRevealWidget fab,int mode){
        this.mode =mode;
        this.fab = fab;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch(mode){
            case 1:
                fab.buildCircularRevealCache();
                break;
            default:
                super.onAnimationStart(animation);
                break;
        }
    }

 
    @Override public void onAnimationEnd(Animator a) {
        switch (mode) {
            case 0: {
                CircularRevealWidget compatReceiver = fab;
                RevealInfo revealInfo = compatReceiver.getRevealInfo();
                // Float.MAX_VALUE is the library's invalid radius, which leaves the widget
                // unclipped; setRevealInfo writes the changed info back.
                revealInfo.radius = Float.MAX_VALUE;
                compatReceiver.setRevealInfo(revealInfo);
            }break;
            default: {
                fab.destroyCircularRevealCache();
            }break;
        }
    }
}
