/*
 * Applies the system window's top and bottom insets as padding on the stored view, sets left and
 * right padding to 0, and returns the insets unchanged.
 */
package translate.ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    /**
     * The field is declared as Object but is cast to View when insets arrive, so a value that is
     * not a View throws ClassCastException there.
     */
    public final Object view;

    public InsetsPaddingListener(Object view) {
        this.view = view;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int top = insets.getSystemWindowInsetTop();
        int bottom = insets.getSystemWindowInsetBottom();
        ((View) this.view).setPadding(0, top, 0, bottom);
        return insets;
    }
}
