/*
 * Holds one row's layout, two icons and two text views, with no logic; callers read and assign its
 * public fields directly.
 */
package galvaLix;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class WordBookViewHolder {
    public LinearLayout rowLayout;
    public ImageView leadingIcon;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView trailingIcon;
}
