// Stand-in for AndroidX RecyclerView internals that the served library doesn't expose; only the members this app calls.
package androidx.recyclerview.widget;

/**
 * The bounds of one check (RecyclerView's ViewBoundsCheck.BoundFlags): the parent and child
 * edges and the flags the comparison must satisfy.
 */
public class ViewBoundsFlags {
    public int rvStart;
    public int rvEnd;
    public int childStart;
    public int childEnd;
    public int boundFlags;

    private static int compare(int x, int y) {
        if (x > y) {
            return 1; // GT
        }
        if (x == y) {
            return 2; // EQ
        }
        return 4; // LT
    }

    public boolean boundsMatch() {
        if ((boundFlags & 0x7) != 0 && (boundFlags & (compare(childStart, rvStart) << 0)) == 0) {
            return false;
        }
        if ((boundFlags & 0x70) != 0 && (boundFlags & (compare(childStart, rvEnd) << 4)) == 0) {
            return false;
        }
        if ((boundFlags & 0x700) != 0 && (boundFlags & (compare(childEnd, rvStart) << 8)) == 0) {
            return false;
        }
        if ((boundFlags & 0x7000) != 0 && (boundFlags & (compare(childEnd, rvEnd) << 12)) == 0) {
            return false;
        }
        return true;
    }
}
