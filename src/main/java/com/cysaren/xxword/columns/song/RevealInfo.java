/*
 * Mutable record for one playable item: names, file location, script, media and part numbers,
 * playback range, id, and a playing flag that SongCompletionListener clears when playback ends.
 */
package com.cysaren.xxword.columns.song;

public final class RevealInfo {
    public String videoName;
    public String subName;
    public String title;
    public String fileName;
    public String fileUrl;
    public String script;
    public int mediaType;
    public int videoType;
    public int partNumber;
    public double playbackStart;
    public double playbackEnd;

    public int videoId;
    public boolean playing;
}
