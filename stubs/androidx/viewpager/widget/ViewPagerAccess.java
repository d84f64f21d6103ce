// Stand-in for AndroidX ViewPager internals that the served library doesn't expose; only the members this app calls.
package androidx.viewpager.widget;

/**
 * ViewPager keeps its scroll-state setter and its page population package-private; its end-of-scroll
 * step sets the idle state and populates the pages again.
 */
public final class ViewPagerAccess {
    private ViewPagerAccess() {
    }

    public static void setScrollState(ViewPager pager, int state) {
        pager.setScrollState(state);
    }

    public static void populate(ViewPager pager) {
        pager.populate();
    }
}
