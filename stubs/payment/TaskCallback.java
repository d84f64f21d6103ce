// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package payment;

/**
 * Told by the SDK once the Alipay app's page has started, so the caller can take its loading view
 * down.
 */
public interface TaskCallback {
    void a();
}
