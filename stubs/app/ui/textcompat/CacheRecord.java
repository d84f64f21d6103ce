// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.ui.textcompat;

/**
 * The device id record the SDK keeps once it has been read; value is the id text.
 */
public final class CacheRecord {
    public String value;
}
