// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.util;

import bridge.BridgeContext;

/**
 * The SDK's host of one pay or auth call: its call context and the result string a waiting
 * thread picks up.
 */
public class BaseFragment {
    public BridgeContext bridge;
    public String result;
}
