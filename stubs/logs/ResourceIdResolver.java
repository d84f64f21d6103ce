// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package logs;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

/**
 * File helpers of the SDK's log upload: whether external storage can be used, and the text of a
 * log file in a folder.
 */
public final class ResourceIdResolver {
    private ResourceIdResolver() {
    }

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // The text of dir/name, or "" when it cannot be read.
    public static String joinPath(String dir, String name) {
        File file = new File(dir, name);
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
