/*
 * Plain holder of public, mutable view references for one card-style item: two CardViews, seven
 * ImageViews, three TextViews and five LinearLayouts. It has no logic, so the code that fills and
 * reads these fields decides what each one shows.
 */
package com.cysaren.xxword.columns.diandu2;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

// Holds view references for a card item
public final class CardViewHolder {
   public CardView cardFirst;
   public CardView cardSecond;
   public ImageView imageFirst;
   public ImageView imageSecond;
   public ImageView imageThird;
   public ImageView imageFourth;
   public ImageView imageFifth;
   public ImageView imageSixth;
   public ImageView imageSeventh;
   public TextView textFirst;
   public TextView textSecond;
   public TextView textThird;
   public LinearLayout layoutFirst;
   public LinearLayout layoutSecond;
   public LinearLayout layoutThird;
   public LinearLayout layoutFourth;
   public LinearLayout layoutFifth;
}
