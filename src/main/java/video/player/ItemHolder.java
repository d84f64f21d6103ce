/*
 * Plain holder for a TextView, an ImageView and a LinearLayout.
 */
package video.player;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemHolder {

    public TextView label;
    public ImageView icon;
    public LinearLayout container;
}
