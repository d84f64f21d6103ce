/*
 * Plain holder for the views of one chat list row. A row's tag stores it, and a long press reads
 * its textView from there.
 */
package translate.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

public final class ChatViewHolder {
    public ImageView imageView;
    public LinearLayout layout;
    public Space paddingSpace;
    public Space spaceView;
    public TextView textView;
    public ImageView iconView;
}
