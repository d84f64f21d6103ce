package device.token;

import android.content.Context;

import app.focus.FocusHelper;
import app.ui.textcompat.CacheRecord;
import app.ui.textcompat.TextViewUtils;

import bridge.BridgeContext;

import android.text.TextUtils;

import java.util.concurrent.Callable;

public final class UtdidTask implements Callable {
    public final Context context;
    public final BridgeContext reporter;

    public UtdidTask(Context who, BridgeContext bridgeContext) {
        this.context = who;
        this.reporter = bridgeContext;
    }

    @Override
    public final Object call() {
        try {
            Context who = this.context;
            CacheRecord cacheRecord;
            // Builds the shared record at most once under the lock; a null context leaves the
            // cache empty so a later call can still build it.
            synchronized (TextViewUtils.class) {
                cacheRecord = TextViewUtils.cachedRecord;
                if (cacheRecord == null) {
                    if (who != null) {
                        CacheRecord conf = TextViewUtils.buildRecord(who);
                        cacheRecord = conf;
                        TextViewUtils.cachedRecord = conf;
                    } else {
                        cacheRecord = null;
                    }
                }
            }
            // A missing record or empty value yields the fixed 24-character fallback.
            if (cacheRecord == null || TextUtils.isEmpty(cacheRecord.value)) {
                return "ffffffffffffffffffffffff";
            }
            String uuid = cacheRecord.value;
            return uuid;
        } catch (Throwable th) {
            FocusHelper.logWarn(this.reporter, "third", "GetUtdidEx", th.getClass().getName());
            return "";
        }
    }
}
