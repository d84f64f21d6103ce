/*
 * Plain mutable record with public fields and no behaviour, so fields stay null, zero or false
 * until set.
 */
package com.cysaren.xxword.columns.video;

public final class LocationItem {
    public String name;
    public String label;
    public String url;
    public String description;
    public String title;
    public int level;
    public int duration;
    public String author;
    public int sortOrder;
    public int position;
    public double latitude;
    public double longitude;
    public boolean enabled;
}
