/*
 * Sets one of the portrait player's control bars to GONE once its leave animation finishes,
 * choosing the bar by panelIndex.
 */
package com.cysaren.xxword.columns.wordvideo;

import android.view.View;
import android.view.animation.Animation;

import com.cysaren.xxword.columns.video.BaseAnimationListener;

public final class PortraitOptionAnimListener extends BaseAnimationListener {
    public final int panelIndex; // 0 = topLayout, 1 = bottomLayout
    public final FilmPlayPortrait portrait;
    public PortraitOptionAnimListener(FilmPlayPortrait portrait0, int panelIdx) {
        super(1);
        this.panelIndex = panelIdx;
        this.portrait = portrait0;
    }
    @Override
    public final void onAnimationEnd(Animation animation) {
        // Any index other than 0 hides bottomLayout.
        switch(panelIndex) {
            case 0:
                portrait.topLayout.setVisibility(View.GONE);
                return;
            default:
                portrait.bottomLayout.setVisibility(View.GONE);
        }
    }
}
