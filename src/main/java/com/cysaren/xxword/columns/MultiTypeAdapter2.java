/*
 * Backs a ListView for one of three row kinds, chosen once by type: 0 gives order rows, 1 gives
 * pattern rows and anything else gives unit rows. Each getView either inflates the layout for its
 * kind and keeps the looked-up child views in a holder stored as the row's tag, or takes the
 * holder back from a recycled row. It then fills the row from the item at that position. Order
 * rows show a cached cover file when one exists; otherwise they start a background download into
 * that file.
 */
package com.cysaren.xxword.columns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.pattern.PatternTextHolder;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;

/**
 * 按 type 展示订单列表（0）、句型列表（1）或单元列表（其他）的适配器。
 */
public final class MultiTypeAdapter2 extends BaseAdapter {
   /**
    * Fixed at construction; every adapter method switches on it.
    */
   public final int type;
   /**
    * Untyped list whose elements are cast by type: BookOrderItem for 0, app.model.BookRecord for 1
    * and app.model.ItemRecord otherwise.
    */
   public ArrayList items;
   public LayoutInflater inflater;

   /**
    * Leaves items and inflater unset; both must be assigned before the list asks for counts or
    * views.
    */
   public MultiTypeAdapter2(int type) {
      this.type = type;
   }

   /**
    * Always builds a pattern adapter (type 1) and takes its inflater from the given context.
    */
   public MultiTypeAdapter2(Context context, ArrayList items) {
      this.type = 1;
      this.items = items;
      this.inflater = LayoutInflater.from(context);
   }

   @Override
   public final int getCount() {
      // Only type 1 treats a null list as empty (count 0); the other types call size() on items
      // directly.
      switch(this.type) {
      case 0:
         return this.items.size();
      case 1:
         ArrayList list = this.items;
         return list != null ? list.size() : 0;
      default:
         return this.items.size();
      }
   }

   @Override
   public final Object getItem(int position) {
      switch(this.type) {
      case 0:
         return this.items.get(position);
      case 1:
         return this.items.get(position);
      default:
         return this.items.get(position);
      }
   }

