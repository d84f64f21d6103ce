package com.cysaren.xxword.columns;

/**
 * Turns the home banner to the next page, back to the first after the last, and comes back
 * every 5000 ms while the home view exists (HomeFragment.onDestroyView removes it).
 */
public final class BannerAutoPlayRunnable implements Runnable {
    public final int pageCount;
    public final HomeFragment fragment;

    public BannerAutoPlayRunnable(int pageCount, HomeFragment fragment) {
        this.pageCount = pageCount;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int next = (fragment.bannerPager.getCurrentItem() + 1) % pageCount;
        fragment.bannerPager.setCurrentItem(next);
        fragment.autoPlayHandler.postDelayed(this, 5000);
    }
}
