// Stand-in for AndroidX RecyclerView internals that the served library doesn't expose; only the members this app calls.
package androidx.recyclerview.widget;

/**
 * A full-span item of a staggered grid (StaggeredGridLayoutManager's FullSpanItem); mPosition is
 * its adapter position.
 */
public class SpanItemAccess {
    public int mPosition;
}
