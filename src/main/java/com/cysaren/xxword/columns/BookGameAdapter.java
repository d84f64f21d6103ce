/*
 * Supplies list rows for two screens from one adapter: mode 0 reads the book list of a selectBook
 * source, and any other mode reads the exercise records of a gameUnit source. The source is cast
 * to the matching type in each method, so it must fit the mode. Each row keeps its child views in
 * a holder stored in the view's tag. Book rows show a cached cover or start a download into the
 * cache, then a title and a price. Unit rows show a shortened question, the answer, the hint and a
 * lock overlay.
 */
package com.cysaren.xxword.columns;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.games.gameUnit;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.focus.AppHelper;
import app.game.ui.WordViews;
import app.model.ExerciseRecord;

/**
 * Adapter shared by the book list (mode 0) and the game unit list (any other mode).
 */
@SuppressWarnings("FieldCanBeLocal")
public final class BookGameAdapter extends BaseAdapter {
	/**
	 * Chooses both the row layout and which cast of source every method uses; 0 means books.
	 */
	public final int mode;
	public final BaseFragment source;

	public BookGameAdapter(BaseFragment source,int mode){
		this.mode=mode;
		this.source=source;
	}

	@Override
	public int getCount() {
		// The count is the size of bookList in mode 0, or of items in every other mode.
		switch (mode){
			case 0:
				return ((selectBook)source).bookList.size();
			default:
				return ((gameUnit)source).items.size();
		}
	}

	@Override
	public Object getItem(int i) {
		switch (mode){
			case 0:
				return null;
			default:
				return null;
		}
	}

	@Override
	public long getItemId(int i) {
		// In both modes the item id is simply the row position.
		switch (mode){
			case 0:
				return i;
			default:
				return i;
		}
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		BaseFragment target=source;
		ItemViewHolder2 holder;
		switch (mode){
			case 0:
				target=(selectBook)target;
				if (view == null) {
					view = ((selectBook)target).inflater.inflate(R.layout.item_bookinfo, viewGroup, false);
					holder = new ItemViewHolder2();
					holder.iconImage = (ImageView) view.findViewById(R.id.ivBook);
					holder.titleText = (TextView) view.findViewById(R.id.tvBook);
					holder.subtitleText = (TextView) view.findViewById(R.id.tvPrice);
					view.setTag(holder);
				} else {
					holder = (ItemViewHolder2) view.getTag();
				}
				// The cover height is set from the source's itemWidth on each bind, not only on
				// inflation.
				ViewGroup.LayoutParams layoutParams = holder.iconImage.getLayoutParams();
				layoutParams.height = ((selectBook)target).itemWidth;
				holder.iconImage.setLayoutParams(layoutParams);

				// Setting both max and min lines to columnMode gives every title the same number
				// of lines.
				holder.titleText.setMaxLines(((selectBook)target).columnMode);
				holder.titleText.setMinLines(((selectBook)target).columnMode);

				MediaEntryInfo info = (MediaEntryInfo) ((selectBook)target).bookList.get(i);
				// The cache path is cacheDir joined straight to info.summary, with no separator
				// added between them.
				String imagePath = ((selectBook)target).cacheDir + info.summary;
				File imageFile = new File(imagePath);
				// A missing, non-regular or empty cache file is downloaded again from info.title
				// into the same path. The icon's tag is the download for the book it shows now, so
				// a recycled row takes no cover of an earlier book.
				if (imageFile.exists() && imageFile.isFile() && imageFile.length() > 0) {
					holder.iconImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
					holder.iconImage.setTag(null);
				} else {
					ImageView imageView = (ImageView) holder.iconImage;
					// The old bitmap is cleared so that a recycled row shows no earlier cover
					// while the download runs.
					imageView.setImageDrawable(null);
					BitmapImageSetter coverLoaded = new BitmapImageSetter(imageView, 0);
					imageView.setTag(coverLoaded);
					new FileDownloadTask(coverLoaded).executeOnExecutor(
							NetworkTask.cachedExecutor, info.title, imagePath);
				}
				holder.titleText.setText(info.label);
				// The price is stored in hundredths. For example, height 1990 gives "￥19.90元".
				// Zero or a negative value hides the subtitle and clears its text.
				if (info.height>0){
					holder.subtitleText.setVisibility(View.VISIBLE);
					holder.subtitleText.setText(String.format(Locale.CHINESE, "￥%.2f元", (double) info.height / 100));
				}else {
					holder.subtitleText.setVisibility(View.GONE);
					holder.subtitleText.setText("");
				}
				break;
			default:
				target=(gameUnit)target;
				WordViews holder2;
				if (view==null){
					view=((gameUnit)target).inflater.inflate(R.layout.item_gameunit,viewGroup,false);
					holder2=new WordViews();

					holder2.thirdView =view.findViewById(R.id.tvTitle);
					holder2.firstView =view.findViewById(R.id.tvRate);
					holder2.secondView=view.findViewById(R.id.tvTime);
					holder2.container=view.findViewById(R.id.flGameUnit);
					view.setTag(holder2);
				}else {
					holder2=(WordViews)view.getTag();
				}

				ExerciseRecord item=((gameUnit)target).items.get(i);

				String word,suffix;
				// With one part, the word is used with no suffix. With two or three parts, the
				// first two are used. Any other count, including zero, falls back to the whole
				// question.
				ArrayList<String> lst= AppHelper.splitNameAndSuffix(item.question);
				if (lst.size()==1){
					word=lst.get(0);
					suffix="";
				} else if (lst.size()==2||lst.size()==3) {
					word=lst.get(0);
					suffix=lst.get(1);
				}else {
					word=item.question;
					suffix="";
				}

				suffix=suffix.replace("-","");

				String text;
				// With no suffix, only the first two space-separated words are kept, so "make a
				// cake" shows as "make a". With a suffix, the word and suffix are joined by a
				// space.
				if ("".equals(suffix)) {
					String[] arr=word.split(" ");
					if (arr.length>1){
						text=arr[0]+" "+arr[1];
					}else {
						text=arr[0];
					}
				}else {
					text=word+" "+suffix;
				}

				holder2.thirdView.setText(text);
				holder2.firstView.setText(item.answer);
				holder2.secondView.setText(item.hint);

				// A positive exerciseId means the unit is open. Otherwise the lock drawable is
				// laid over the container. The null branch also removes a lock left on a recycled
				// row.
				if (item.exerciseId>0) {
					holder2.container.setForeground(null);
				}else {
					holder2.container.setForeground(((gameUnit)target).getResources().getDrawable(R.drawable.ic_locked));
				}
		}
		return view;
	}
}
