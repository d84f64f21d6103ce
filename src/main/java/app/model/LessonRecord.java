/*
 * Holds one lesson's names, paths, media links and text, with int index, word count, version and
 * level; locked starts false and strings start null.
 */
package app.model;

/*
 * 极简课程记录: 公开字段, 无方法, 无生命周期行为.
 */
public final class LessonRecord {
    public String lessonName;
    public String path;
    public String imageUrl;
    public String bookName;
    public String author;
    public String title;
    public String summary;
    public String label;
    public String audioUrl;
    public int lessonIndex;
    public int wordCount;
    public int version;
    public int level;
    public boolean locked;
}
