// Small replacement of the danikula AndroidVideoCache library, which no registry serves; only the
// members this app calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A local HTTP proxy on 127.0.0.1 (a free port, daemon threads) that plays a media URL while
 * caching it. getProxyUrl gives the cached file once it is complete, otherwise a proxy URL. A
 * request to a proxy URL is answered from the cache file if that has completed since; otherwise
 * the source is fetched with HttpURLConnection and streamed to the player, and the first request
 * whose source body starts at byte 0 also writes it to "NAME.download", renamed to NAME (from the
 * FileNameGenerator) once the whole body has arrived. That download runs on after the player
 * hangs up, because players drop a connection to reopen at another offset. A plain GET gets 200,
 * "Range: bytes=N-" gets 206 from byte N to the end; an end in "bytes=N-M" is ignored.
 */
public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final String TEMP_SUFFIX = ".download";

    private final File cacheDir;
    private final FileNameGenerator nameGenerator;
    /** Null when the proxy could not start; getProxyUrl then returns sources unchanged. */
    private final ServerSocket serverSocket;
    /** Names of the cache files being written, so that only one request writes each. */
    private final Set<String> downloading = new HashSet<String>();

    private HttpProxyCacheServer(File cacheDir, FileNameGenerator nameGenerator) {
        this.cacheDir = cacheDir;
        this.nameGenerator = nameGenerator;
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(0, 16, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
        } catch (IOException e) {
            Log.e(TAG, "Proxy not started; sources will play directly", e);
        }
        this.serverSocket = socket;
        if (socket != null) {
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }, "video-cache-proxy");
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    /**
     * The file:// URI of the cached copy of url when it is complete, else the proxy URL
     * http://127.0.0.1:PORT/ENCODED_URL (or url itself if the proxy could not start).
     */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.isFile() && cached.length() > 0) {
            return Uri.fromFile(cached).toString();
        }
        if (serverSocket == null) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    private File cacheFile(String url) {
        return new File(cacheDir, nameGenerator.generate(url));
    }

    private void acceptLoop() {
        while (true) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                Log.e(TAG, "Proxy stopped", e);
                return;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    handle(socket);
                }
            }, "video-cache-request");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void handle(Socket socket) {
        OutputStream out = null;
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = readLine(in).split(" ");
            long offset = 0;
            boolean ranged = false;
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                String lower = line.toLowerCase(Locale.US);
                int bytes = lower.indexOf("bytes=");
                if (lower.startsWith("range:") && bytes > 0) {
                    String spec = lower.substring(bytes + 6).trim();
                    int dash = spec.indexOf('-');
                    if (dash > 0) {
                        offset = Long.parseLong(spec.substring(0, dash).trim());
                        ranged = true;
                    }
                }
            }
            out = new BufferedOutputStream(socket.getOutputStream(), BUFFER_SIZE);
            if (request.length < 2 || !"GET".equals(request[0]) || request[1].length() < 2) {
                writeError(out, "400 Bad Request");
            } else {
                String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
                File cached = cacheFile(url);
                if (cached.isFile()) {
                    serveFromCache(cached, ranged, offset, out);
                } else {
                    serveFromSource(url, cached, ranged, offset, out);
                }
            }
            out.flush();
        } catch (ProxyCacheException e) {
            Log.w(TAG, e.getMessage(), e.getCause());
            try {
                writeError(out, "502 Bad Gateway");
                out.flush();
            } catch (IOException ignored) {
                // The player has gone too.
            }
        } catch (IOException | RuntimeException e) {
            // Mostly a player closing its connection early, which players do when they seek.
            Log.d(TAG, "Request ended: " + e);
        } finally {
            close(socket);
        }
    }

    private void serveFromCache(File file, boolean ranged, long offset, OutputStream out) throws IOException {
        RandomAccessFile data = new RandomAccessFile(file, "r");
        try {
            if (!writeHead(out, ranged, offset, data.length(), guessType(file.getName()))) {
                return;
            }
            data.seek(offset);
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int n = data.read(buffer); n != -1; n = data.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            close(data);
        }
    }

    /** Throws ProxyCacheException only before anything is written to out. */
    private void serveFromSource(String url, File cached, boolean ranged, long offset, OutputStream out)
            throws IOException, ProxyCacheException {
        HttpURLConnection source;
        int code;
        try {
            source = (HttpURLConnection) new URL(url).openConnection();
            source.setConnectTimeout(15000);
            source.setReadTimeout(30000);
            if (offset > 0) {
                source.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            code = source.getResponseCode();
        } catch (IOException e) {
            throw new ProxyCacheException("Cannot fetch " + url, e);
        }
        File temp = null;
        FileOutputStream cache = null;
        try {
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new ProxyCacheException("Source answered " + code + " for " + url);
            }
            // start: where in the whole source the body begins; total: the source's size, -1 unknown.
            long length = parseLong(source.getHeaderField("Content-Length"));
            long start = 0;
            long total = length;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                String range = source.getHeaderField("Content-Range");  // "bytes START-END/TOTAL"
                start = offset;
                total = length >= 0 ? offset + length : -1;
                if (range != null && range.indexOf('-') > 0 && range.indexOf('/') > 0) {
                    start = parseLong(range.substring(range.indexOf(' ') + 1, range.indexOf('-')).trim());
                    total = parseLong(range.substring(range.indexOf('/') + 1).trim());
                }
                if (start < 0 || start > offset) {
                    throw new ProxyCacheException("Source sent range " + range + " for offset " + offset);
                }
            }
            String type = source.getContentType();
            if (!writeHead(out, ranged, offset, total, type != null ? type : guessType(cached.getName()))) {
                return;
            }
            if (start == 0 && claim(cached.getName())) {
                cacheDir.mkdirs();
                temp = new File(cacheDir, cached.getName() + TEMP_SUFFIX);
                cache = new FileOutputStream(temp);
            }
            InputStream body = source.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            long position = start;
            boolean playerGone = false;
            for (int n = body.read(buffer); n != -1; n = body.read(buffer)) {
                if (cache != null) {
                    cache.write(buffer, 0, n);
                }
                // A source that ignored the Range header sends bytes before offset; skip those.
                int skip = (int) Math.max(0, Math.min(n, offset - position));
                if (!playerGone && skip < n) {
                    try {
                        out.write(buffer, skip, n - skip);
                    } catch (IOException e) {
                        playerGone = true;
                        if (cache == null) {
                            break;
                        }
                    }
                }
                position += n;
            }
            if (cache != null) {
                cache.close();
                cache = null;
                if ((total < 0 || position == total) && temp.renameTo(cached)) {
                    Log.d(TAG, "Cached " + cached);
                }
            }
        } finally {
            close(cache);
            if (temp != null) {
                if (temp.exists() && !temp.delete()) {
                    Log.w(TAG, "Cannot delete " + temp);
                }
                synchronized (downloading) {
                    downloading.remove(cached.getName());
                }
            }
            source.disconnect();
        }
    }

    private boolean claim(String name) {
        synchronized (downloading) {
            return downloading.add(name);
        }
    }

    /**
     * Writes the response head for a body of total bytes (-1 unknown) sent from offset. Returns
     * false, having sent 416, when a range starts at or past the end.
     */
    private static boolean writeHead(OutputStream out, boolean ranged, long offset, long total, String type)
            throws IOException {
        StringBuilder head = new StringBuilder();
        boolean satisfiable = !(ranged && total >= 0 && offset >= total);
        if (!satisfiable) {
            head.append("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */").append(total)
                    .append("\r\nContent-Length: 0\r\n");
        } else if (ranged) {
            head.append("HTTP/1.1 206 Partial Content\r\n");
            if (total >= 0) {
                head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/')
                        .append(total).append("\r\nContent-Length: ").append(total - offset).append("\r\n");
            }
        } else {
            head.append("HTTP/1.1 200 OK\r\n");
            if (total >= 0) {
                head.append("Content-Length: ").append(total).append("\r\n");
            }
        }
        head.append("Content-Type: ").append(type).append("\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));
        return satisfiable;
    }

    private static void writeError(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r' && line.length() < 8192) {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static String guessType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    private static long parseLong(String text) {
        try {
            return text == null ? -1 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing left to do with it.
            }
        }
    }

    public static final class Builder {

        private final Context context;
        private File cacheDirectory;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cacheDirectory(File file) {
            this.cacheDirectory = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.fileNameGenerator = generator;
            return this;
        }

        /** Without cacheDirectory, caches in "video-cache" of the external, else internal, cache dir. */
        public HttpProxyCacheServer build() {
            if (fileNameGenerator == null) {
                throw new IllegalStateException("fileNameGenerator is required");
            }
            File dir = cacheDirectory;
            if (dir == null) {
                File base = context.getExternalCacheDir();
                dir = new File(base != null ? base : context.getCacheDir(), "video-cache");
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Log.w(TAG, "Cannot create " + dir);
            }
            return new HttpProxyCacheServer(dir, fileNameGenerator);
        }
    }
}
