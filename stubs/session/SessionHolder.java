// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package session;

/**
 * The result text of the running pay or auth call, which the waiting caller picks up when the
 * SDK's page closes.
 */
public final class SessionHolder {
    public static String instance;

    private SessionHolder() {
    }

    // The result of a call the user cancelled (6001).
    public static String create() {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
