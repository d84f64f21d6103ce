/*
 * Holds one note's text and metadata; every field is a string, including the ids and createdAt.
 */
package app.model;

/*
 * 极简笔记记录: 公开字段, 无方法, 无生命周期行为.
 */
public final class NoteRecord {
    public String noteId;
    public String wordId;
    public String content;
    public String title;
    public String color;
    public String createdAt;
    public String bookName;
}
