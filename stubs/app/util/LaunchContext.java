// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.util;

import android.app.Activity;

import bridge.BridgeContext;

/**
 * An activity start requested by the pay SDK code: the activity to start from, the call's
 * context, and the status a waiting thread reads once it is woken.
 */
public final class LaunchContext {
    public Activity activity;
    public BridgeContext host;
    public String status;
}
