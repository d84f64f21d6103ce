/*
 * Plain record for one order row, read by the order branch of MultiTypeAdapter2; bookIndex and
 * faceImage locate the cached cover and faceUrl is where it is downloaded from.
 */
package com.cysaren.xxword.columns;

/**
 * 订单列表中的一行数据：书名、封面、单号、付款时间、有效期与支付方式。
 */
public final class BookOrderItem {
   public String validUntil;
   public String faceImage;
   public String tradeNo;
   public String faceUrl;
   public String bookName;
   public int bookIndex;
   public String payType;
   public String payDate;
}
