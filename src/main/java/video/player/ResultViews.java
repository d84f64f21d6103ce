/*
 * Plain holder for one LinearLayout and one TextView reference.
 */
package video.player;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class ResultViews {

    public LinearLayout row;
    public TextView title;
}