   @Override
   public final long getItemId(int position) {
      // The id of every row is simply its position.
      long id;
      switch(this.type) {
      case 0:
         id = (long)position;
         return id;
      case 1:
         id = (long)position;
         return id;
      default:
         id = (long)position;
         return id;
      }
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      switch(this.type) {
      case 0:
         // A new row is inflated once and its child views are looked up and kept in the tag; a
         // recycled convertView already carries an ItemViewHolder.
         ItemViewHolder orderHolder;
         if (convertView == null) {
            LayoutInflater orderInflater = this.inflater;
            convertView = orderInflater.inflate(R.layout.item_orderlist, parent, false);
            orderHolder = new ItemViewHolder();
            orderHolder.coverImage = (ImageView)convertView.findViewById(R.id.imgBook);
            orderHolder.priceView = (TextView)convertView.findViewById(R.id.tvBookname);
            orderHolder.subtitleView = (TextView)convertView.findViewById(R.id.tvPaydate);
            orderHolder.statusView = (TextView)convertView.findViewById(R.id.tvValiddate);
            orderHolder.titleView = (TextView)convertView.findViewById(R.id.tvTradeno);
            orderHolder.payTypeView = (TextView)convertView.findViewById(R.id.tvUsertype);
            convertView.setTag(orderHolder);
         } else {
            orderHolder = (ItemViewHolder)convertView.getTag();
         }

         BookOrderItem order = (BookOrderItem)this.items.get(position);
         // The cover cache path is built from the book index and file name: filesPath "/data",
         // bookIndex 3 and faceImage "a.jpg" give "/data/book3/face/a.jpg".
         StringBuilder facePathBuilder = new StringBuilder();
         facePathBuilder.append(MainApp.filesPath);
         facePathBuilder.append("/book");
         facePathBuilder.append(order.bookIndex);
         facePathBuilder.append("/face/");
         facePathBuilder.append(order.faceImage);
         String facePath = facePathBuilder.toString();
         File faceFile = new File(facePath);
         // 封面已缓存时直接显示，否则下载到该路径
         // The cover view's tag is the download for the order it shows now, so a recycled row
         // takes no cover of an earlier order.
         if (faceFile.exists() && faceFile.isFile() && faceFile.length() > 0L) {
            // A cached cover is used only when it is an existing, non-empty regular file; a
            // zero-length file falls through to the download branch.
            Bitmap face = BitmapFactory.decodeFile(facePath);
            orderHolder.coverImage.setImageBitmap(face);
            orderHolder.coverImage.setTag(null);
         } else {
            // The callback receives this row's holder and is handed to the FileDownloadTask
            // started below. That task runs on NetworkTask.cachedExecutor with faceUrl as the
            // source and facePath as the destination.
            MultiCallback coverLoaded = new MultiCallback(1, orderHolder);
            // The image is cleared first, so a recycled row shows no cover at all while its
            // download is pending.
            orderHolder.coverImage.setImageDrawable(null);
            orderHolder.coverImage.setTag(coverLoaded);
            (new FileDownloadTask(coverLoaded)).executeOnExecutor(NetworkTask.cachedExecutor, new String[]{order.faceUrl, facePath});
         }

         // The holder's fields carry these texts whatever their names: priceView the book name,
         // subtitleView the pay date, statusView the validity, titleView the trade number and
         // payTypeView the payment method.
         orderHolder.priceView.setText(order.bookName);
         TextView payDateView = orderHolder.subtitleView;
         StringBuilder payDateText = new StringBuilder();
         payDateText.append("付款时间：");
         payDateText.append(order.payDate);
         payDateView.setText(payDateText.toString());
         TextView validView = orderHolder.statusView;
         StringBuilder validText = new StringBuilder();
         validText.append("有效期：");
         validText.append(order.validUntil);
         validView.setText(validText.toString());
         TextView tradeView = orderHolder.titleView;
         StringBuilder tradeText = new StringBuilder();
         tradeText.append("单号：");
         tradeText.append(order.tradeNo);
         tradeView.setText(tradeText.toString());
         TextView payTypeView = orderHolder.payTypeView;
         StringBuilder payTypeText = new StringBuilder();
         payTypeText.append("支付方式：");
         payTypeText.append(order.payType);
         payTypeView.setText(payTypeText.toString());
         break;
      case 1:
         PatternTextHolder patternHolder;
         if (convertView == null) {
            LayoutInflater patternInflater = this.inflater;
            convertView = patternInflater.inflate(R.layout.item_pattern, parent, false);
            patternHolder = new PatternTextHolder();
            patternHolder.subtitleView = (TextView)convertView.findViewById(R.id.tvShowen);
            patternHolder.titleView = (TextView)convertView.findViewById(R.id.tvTxtcn);
            convertView.setTag(patternHolder);
         } else {
            patternHolder = (PatternTextHolder)convertView.getTag();
         }

         // Pattern rows reuse BookRecord: author goes to tvShowen and isbn to tvTxtcn.
         app.model.BookRecord pattern = (app.model.BookRecord)this.items.get(position);
         patternHolder.subtitleView.setText(pattern.author);
         patternHolder.titleView.setText(pattern.isbn);
         break;
      default:
         dorlafen.RowHolder unitHolder;
         if (convertView == null) {
            LayoutInflater unitInflater = this.inflater;
            convertView = unitInflater.inflate(R.layout.item_simpleunit, parent, false);
            unitHolder = new dorlafen.RowHolder();
            unitHolder.labelText = (TextView)convertView.findViewById(R.id.tvUnitName);
            unitHolder.container = (LinearLayout)convertView.findViewById(R.id.llLock);
            convertView.setTag(unitHolder);
         } else {
            unitHolder = (dorlafen.RowHolder)convertView.getTag();
         }

         // Unit rows show the record's word and toggle the llLock container.
         app.model.ItemRecord unit = (app.model.ItemRecord)this.items.get(position);
         unitHolder.labelText.setText(unit.word);
         // The lock container is visible when the id is zero or negative and gone when it is
         // positive. Both branches set visibility, so a recycled row never keeps the previous
         // unit's state.
         if (unit.id <= 0) {
            unitHolder.container.setVisibility(View.VISIBLE);
         } else {
            unitHolder.container.setVisibility(View.GONE);
         }
      }

      return convertView;
   }
}
