/*
 * Holds one word with its meaning, int id, position index and unit name.
 */
package app.model;

/*
 * 极简条目记录
 */
public final class ItemRecord {
    public int id;
    public String word;
    public String meaning;
    public int index;
    public String unitName;
}
