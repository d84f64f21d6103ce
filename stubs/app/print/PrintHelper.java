// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.print;

/**
 * The SDK's switches; networkEnable allows the calls that read the network state.
 */
public final class PrintHelper {
    private static final Config CONFIG = new Config();

    private PrintHelper() {
    }

    public static Config config() {
        return CONFIG;
    }

    public static final class Config {
        public boolean networkEnable = true;
    }
}
