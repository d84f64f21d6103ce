// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package feature;

/**
 * The SDK's feature switches; enabled turns on the fallback result for a call whose activity was
 * never created.
 */
public final class FeatureConfig {
    private static final FeatureConfig INSTANCE = new FeatureConfig();

    public boolean enabled;

    public static FeatureConfig getInstance() {
        return INSTANCE;
    }
}
