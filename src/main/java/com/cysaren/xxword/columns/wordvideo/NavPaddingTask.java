/*
 * Sets up one of two deferred jobs, chosen by kind. For kind 0, it reads the navigation-bar bottom
 * inset from a root view and applies it as the bottom padding of the player's video root layout.
 * For any other kind, it hands a Typeface to a font callback. The three final fields are set once
 * in the constructor and only read in run.
 */
package com.cysaren.xxword.columns.wordvideo;

import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.cysaren.xxword.R;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Runnable whose work depends on kind: 0 sets the video root's bottom padding to the navigation
 * bar height, and any other value hands the Typeface payload to a ResourcesCompat.FontCallback target.
 */
public final class NavPaddingTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * The first argument is stored as target and the second as payload. For kind 0 these must be a
     * FilmPlayPortrait and a View, and otherwise a FontCallback and a Typeface, or the casts in
     * run throw ClassCastException.
     */
    public NavPaddingTask(Object p, Object t, int k) {
        this.kind = k;
        this.target = p;
        this.payload = t;
    }

    @Override
    public final void run() {
        Object h = this.payload;
        Object hostObj = this.target;
        switch (kind) {
            case 0:
                FilmPlayPortrait sw = (FilmPlayPortrait)hostObj;
                View rootView = (View) h;
                WindowInsetsCompat b;
                if (Build.VERSION.SDK_INT >= 23) {
                    b = ViewCompat.getRootWindowInsets(rootView);
                } else {
                    b = ViewCompat.getRootWindowInsets(rootView);
                }
                // bottom inset of the navigation bars (type 2)
                int signal = (b == null) ? 0 : b.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                Log.d("NavHeight", "当前导航栏高度：" + signal + "px");
                RelativeLayout rl = (RelativeLayout) sw.findViewById(R.id.videorootview);
                // Left, top and right padding are read back so only the bottom changes. A repeated
                // run overwrites the bottom padding rather than adding to it, and null insets set
                // it to 0.
                rl.setPadding(rl.getPaddingLeft(), rl.getPaddingTop(),
                        rl.getPaddingRight(), signal);
                break;
            default:
                ((ResourcesCompat.FontCallback)hostObj).onFontRetrieved((Typeface)h);
                break;
        }
    }
}
