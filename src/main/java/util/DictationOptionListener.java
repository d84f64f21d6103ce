package util;

import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.userdata.BookInfo;

/**
 * Carries the dictation unit row that opened the dictation type dialog: the list listener that
 * opened it, the unit and its position. The dialog's dismiss handler reads them to navigate.
 */
public final class DictationOptionListener {
    public final UnitItemClickListener handler;
    public final BookInfo.UnitInfo unit;
    public final int index;

    public DictationOptionListener(UnitItemClickListener handler, BookInfo.UnitInfo unit, int index) {
        this.handler = handler;
        this.unit = unit;
        this.index = index;
    }
}
