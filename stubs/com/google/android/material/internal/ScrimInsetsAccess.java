// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsCompat;

/**
 * A frame that draws a scrim over the system window insets (material's ScrimInsetsFrameLayout):
 * the last insets, the scrim drawable and the step run when the insets change.
 */
public class ScrimInsetsAccess extends FrameLayout {
    public Rect insets;
    public Drawable insetForeground;

    public ScrimInsetsAccess(Context context) {
        super(context);
    }

    public void onInsetsChanged(WindowInsetsCompat insets) {
    }
}
