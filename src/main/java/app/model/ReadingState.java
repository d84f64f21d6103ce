/*
 * Holds a snapshot of the current reading position and the word shown there, with every field
 * public.
 */
package app.model;

import java.util.ArrayList;

/*
 * 阅读状态快照:
 *   字段全部公开, 无方法, 纯数据.
 */
public final class ReadingState {
    public String title;
    public int pageIndex = 0;
    public int lineIndex = 0;
    public int charIndex = 0;
    public int wordCount = 0;
    public int selectedCount = 0;
    /**
     * Positions from here on, and also bookId, unitId and sortOrder, start at -1, while the
     * counters above start at 0.
     */
    public int startPos = -1;
    public int endPos = -1;
    public int lastPos = -1;
    public int unitIndex = -1;
    /**
     * Strings start empty rather than null, except title above, which has no initializer and
     * starts null.
     */
    public String bookName = "";
    public String unitName = "";
    public String word = "";
    public String meaning = "";
    public String phonetic = "";
    public String example = "";
    public String exampleTranslation = "";
    public String pronunciation = "";
    public String partOfSpeech = "";
    public String category = "";
    public String source = "";
    public String tag = "";
    public String note = "";
    public String memo = "";
    public String imageUrl = "";
    public String audioPath = "";
    public String audioUrl = "";
    public String extra = "";
    public String format = "";
    public String cachePath = "";
    public String cacheKey = "";
    public String version = "";
    public String etag = "";
    public int bookId = -1;
    public int unitId = -1;
    public String status = "";
    public String code = "";
    public String hash = "";
    public String label = "";
    public String token = "";
    public int sortOrder = -1;
    /**
     * Raw list with no element type, left null until assigned; lastIndex below starts at 0 since
     * it has no initializer.
     */
    public ArrayList entries;
    public int lastIndex;
}
