// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.util;

/**
 * Receives the result string of one SDK call.
 */
public interface RecordListener {
    void onResult(String result);
}
