/*
 * Mutable record for one item in the host list. The listeners play filePath as its recording and
 * clear selected on completion.
 */
package dorlafen;

public final class AudioItem {
    public String phonetic;
    public boolean selected;
    public String pinyin;
    public int index;
    public String translation;
    public int startPosition;
    public String title;
    public int endPosition;
    public int length;
    public String filePath;
    public String text;
    public double startTime;
    public double duration;
}
