// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the SDK's warning dialog: it swallows the back key, so the dialog is left only
 * through its button.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
