/*
 * Holds one vocabulary entry in 51 public fields: 36 strings, 9 ints, 2 booleans and 4 doubles,
 * all at default values until set.
 */
package app.model;

/*
 * 公开字段词条 DTO:
 *   49 个公开字段, 无方法, 不接触任何系统资源, 纯数据.
 */
public final class VocabularyItem {
    public String audioPath;
    public String cacheKey;
    public String label;
    public String memo;
    public String lastSeen;
    public String code;
    public String categoryName;
    public String remark;
    public String pronunciation;
    public String meaning;
    public String subtitle;
    public String source;
    public String token;
    public String partOfSpeech;
    public String format;
    public String extra;
    public String audioUrl;
    public String note;
    public String displayName;
    public String category;
    public String imageUrl;
    public String status;
    public String version;
    /**
     * bookId and sortOrder are strings here, while ReadingState keeps them as ints.
     */
    public String bookId;
    public String sortOrder;
    public String alias;
    public String group;
    public String variant;
    public String language;
    public String hash;
    public String unitName;
    public String cachePath;
    public String phonetic;
    public String kana;
    public String hint;
    public String audioSource;

    public int index;
    public int weight;
    public int rank;
    public int score;
    public int count;
    public int repeatCount;
    public int level;
    /**
     * tag is an int here, while ReadingState keeps tag as a string.
     */
    public int tag;
    public int position;

    public boolean enabled;
    public boolean flagged;
    /**
     * Doubles start at 0.0 and the two booleans above start false, since no field has an
     * initializer.
     */
    public double weightFactor;
    public double rating;
    public double volume;
    public double ratio;
}
