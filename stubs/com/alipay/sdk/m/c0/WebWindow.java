// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package com.alipay.sdk.m.c0;

import android.app.Activity;

import bridge.BridgeContext;

/**
 * The SDK's web page window of one pay or auth call: the activity that shows it and the call's
 * context. (The SDK's own class under this package name, d, is a different one: its logger.)
 */
public class WebWindow {
    public Activity activity;
    public BridgeContext bridge;
}
