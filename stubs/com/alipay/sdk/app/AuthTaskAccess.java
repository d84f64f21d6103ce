// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package com.alipay.sdk.app;

/**
 * AuthTask keeps its loading step private; this dismisses the same loading view, the one PayTask
 * closes through its public dismissLoading().
 */
public final class AuthTaskAccess {
    private AuthTaskAccess() {
    }

    public static void a(AuthTask task) {
        // b is the loading view the task shows while the Alipay app starts; a() dismisses it.
        if (task.b != null) {
            task.b.a();
        }
    }
}
