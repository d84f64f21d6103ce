// Stand-in for AndroidX AppCompat internals that the served library doesn't expose; only the members this app calls.
package androidx.appcompat.app;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 * The button part of an alert dialog's controller: the three buttons, the message each sends
 * when clicked, and the handler that dismisses the dialog afterwards.
 */
public class AlertButtonHandler {
    public Dialog mDialog;
    public Button mButtonPositive;
    public Message mButtonPositiveMessage;
    public Button mButtonNegative;
    public Message mButtonNegativeMessage;
    public Button mButtonNeutral;
    public Message mButtonNeutralMessage;
    public Handler mHandler;
}
