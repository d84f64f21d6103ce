/*
 * Animation end callback that hides one of the two bars of a FilmPlayOnActivity, picked by the
 * index given at construction.
 */
package com.cysaren.xxword.columns.video;

import android.view.View;
import android.view.animation.Animation;

public final class HideViewListener extends BaseAnimationListener {

    public final int caseIndex;
    public final FilmPlayOnActivity activity;

    public HideViewListener(FilmPlayOnActivity activity, int caseIndex) {
        super(0);
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Index 0 hides the top layout, and any other value, such as 1 or -1, hides the bottom
        // one. GONE also gives up the layout space.
        switch (caseIndex) {
            case 0:
                activity.mTopLayout.setVisibility(View.GONE);
                return;
            default:
                activity.mBottomLayout.setVisibility(View.GONE);
                return;
        }
    }
}
