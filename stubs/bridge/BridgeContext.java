// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package bridge;

import android.content.Context;

/**
 * The context of one Alipay SDK call: the caller's Context and the two state flags the pay and
 * auth flows read.
 */
public class BridgeContext {
    public Context context;
    // True once the SDK's activity for this call has been created.
    public boolean ready;
    // Set when the fallback result has been handed to the listener instead.
    public boolean fallbackShown;

    public BridgeContext(Context context) {
        this.context = context;
    }
}
