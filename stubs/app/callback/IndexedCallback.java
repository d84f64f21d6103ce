// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.callback;

import android.text.TextUtils;

import device.token.ObjectFilter;

/**
 * Tells whether a cached device value may be used (kinds 12 and 13: any non-empty text).
 */
public final class IndexedCallback implements ObjectFilter {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Boolean test(Object reference) {
        return reference instanceof String && !TextUtils.isEmpty((String) reference);
    }
}
