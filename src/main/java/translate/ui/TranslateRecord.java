/*
 * Data for one chat row, kept in TextViewUtils.listenerList. Its defaults are zero codes, empty
 * strings, no bitmap and an expanded row.
 */
package translate.ui;

import android.graphics.Bitmap;

public final class TranslateRecord {
    public int type = 0;
    public int status = 0;
    public int language = 0;
    public String sourceText = "";
    public String resultText = "";
    public Bitmap image = null;
    public boolean expanded = true;
}
