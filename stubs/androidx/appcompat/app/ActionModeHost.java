// Stand-in for AndroidX AppCompat internals that the served library doesn't expose; only the members this app calls.
package androidx.appcompat.app;

import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * The action mode state of an appcompat delegate: the popup and view showing the mode, the runnable
 * that shows the popup, the running fade and the mode itself.
 */
public class ActionModeHost {
    public PopupWindow mActionModePopup;
    public Window mWindow;
    public Runnable mShowActionModePopup;
    public View mActionModeView;
    public ViewPropertyAnimatorCompat mFadeAnim;
    public ActionMode mActionMode;
}
