// Stand-in for AndroidX AppCompat internals that the served library doesn't expose; only the members this app calls.
package androidx.appcompat.app;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import app.callback.CallbackHolder;

/**
 * Ends the fade-out of an action mode: hides its view, closes its popup and drops the fade. The
 * delegate's state sits in the holder's target.
 */
public final class ActionModeFadeListener extends ViewPropertyAnimatorListenerAdapter {
    public final int kind;
    public final CallbackHolder holder;

    public ActionModeFadeListener(int kind, CallbackHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(View view) {
        ActionModeHost host = (ActionModeHost) holder.target;
        host.mActionModeView.setVisibility(View.GONE);
        if (host.mActionModePopup != null) {
            host.mActionModePopup.dismiss();
        } else if (host.mActionModeView.getParent() instanceof View) {
            ViewCompat.requestApplyInsets((View) host.mActionModeView.getParent());
        }
        if (host.mFadeAnim != null) {
            host.mFadeAnim.setListener(null);
            host.mFadeAnim = null;
        }
    }
}
