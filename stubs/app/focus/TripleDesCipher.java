// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.focus;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES of the SDK's stored values: the 24-character seed is the key; the name only labels
 * the value being processed.
 */
public final class TripleDesCipher {
    private TripleDesCipher() {
    }

    public static byte[] encrypt(String seed, byte[] data, String name) throws Exception {
        return run(Cipher.ENCRYPT_MODE, seed, data);
    }

    public static byte[] decrypt(String seed, byte[] data, String name) throws Exception {
        return run(Cipher.DECRYPT_MODE, seed, data);
    }

    private static byte[] run(int mode, String seed, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(seed.getBytes())));
        return cipher.doFinal(data);
    }
}
