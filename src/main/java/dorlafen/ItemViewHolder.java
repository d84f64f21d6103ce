/*
 * Plain holder of view references for one list row: five image views, three text views and one
 * container layout.
 */
package dorlafen;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
    public ImageView icon;
    public TextView labelText;
    public TextView titleText;
    public ImageView playIcon;
    public LinearLayout container;
    public TextView subtitleText;
    public ImageView recordIcon;
    public ImageView thumbnail;
    public ImageView statusIcon;
}
