/*
 * Mutable record of one payment entry; its fields default to null, zero or false until set.
 */
package app.login;

public final class PayRecord {
    public String name;
    public int count;
    public int status;

    public String recordId;
    public String recordTitle;
    public String recordNote;
    public String recordUrl;
    public int total;

    public boolean selected;
}
