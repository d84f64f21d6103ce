/*
 * A VideoView that measures itself to the largest size with the stored video aspect ratio inside
 * what the parent offers; the video size comes only from the two setters.
 */
package com.cysaren.xxword.columns.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {
	public int videoWidth;
	public int videoHeight;

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}


	// Shrinks one side so the measured size keeps the video's aspect ratio
	@Override
	public final void onMeasure(int widthSpec, int heightSpec) {
		int outerWidth = View.getDefaultSize(videoWidth, widthSpec);
		int outerHeight = View.getDefaultSize(videoHeight, heightSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			// Compares the ratios by cross-multiplying: a 1920x1080 video in 1080x2340 is wider,
			// so the height becomes 1080*1080/1920 = 607; when either video side is zero the
			// offered size is used as is.
			if (videoWidth * outerHeight > videoHeight * outerWidth) {
				outerHeight = outerWidth * videoHeight / videoWidth;
			} else if ( videoWidth * outerHeight < outerWidth * videoHeight) {
				outerWidth = outerHeight * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(outerWidth, outerHeight);
	}

	public  void setVideoHeight(int height) {
		videoHeight = height;
	}

	public  void setVideoWidth(int width) {
		videoWidth = width;
	}

	public FullScreenVideoView(Context base) {
		super(base);
	}
	public FullScreenVideoView(Context base, AttributeSet attrs) {
		super(base, attrs);
	}
	public FullScreenVideoView(Context base, AttributeSet attrs, int style) {
		super(base, attrs, style);
	}
}
