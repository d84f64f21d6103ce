/*
 * Caps a ScrollView's height at 60% of MainApp.reserved once its first layout pass is done. It is
 * registered as a global layout listener and unregisters itself on its first callback, so the
 * check runs once per registration. Both mode branches perform the same measurement and resize,
 * and when the view already fits it is left untouched.
 */
package com.cysaren.xxword.columns.countdown;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.cysaren.xxword.application.MainApp;

public final class LayoutHeightLimiter implements ViewTreeObserver.OnGlobalLayoutListener {

    public final @NonNull ScrollView scrollView;
    public final int mode;

    public LayoutHeightLimiter(@NonNull ScrollView sv, int newMode) {
        mode = newMode;
        scrollView = sv;
    }

    @Override
    public final void onGlobalLayout() {
        switch (mode) {
            case 0 -> {
                View theView = scrollView;
                // Removing the listener before changing the layout params keeps the resize below
                // from calling this code again on the next layout pass.
                theView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int vHeight = theView.getMeasuredHeight();
                // The cast truncates the limit. For example, with reserved at 2000 the limit is
                // 1200, so a view measured at 1500 is set to 1200 high and full parent width,
                // while one at 900 keeps its size.
                int mHeight = (int) (MainApp.reserved * 0.6);
                if (vHeight > mHeight) {
                    ViewGroup.LayoutParams mParams = theView.getLayoutParams();
                    mParams.height = mHeight;
                    mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    theView.setLayoutParams(mParams);
                }
            }
            default -> {
                View theView = scrollView;
                theView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int vHeight = theView.getMeasuredHeight();
                int mHeight = (int) (MainApp.reserved * 0.6);
                if (vHeight > mHeight) {
                    ViewGroup.LayoutParams mParams = theView.getLayoutParams();
                    mParams.height = mHeight;
                    mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    theView.setLayoutParams(mParams);
                }
            }
        }
    }
}
