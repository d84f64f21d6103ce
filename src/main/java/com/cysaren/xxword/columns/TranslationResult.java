/*
 * Mutable translation result, reused as the shared session: reset() puts every field back to its
 * initial value, 0 or "" or an empty list, before each new lookup fills it again.
 */
package com.cysaren.xxword.columns;

import java.util.ArrayList;

/**
 * 翻译结果的数据容器，reset() 将其清空以便复用。
 */
public final class TranslationResult {
   public int resultCount = 0;
   public String sourceText = "";
   public String message = "";
   public String audioPath = "";
   public String phonetic = "";
   public String region = "";
   public String translation = "";
   public String defaultText = "";
   public String imageUrl = "";
   /**
    * Final, so reset empties it in place; any code holding this list sees it cleared.
    */
   public final ArrayList<TextLineCollector> items = new ArrayList<>();

   public final void reset() {
      this.resultCount = 0;
      this.sourceText = "";
      this.message = "";
      this.audioPath = "";
      this.phonetic = "";
      this.region = "";
      this.translation = "";
      this.defaultText = "";
      this.imageUrl = "";
      ArrayList items = this.items;
      items.clear();
      // trimToSize also releases the capacity left over from the previous word's items.
      items.trimToSize();
   }
}
