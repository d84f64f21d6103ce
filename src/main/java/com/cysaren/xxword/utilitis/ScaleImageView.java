/*
 * Shows a list of bitmaps in a full-screen dialog, one pager page per bitmap, with a
 * "current/total" counter, a close button and a save button that writes the current page's bitmap
 * to the shared Pictures collection. The constructor inflates the dialog layout. Callers then call
 * setFiles and then create; create reads the bitmaps that setFiles stored, so that order is
 * needed. MyPagerAdapter serves page views from a list that create fills. The page listener and
 * the save button both index into that state by the pager's current item.
 */
package com.cysaren.xxword.utilitis;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.cysaren.xxword.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

// 大图查看器

public class ScaleImageView
{
	/**
	 * Host activity; it supplies the layout inflater and the content resolver used for saving.
	 */
	private Activity activity;

	private Dialog dialog;

	private ViewPager viewPager;

	private TextView imageCount;

	/**
	 * Zero-based page that create shows first; setFiles also uses it for the first counter text.
	 */
	private int startPosition;

	/**
	 * One inflated page view per bitmap, built by create and shared with the adapter, so an index
	 * here matches the same index in bmps.
	 */
	private List<View> views;
	private List<Bitmap> bmps;

	public ScaleImageView(Activity activity)
	{
		this.activity = activity;
		init();
	}

	/**
	 * Copies the references in f into its own list, so later changes to the caller's list are not
	 * seen. The counter is one-based: startPosition 0 with 5 bitmaps shows "1/5". startPosition is
	 * not range-checked here.
	 */
	public void setFiles(List<Bitmap> f, int startPosition)
	{
		if (bmps == null) {
			bmps = new LinkedList<>();
		} else {
			bmps.clear();
		}
		bmps.addAll(f);
		this.startPosition = startPosition;
		String cnt = (startPosition + 1) + "/" + f.size();
		imageCount.setText(cnt);
	}

	/**
	 * Runs once per instance; the child views are looked up in the inflated layout before it
	 * becomes the dialog's content.
	 */
	private void init()
	{
		RelativeLayout view = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.dialog_scale_image, null);
		ImageView imageClose = view.findViewById(R.id.scale_image_close);
		ImageView imageSave = view.findViewById(R.id.scale_image_save);
		imageCount = view.findViewById(R.id.scale_image_count);
		viewPager = view.findViewById(R.id.scale_image_view_pager);

		dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
		dialog.setContentView(view);

		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		imageSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below Android 10 the legacy MediaStore insert is used, and it returns null on
				// failure; from Android 10 the scoped-storage path in saveImageWithAndroidQ runs
				// instead. Only a successful save shows a message.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					String result = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmps.get(viewPager.getCurrentItem())
							, "translate", "translate picture");
					if (result != null)
						Snackbar.make(viewPager, "图片保存成功", Snackbar.LENGTH_SHORT).show();
				}else{
					// The name is "IMG_", a local timestamp down to the second, four characters
					// from MathTools.getNumSmallLetter, then ".png".
					String suffix =  new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
					String filename = "IMG_" + suffix +  MathTools.getNumSmallLetter(4) + ".png";
					boolean save = saveImageWithAndroidQ(activity,bmps.get(viewPager.getCurrentItem()),filename);
					if (save) {
						Snackbar.make(viewPager, "图片保存成功", Snackbar.LENGTH_SHORT).show();
					}
				}

			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position) {
				// The total comes from views, the page list built by create, so it matches the
				// adapter's count.
				String c = (position + 1) + "/" + views.size();
				imageCount.setText(c);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

			}
		});
	}

	/**
	 * Inserts a pending MediaStore row under Pictures, streams PNG bytes into it, then clears
	 * IS_PENDING so the image becomes visible. Returns false if the row cannot be created or the
	 * write throws; in the second case the row is deleted first. IS_PENDING and RELATIVE_PATH need
	 * API 29, which the caller's version check guarantees.
	 */
	private boolean saveImageWithAndroidQ(Context context, Bitmap bitmap, String fileName) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DESCRIPTION, "translate picture");
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

		boolean result = true;
		// Keeps the entry hidden from other apps while its bytes are still being written.
		values.put(MediaStore.Images.Media.IS_PENDING, 1);
		values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
		Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		Uri insertUri = resolver.insert(external, values);
		if (insertUri == null) {
			return false;
		}

		OutputStream os = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole bitmap is encoded into memory before copying; PNG is lossless, so the
			// quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			InputStream is = new ByteArrayInputStream(baos.toByteArray());
			os = resolver.openOutputStream(insertUri);
			// If openOutputStream returns null, nothing is written, but result stays true and the
			// pending flag is still cleared below.
			if (os != null) {
				byte[] buffer = new byte[1024 * 4];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();
				is.close();
			}
		} catch (IOException e) {
			result = false;
		} finally {
			// Covers the case where a write throws before the close inside the try block is
			// reached.
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
		}

		if (!result) {
			resolver.delete(insertUri, null, null);
			return false;
		}

		// 写入成功后清除待定标记
		values.clear();
		values.put(MediaStore.Images.Media.IS_PENDING, 0);
		resolver.update(insertUri, values, null, null);
		return result;
	}

	/**
	 * Shows the dialog, inflates one page per bitmap in bmps, then jumps to startPosition.
	 * setFiles must have run first. Each call replaces views with a new list and a new adapter.
	 */
	public void create()
	{
		dialog.show();
		views = new ArrayList<>();
		MyPagerAdapter adapter = new MyPagerAdapter(views, dialog);
		FrameLayout v;
		ZoomImageView image;
		for (Bitmap bmp : bmps)
		{
			v = (FrameLayout)activity.getLayoutInflater().inflate(R.layout.item_scale_img, null);
			image = (ZoomImageView)v.findViewById(R.id.scale_image_view);
			image.setImageBitmap(bmp);
			views.add(v);
			viewPager.setAdapter(adapter);
		}
		viewPager.setCurrentItem(startPosition);
	}

	/**
	 * Serves prebuilt page views; each view is its own page key, so isViewFromObject compares by
	 * identity.
	 */
	private static class MyPagerAdapter extends PagerAdapter
	{
		private List<View> views;

		private Dialog dialog;

		MyPagerAdapter(List<View> views, Dialog dialog)
		{
			this.views = views;
			this.dialog = dialog;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// With an empty list, destroying page 0 closes the whole dialog instead of removing a
			// view.
			if(position == 0 && this.views.size() == 0)
			{
				dialog.dismiss();
				return;
			}
			// position can equal the list size after the list shrinks; in that case the last
			// remaining view is removed.
			if(position == views.size())
			{
				container.removeView(views.get(position - 1));
			}
			else
			{
				container.removeView(views.get(position));
			}
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager treat every page as changed on each data-set change,
			// so all pages are rebuilt.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
