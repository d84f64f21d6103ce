/*
 * Pager adapter over page views that are already built and held in a list on the host fragment:
 * pageKind 0 reads HomeFragment's bannerViews, and any other value reads trackFragment's
 * pageViews. instantiateItem adds the view at the position to the container and returns that same
 * view as the page key. That is why isViewFromObject can compare by identity, and destroyItem
 * removes the view again.
 */
package com.cysaren.xxword.columns;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cysaren.xxword.columns.diandu.trackFragment;
import com.cysaren.xxword.utilitis.BaseFragment;

public final class TabPagerAdapter extends PagerAdapter {
    public final int pageKind;
    public final BaseFragment host;

    public TabPagerAdapter(BaseFragment host, int pageKind) {
        this.pageKind = pageKind;
        this.host = host;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        switch (pageKind) {
            default:
                return view == object;
            case 0:
                return view == object;
        }
    }

    @Override
    public final int getCount() {
        // The count is read from the host's list on every call rather than cached.
        switch (pageKind) {
            default:
                return ((trackFragment) host).pageViews.size();
            case 0:
                return ((HomeFragment) host).bannerViews.size();
        }
    }

    @Override
    public final void destroyItem( ViewGroup container, int position, Object object) {
        switch (pageKind) {
            default:
                // The view stays in the list after removal, so the same instance is added back
                // when the page returns.
                container.removeView(((trackFragment) host).pageViews.get(position));
                return;
            case 0:
                container.removeView(((HomeFragment) host).bannerViews.get(position));
                return;
        }
    }

    @Override
    public final Object instantiateItem( ViewGroup container, int position) {
        switch (pageKind) {
            default:
                container.addView(((trackFragment) host).pageViews.get(position));
                return ((trackFragment) host).pageViews.get(position);
            case 0:
                container.addView(((HomeFragment) host).bannerViews.get(position));
                return ((HomeFragment) host).bannerViews.get(position);
        }
    }
}
