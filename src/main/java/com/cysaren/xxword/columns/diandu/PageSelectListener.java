/*
 * Reacts to ViewPager page selection in a trackFragment; the scroll callbacks are empty. For the
 * selected position it looks up the page in MainApp.cachedSettings.lastUnit.m_pagelist and puts a
 * done icon before the title when that page's image file exists and is non-empty. It also hides
 * the previous arrow on the first page and the next arrow on the last.
 */
package com.cysaren.xxword.columns.diandu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;

import java.io.File;

import androidx.viewpager.widget.ViewPager;

import com.cysaren.xxword.utilitis.DrawableHelper;

public final class PageSelectListener implements ViewPager.OnPageChangeListener
{
    public final trackFragment fragment;
    public final ImageView prevButton;
    public final ImageView nextButton;

    public PageSelectListener(trackFragment fragment, ImageView prevButton, ImageView nextButton) {
        this.fragment = fragment;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
    }

    @Override
    public final void onPageScrollStateChanged(int p1)
    {
    }

    @Override
    public final void onPageScrolled(int p1, float p2, int p3)
    {
    }

    @Override
    public final void onPageSelected(int pos)
    {
        // The pager position indexes m_pagelist directly, so that list must line up with the
        // fragment's pageViews.
        PageInfo page = MainApp.cachedSettings.lastUnit.m_pagelist.get(pos);
        trackFragment caller = fragment;
        String imgPath = caller.bookPath + "/" + page.fileName;
        File img = new File(imgPath);
        Drawable drawable;
        // When the file is missing or empty, the title keeps whatever drawable it already had.
        if (img.exists() && img.isFile() && img.length() > 0) {
            if (page.pageType == 0) {
                drawable = DrawableHelper.DrawableLoader.load(caller.activity, R.drawable.ic_done_u);
            } else {
                drawable = DrawableHelper.DrawableLoader.load(caller.activity, R.drawable.ic_done_d);
            }
            if (drawable != null) {
                // setCompoundDrawables uses the bounds as set, so the drawable is sized to
                // App_size_dp16 first.
                int iconSize = caller.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                drawable.setBounds(0, 0, iconSize, iconSize);
            }
            caller.titleView.setCompoundDrawables(drawable, null, null, null);
            caller.titleView.setCompoundDrawablePadding(caller.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
        }
        prevButton.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
        // With 5 pageViews, position 4 hides next and position 0 hides previous; a single page
        // hides both.
        nextButton.setVisibility(pos == caller.pageViews.size()-1 ? View.GONE : View.VISIBLE);
    }
}
