/*
 * Item-click listener that keeps a kind number; onItemClick reads it and takes no action for any
 * click, and both private handlers have empty bodies.
 */
package com.cysaren.xxword.columns;

import android.view.View;
import android.widget.AdapterView;

/**
 * 不做任何处理的列表项点击监听。
 */
public final class ReadItem implements AdapterView.OnItemClickListener {
   public final int kind;

   public ReadItem(int kind) {
      this.kind = kind;
   }

   private final void handleItemClick(AdapterView parent, View view, int position, long id) {
   }

   private final void handleOtherItemClick(AdapterView parent, View view, int position, long id) {
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      int kind = this.kind;
   }
}
