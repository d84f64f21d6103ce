// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package com.alipay.sdk.app;

import bridge.BridgeContext;

/**
 * PayTask keeps its inner pay step private; this runs the same order through the public pay call.
 */
public final class PayTaskAccess {
    private PayTaskAccess() {
    }

    public static String a(PayTask task, BridgeContext context, String orderInfo) {
        return task.pay(orderInfo, false);
    }
}
