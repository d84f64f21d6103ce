/*
 * Holds one page of a unit as parsed from the server's page list.
 */
package com.cysaren.xxword.columns.diandu;

public final class PageInfo{
    public int pageId;
    public int pageType;
    public int pageNumber;
    public String fileName;
    public String url;
    public Object[] rows;
}
