package common;

import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

/**
 * Names a cached media file after the "filename" parameter that the screens append to each media
 * URL; a URL without one is named by the MD5 of the whole URL.
 */
public final class UrlFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        String name = Uri.parse(url).getQueryParameter("filename");
        if (name != null && !name.isEmpty()) return name;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
