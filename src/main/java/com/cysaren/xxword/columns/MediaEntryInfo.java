/*
 * Plain mutable holder of one media entry's text fields and pixel dimensions, with no behavior.
 */
package com.cysaren.xxword.columns;

public final class MediaEntryInfo {
    public String url;
    public String title;
    public String label;
    public String path;
    public String summary;
    public int width;
    public int height;
}
