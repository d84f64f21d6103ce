/*
 * Holds one row's container layout and its label text view.
 */
package dorlafen;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowHolder {
    public LinearLayout container;
    public TextView labelText;
}
