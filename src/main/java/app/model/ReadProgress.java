package app.model;

import java.io.Serializable;

/*
 * 可序列化的阅读进度数据:
 *   实现 Serializable, 字段全部公开, 无方法.
 */
public final class ReadProgress implements Serializable {
    public String title;
    public int pageIndex;
    public String pronunciation;
    public int bookId;
    public String example;
    public String exampleTranslation;
    public String phonetic;
    public int unitId;
    public String meaning;
    public String unitName;
    public String partOfSpeech;
    // The scoring detail of the last recording of this item.
    public String detail;

    /**
     * Fields above start null or 0; those below carry explicit defaults, with timestamp held as
     * the string "-1".
     */
    public int category = 0;
    public boolean completed = false;
    public int lastIndex = -1;
    public String timestamp = "-1";
    public int position = -1;
}
