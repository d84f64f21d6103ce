// Stand-in for AndroidX ViewPager2 internals that the served library doesn't expose; only the members this app calls.
package androidx.viewpager2.widget;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import app.support.MultiTaskHelper;

/**
 * The accessibility page command of a pager: direction 0 pages forward, any other backward, as a
 * smooth scroll to the neighbouring page.
 */
public final class PageScrollCommand implements AccessibilityViewCommand {
    public final MultiTaskHelper helper;
    public final int direction;

    public PageScrollCommand(MultiTaskHelper helper, int direction) {
        this.helper = helper;
        this.direction = direction;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        ViewPager2 pager = (ViewPager2) view;
        int item = pager.getCurrentItem() + (direction == 0 ? 1 : -1);
        if (pager.isUserInputEnabled()) {
            pager.setCurrentItem(item, true);
        }
        return true;
    }
}
