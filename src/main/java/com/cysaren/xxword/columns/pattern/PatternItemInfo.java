/*
 * Plain data for one pattern item: its texts, type and order, a time span, a repeat count, media
 * paths and a played flag.
 */
package com.cysaren.xxword.columns.pattern;

public final class PatternItemInfo {
    public String title;
    public String text;
    public String translation;

    public  int type;
    public  int index;
    public  int sequence;
    public  double startTime;
    public  double endTime;
    public  int repeatCount;
    public  String videoPath;
    public  String audioPath;
    public  String nextAudioPath;
    public  boolean played;
}
