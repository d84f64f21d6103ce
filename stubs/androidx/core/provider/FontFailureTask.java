// Stand-in for AndroidX core internals that the served library doesn't expose; only the members this app calls.
package androidx.core.provider;

import com.cysaren.xxword.columns.ganhuo.MultiCallback;

/**
 * Tells a font request callback, on its handler's thread, that the request failed with reason.
 * The callback sits in the holder's target.
 */
public final class FontFailureTask implements Runnable {
    public final int reason;
    public final int kind;
    public final MultiCallback holder;

    public FontFailureTask(int reason, int kind, MultiCallback holder) {
        this.reason = reason;
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void run() {
        FontsContractCompat.FontRequestCallback callback = (FontsContractCompat.FontRequestCallback) holder.target;
        if (callback != null) {
            callback.onTypefaceRequestFailed(reason);
        }
    }
}
