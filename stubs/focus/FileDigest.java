// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package focus;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * The SHA-256 of a file as 64 lowercase hex digits, or null when it cannot be read.
 */
public final class FileDigest {
    private FileDigest() {
    }

    public static String sha256(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
