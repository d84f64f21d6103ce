/*
 * Handles the arrow buttons of trackFragment: mode 0 scrolls its view pager left, and any other
 * mode scrolls it right.
 */
package com.cysaren.xxword.columns.diandu;

import android.view.View;
import android.widget.ImageView;

public final class TrackButtonClickListener implements View.OnClickListener {
	public final trackFragment fragment;
	public final ImageView imageView;
	public final int mode;

	public TrackButtonClickListener(trackFragment fragment, ImageView view, int mode)
	{
		this.mode = mode;
		this.fragment = fragment;
		this.imageView = view;
	}

	@Override
	public void onClick(View v)
	{
		switch (mode)
		{
			case 0:
				// A click on a hidden arrow is ignored, so the visibility the fragment sets
				// decides whether paging happens.
				if (imageView.getVisibility() == View.VISIBLE) {
					fragment.viewPager.arrowScroll(View.FOCUS_LEFT);
				}
				break;

			default:
				if (imageView.getVisibility() == View.VISIBLE) {
					fragment.viewPager.arrowScroll(View.FOCUS_RIGHT);
				}
				break;
		}
	}
}
