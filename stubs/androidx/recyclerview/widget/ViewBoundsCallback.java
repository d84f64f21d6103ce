// Stand-in for AndroidX RecyclerView internals that the served library doesn't expose; only the members this app calls.
package androidx.recyclerview.widget;

import android.view.View;

/**
 * What a view bounds check asks its layout manager (RecyclerView's ViewBoundsCheck.Callback): the
 * parent's usable start and end, a child's start and end, and the child at an index.
 */
public abstract class ViewBoundsCallback {
    // 0 for the horizontal check, 1 for the vertical one.
    public int orientation;
    public RecyclerView.LayoutManager layoutManager;

    public abstract int getParentStart();

    public abstract int getParentEnd();

    public abstract int getChildStart(View view);

    public abstract int getChildEnd(View view);
}
