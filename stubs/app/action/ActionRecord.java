// Stand-in for AndroidX AppCompat internals that the served library doesn't expose; only the members this app calls.
package app.action;

import android.content.Context;

import androidx.appcompat.view.SupportActionModeWrapper;

/**
 * The framework action mode wrapping one appcompat action mode; key is the mode it wraps.
 */
public class ActionRecord extends SupportActionModeWrapper {
    public final ActionKey key;

    public ActionRecord(Context context, ActionKey key) {
        super(context, key);
        this.key = key;
    }
}
