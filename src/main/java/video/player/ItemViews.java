/*
 * Plain holder for two TextView references and one ImageView.
 */
package video.player;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViews {

    public TextView subtitle;
    public ImageView icon;
    public TextView text;
}
