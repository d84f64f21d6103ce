package app.model;

/*
 * 极简章节记录(4字段): 公开字段, 无方法, 无生命周期行为.
 */
public final class ChapterRecord {
    /**
     * chapterIndex and wordCount start at 0 until assigned; nothing checks them.
     */
    public String chapterName;
    public String title;
    public int chapterIndex;
    public int wordCount;
}
