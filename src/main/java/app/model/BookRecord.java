/*
 * Plain data holder for one book's descriptive text fields plus two int counts, pageCount and
 * unitCount; strings start null and counts start at zero.
 */
package app.model;

/*
 * 极简书籍记录: 公开字段, 无方法, 无生命周期行为.
 */
public final class BookRecord {
    public String bookName;
    public String coverUrl;
    public String localPath;
    public String description;
    public String author;
    public String publisher;
    public String category;
    public String isbn;
    public String language;
    public String tags;
    public String version;
    public int pageCount;
    public int unitCount;
}
