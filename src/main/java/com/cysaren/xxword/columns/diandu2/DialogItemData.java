/*
 * Mutable record of one dialog item with numeric order, size and rating values, text fields, flags
 * and an icon resource id; the point-read click reads instances from a section's dialogdatalist.
 */
package com.cysaren.xxword.columns.diandu2;

// Data holder class for dialog item data structure
public final class DialogItemData {
   public int sortOrder;
   public String code;
   public int duration;
   public double height;
   public double weight;
   public String imageUrl;
   public double width;
   public String titleText;
   public boolean isSelected;
   public String subtitleText;
   public String description;
   public int level;
   public double rating;
   public int count;
   public boolean isFree;
   public int iconRes;
}
