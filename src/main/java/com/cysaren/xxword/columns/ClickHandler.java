/*
 * One page-change listener serves two pagers, and kind decides which one. With kind 0, target is
 * cast to HomeFragment and its bannerIndicator gets the page position and offset. With any other
 * kind, target is cast to ImageScaleDialog and its countView shows the page counter. Only page
 * selection and scrolling do anything; a state change does nothing.
 */
package com.cysaren.xxword.columns;

import androidx.viewpager.widget.ViewPager;

import com.cysaren.xxword.utilitis.PagerIndicator;

import translate.ui.ImageScaleDialog;

/**
 * 页面切换监听：kind 为 0 时更新首页横幅的指示器，否则更新图片浏览的页码。
 */
public final class ClickHandler implements ViewPager.OnPageChangeListener {
   public final int kind;
   /**
    * Must match kind, a HomeFragment for 0 and an ImageScaleDialog otherwise, or the casts in the
    * callbacks throw ClassCastException.
    */
   public final Object target;

   public ClickHandler(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   private final void onPageIdle(int position) {
   }

   private final void onPageScrolledEmpty(int position, float offset) {
   }

   private final void onPageSelectedEmpty(int position) {
   }

   @Override
   public final void onPageSelected(int position) {
      switch(this.kind) {
      case 0:
         PagerIndicator indicator = ((HomeFragment)this.target).bannerIndicator;
         indicator.position = position;
         // On selection the offset is zeroed, so the indicator is given a whole page position and
         // not one partway between pages.
         indicator.offset = 0.0F;
         // invalidate() asks the indicator view to redraw with the new position and offset.
         indicator.invalidate();
         return;
      default:
         ImageScaleDialog dialog = (ImageScaleDialog)this.target;
         StringBuilder pageText = new StringBuilder();
         // The counter is 1-based against the dialog's page count: position 0 of 5 pages reads
         // "1/5".
         pageText.append(position + 1);
         pageText.append("/");
         pageText.append(dialog.pageViews.size());
         String page = pageText.toString();
         dialog.countView.setText(page);
      }
   }

   @Override
   public final void onPageScrollStateChanged(int state) {
      int kind = this.kind;
   }

   @Override
   public final void onPageScrolled(int position, float offset, int offsetPixels) {
      switch(this.kind) {
      case 0:
         PagerIndicator indicator = ((HomeFragment)this.target).bannerIndicator;
         indicator.position = position;
         // While dragging, the fractional offset is passed on so the indicator can follow the
         // scroll; for example, position 2 with offset 0.5 lies halfway between the third and
         // fourth pages.
         indicator.offset = offset;
         indicator.invalidate();
      default:
      }
   }
}
