/*
 * Holds the mutable state of a reading session in public fields, including a list of units and
 * several single-unit references. The static saveCurBook stores a book id in the private
 * preference file SZWSFiles under the key CurBook, independent of any instance. finalize releases
 * unit data: it calls clearData on each element of units, empties and drops that list, and then
 * calls clearData on currentUnit, firstUnit and prevUnit when they are set.
 */
package app.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.cysaren.xxword.columns.TranslationResult;
import com.cysaren.xxword.userdata.BookInfo;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * 阅读缓存/会话字段容器:
 *   saveCurBook 把当前书籍编号写入 SharedPreferences, finalize 清理单元数据.
 */
public final class ReaderCache {
    public int version;
    public int offset;
    public int cursor;
    public int state;
    public int timeout;
    public int startIndex;
    public int total;
    public int chunkSize;
    public boolean loaded;
    public ArrayList<BookInfo.UnitInfo> units;
    public BookInfo.UnitInfo currentUnit;
    public BookInfo.UnitInfo firstUnit;
    public BookInfo.UnitInfo lastUnit;
    public int lastIndex;
    public TranslationResult session;
    public String path;
    public int mode;
    public boolean expired;
    public int retries;
    public int bookId;
    public boolean dirty;
    public boolean locked;
    public int wordIndex;
    public String label;
    public int maxSize;
    public BookInfo.UnitInfo prevUnit;
    public int flags;
    public boolean ready;
    public int pageCount;
    public int loadCount;
    public int priority;
    public String bookName;
    public ArrayList<BookInfo.UnitInfo> pages;
    public int batchSize;
    public int limit;
    public int endIndex;
    public BookInfo.UnitInfo nextUnit;
    /** Set when the favourites changed, so their list loads again. */
    public boolean needRefresh;
    /** Game parameters from the server (seconds, percent). */
    public int linkTimeLimit, linkPassScore, crossTimeLimit, crossPassScore, linkBonus, crossBonus;
    public boolean paramsLoaded;
    /** 0 link game, 1 crossword. */
    public int gameMode;

    /**
     * Goes through the application context, so the same preference file is used whichever activity
     * or service is passed; commit writes on the calling thread before returning, unlike apply.
     */
    public static void saveCurBook(ContextWrapper wrapper, int bookId) {
        SharedPreferences prefs = wrapper.getApplicationContext()
                .getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CurBook", bookId);
        editor.commit();
    }

    /**
     * Public, so it may be called directly as well as by the garbage collector; setting units to
     * null makes any later call skip the loop, though the three single units get clearData again.
     */
    @Override
    public final void finalize() {
        if (units != null) {
            Iterator iterator = units.iterator();
            while (iterator.hasNext()) {
                BookInfo.UnitInfo info = (BookInfo.UnitInfo) iterator.next();
                info.clearData();
            }
            units.clear();
            units = null;
        }
        // These three are cleared whether or not units was null, each only if it was set.
        if (currentUnit != null) currentUnit.clearData();
        if (firstUnit != null) firstUnit.clearData();
        if (prevUnit != null) prevUnit.clearData();
    }
}
