/*
 * Returns the utdid string held in the SDK's shared record, building and caching that record on
 * first use. A missing record or an empty value yields a fixed string of 'f' characters. Any
 * throwable is logged through the reporter, and an empty string is returned.
 */
package device.token;

import android.content.Context;

import app.focus.FocusHelper;
// The Alipay SDK's utdid record (b) and its shared once-built cache (c.a, built by c.a(Context)).
import com.alipay.sdk.m.n0.b;
import com.alipay.sdk.m.n0.c;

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
            b cacheRecord;
            // Under the class lock, only one thread builds the record and stores it in c.a. With a
            // null context nothing is cached, so a later call that has a context can still build
            // it.
            synchronized (c.class) {
                cacheRecord = c.a;
                if (cacheRecord == null) {
                    if (who != null) {
                        b conf = c.a(who);
                        cacheRecord = conf;
                        c.a = conf;
                    } else {
                        cacheRecord = null;
                    }
                }
            }
            if (cacheRecord == null || TextUtils.isEmpty(cacheRecord.c())) {
                return "ffffffffffffffffffffffff";
            }
            String uuid = cacheRecord.c();
            return uuid;
        } catch (Throwable th) {
            // Only the exception's class name is logged, not its message or stack trace.
            FocusHelper.logWarn(this.reporter, "third", "GetUtdidEx", th.getClass().getName());
            return "";
        }
    }
}
