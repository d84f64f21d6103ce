/*
 * Lazily creates one SecureRandom shared by all callers, using double-checked locking.
 */
package crypto.random;

import java.security.SecureRandom;

public abstract class RandomSource {

    /**
     * volatile lets threads on the unlocked fast path see a fully constructed instance.
     */
    public static volatile SecureRandom secureRandom;

    static {
        "0123456789ABCDEF".toCharArray();
    }

    public static SecureRandom getSecureRandom() {
        if (secureRandom != null)
            return secureRandom;

        synchronized (RandomSource.class) {
            // 双重检查
            if (secureRandom == null)
                secureRandom = new SecureRandom();
        }

        return secureRandom;
    }

}
