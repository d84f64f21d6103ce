// Stand-in for AndroidX AppCompat internals that the served library doesn't expose; only the members this app calls.
package androidx.appcompat.app;

import android.view.Menu;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

/**
 * The options menu side of a toolbar action bar (appcompat's ToolbarActionBar): the toolbar's
 * menu and the window callback that fills and prepares it.
 */
public abstract class ToolbarMenuHost {
    public ToolbarWindowCallback mWindowCallback;

    public abstract Menu getMenu();

    /**
     * The window callback wrapper of the action bar; wrapped is the activity's own callback.
     */
    public static class ToolbarWindowCallback extends WindowCallbackWrapper {
        public final Window.Callback wrapped;

        public ToolbarWindowCallback(Window.Callback wrapped) {
            super(wrapped);
            this.wrapped = wrapped;
        }
    }
}
