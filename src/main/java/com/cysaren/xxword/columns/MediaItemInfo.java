/*
 * Plain mutable record of one media item's strings and integer counters; callers set the public
 * fields directly, and there is no logic.
 */
package com.cysaren.xxword.columns;

public final class MediaItemInfo {
    public String path;
    public String url;
    public String caption;
    public String summary;
    public String label;
    public int duration;
    public int size;
    public String title;
    public String author;
    public int index;
    public int score;
    public int position;
}
