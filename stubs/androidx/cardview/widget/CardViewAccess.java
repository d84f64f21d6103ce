// Stand-in for AndroidX CardView internals that the served library doesn't expose; only the members this app calls.
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The padding state a card view keeps private: the shadow bounds, the content padding, and the
 * plain view padding they are applied through.
 */
public class CardViewAccess extends FrameLayout {
    public final Rect mShadowBounds = new Rect();
    public final Rect mContentPadding = new Rect();

    public CardViewAccess(Context context) {
        super(context);
    }

    public static void setRawPadding(View card, int left, int top, int right, int bottom) {
        card.setPadding(left, top, right, bottom);
    }
}
