/*
 * Sends signed POST requests as multipart form data and hands the outcome back through a
 * ScoreCallback on the main thread. Each request method fills a parameter map and passes it to
 * buildRequest. buildRequest adds shared identity fields, a time, the nonce and a signature, then
 * serializes the map to JSON. The request method then sets taskType and url and starts the task on
 * one of two static executors. doInBackground opens the connection through setupConnection, which
 * also picks the multipart boundary, writes the JSON part and, for upload types, a text part and a
 * file part, then stores the reply in the result field for onPostExecute. Since an AsyncTask runs
 * only once, each instance carries exactly one request.
 */
package com.cysaren.xxword.utilitis;

import app.focus.AppHelper;
import app.support.MultiTaskHelper;
import app.util.MiscHelper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cysaren.xxword.application.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * The String parameter and result types carry nothing: doInBackground ignores its arguments and
 * returns null, and the outcome travels through the result field instead.
 */
public final class NetworkTask extends AsyncTask<String, Integer, String> {

    /**
     * Shared by every instance; a cached pool starts threads as needed, so most requests here run
     * in parallel with no fixed limit on how many.
     */
    public static final ExecutorService cachedExecutor;
    /**
     * Runs queued tasks one at a time in submission order; userLogin and queryAppInfo use it, so
     * they never overlap each other, though they can overlap tasks on the cached pool.
     */
    public static final ExecutorService
            singleExecutor = Executors.newSingleThreadExecutor();
    public final ScoreCallback callback;
    public MultiTaskHelper params;
    /**
     * Six random characters drawn once per instance; buildRequest signs it into the request, and
     * some request methods return it to the caller.
     */
    public final String nonce = AppHelper.randomString(6);
    /**
     * Set by buildRequest and written as the JsonData part by every task type in doInBackground.
     */
    public String requestJson;
    /**
     * Passed through ServerUrl.of before a connection is opened, so the final address is whatever
     * that call returns.
     */
    public String url;
    /**
     * Selects the branch in doInBackground: 1 posts JSON and reads text, 2 also reads a trailing
     * file, 3 uploads a file, 4 uploads and reads a trailing file. Every request method shown sets
     * 1.
     */
    public int taskType;
    /**
     * Regenerated by setupConnection for each connection, so every body part must be built after
     * that call.
     */
    public String boundary;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute; if taskType
     * matches no branch it keeps its previous value, null on a new task.
     */
    public ResponseModels.ResponseData result;

    static {
        Executors.newFixedThreadPool(7);
        cachedExecutor = Executors.newCachedThreadPool();
    }

    public NetworkTask(ScoreCallback callback) {
        this.callback = callback;
    }

    /**
     * Wraps the body in a GZIPInputStream when the header contains "gzip", so "x-gzip" matches
     * too; a null or empty header, or an IOException while reading the gzip header, returns the
     * raw stream.
     */
    public static InputStream maybeGunzip(InputStream body, String contentEncoding) {
        GZIPInputStream gzip = null;
        if (contentEncoding != null
                && !contentEncoding.equals("")
                && contentEncoding.contains("gzip")) {
            try {
                gzip = new GZIPInputStream(body);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return gzip != null ? gzip : body;
    }

    /**
     * Must run before connect and before any body is written, since it fixes the method and
     * headers and creates the boundary that doInBackground places between parts. Both timeouts are
     * 20 seconds, so a stalled connect or read throws an exception that doInBackground catches.
     */
    public final void setupConnection(HttpURLConnection conn) throws ProtocolException {
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
        this.boundary = UUID.randomUUID().toString();
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
        conn.setDoOutput(true);
        conn.setDoInput(true);
    }

    /**
     * Mutates the caller's map: adds app id, user id, version, API level, a Unix time in seconds
     * narrowed to int, and the nonce, then signs the map as it stands. The signature is added
     * afterwards, so it is not part of what it signs. If signing throws, an empty signature is
     * sent rather than aborting the request.
     */
    public final void buildRequest(HashMap<String, String> params) {
        params.put("appid", "com.cysaren.xxword");
        params.put("userid", String.valueOf(MainApp.settings.userId));
        params.put("appversion", MainApp.versionCode);
        params.put("api", "3");
        params.put(
                "time", String.valueOf((int) (System.currentTimeMillis() / 1000L)));
        params.put("nonce", this.nonce);
        String signal = "";
        try {
            signal = AppHelper.buildSignedQuery(params, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("signal", signal);
        // Serializes the full map, signature included, into the single JSON string each task type
        // sends.
        this.requestJson = new Gson().toJson(params);
    }

    /**
     * Copies the stream in 1024-byte chunks until end of stream, then closes the input, so callers
     * must not use the stream afterwards. An empty stream yields a zero-length array.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (true) {
            int n = in.read(buf);
            if (n == -1) {
                break;
            }
            out.write(buf, 0, n);
        }
        byte[] result = out.toByteArray();
        out.close();
        in.close();
        return result;
    }

    /**
     * Read full response body, gzip-decompressing if Content-Encoding says so.
     */
    public static String readResponseString(InputStream body, String contentEncoding) {
        // Uses the same header test as maybeGunzip. Any exception while reading is swallowed and
        // the empty string returned, so a read failure and an empty body look the same to callers.
        GZIPInputStream gzip = null;
        if (contentEncoding != null
                && !contentEncoding.equals("")
                && contentEncoding.contains("gzip")) {
            try {
                gzip = new GZIPInputStream(body);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String result = "";
        try {
            if (gzip == null) {
                byte[] allBytes = readAllBytes(body);
                result = new String(allBytes, StandardCharsets.UTF_8);
            } else {
                byte[] allBytes = readAllBytes(gzip);
                result = new String(allBytes, StandardCharsets.UTF_8);
                gzip.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the trade number from settings and the book id from cachedSettings, so both must be
     * set before the call. Like every request method here it works once per instance, because
     * executeOnExecutor throws IllegalStateException on a task that has already started.
     */
    public final void queryWxPay(String funcid) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        params.put("marketid", AppHelper.getChannelName());
        params.put("tradeno", MainApp.settings.tradeNo);
        params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/WXpay/querypay";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    public final void querySmallUnits(String funcid, String bookid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcid);
        params.put("bookid", bookid);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/bookdata/smallunit";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Runs on singleExecutor, so it waits behind any login or app-info task already queued there.
     */
    public final void queryAppInfo(String funcid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcid);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/Serve/appinfo";
        executeOnExecutor(
                singleExecutor, new String[0]);
    }

    /**
     * Runs on the executor thread and always returns null. Every branch stores a fresh
     * ResponseData in result: body holds the reply text, and filePath holds either a downloaded
     * file path or an error message.
     */
    @Override
    public final String doInBackground(String[] none) {
        ResponseModels.ResponseData result;
        String disposition;
        switch (this.taskType) {
            case 1:
                // Any exception in this branch leaves body at its default and puts the exception
                // message in filePath, so a failure surfaces to the callback as a message there.
                result = new ResponseModels.ResponseData();
                try {
                    URL urlObj = new URL(ServerUrl.of(this.url));
                    HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                    setupConnection(conn);
                    conn.connect();
                    // Only the JsonData part is written. A status of 400 or above makes
                    // getInputStream throw, and the catch turns that into an error message.
                    String top = "--"
                            + this.boundary
                            + "\r\nContent-Disposition: form-data; name=\"JsonData\"\r\n\r\n"
                            + this.requestJson + "\r\n";
                    DataOutputStream writer =
                            new DataOutputStream(conn.getOutputStream());
                    writer.write(top.getBytes());
                    writer.flush();
                    writer.close();
                    result.body =
                            readResponseString(
                                    conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    result.filePath = e.getMessage();
                }
                this.result = result;
                break;
            case 2:
                result = new ResponseModels.ResponseData();
                try {
                    // Sends the same single JsonData part as type 1; only the reading of the reply
                    // differs.
                    URL url = new URL(ServerUrl.of(this.url));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    setupConnection(conn);
                    conn.connect();
                    String uploadHeader =
                            "--"
                                    + this.boundary
                                    + "\r\nContent-Disposition: form-data; name=\"JsonData\"\r\n\r\n"
                                    + this.requestJson + "\r\n";
                    DataOutputStream writer =
                            new DataOutputStream(conn.getOutputStream());
                    writer.write(uploadHeader.getBytes());
                    writer.flush();
                    writer.close();
                    // The reply is decompressed before splitting, so Json-Length counts decoded
                    // bytes. The first jsonLength bytes are the JSON text and everything after
                    // them is the file.
                    InputStream in =
                            maybeGunzip(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
                    String jsonLengthStr = conn.getHeaderField("Json-Length");
                    String fileLengthStr = conn.getHeaderField("File-Length");
                    // A missing or non-numeric header makes parseInt throw NumberFormatException,
                    // which the outer catch turns into an error message. Example: Json-Length 200
                    // and File-Length 4096 read 200 bytes into jsonBuf, then stream the rest to
                    // disk.
                    int jsonLength = Integer.parseInt(jsonLengthStr);
                    int fileLength = Integer.parseInt(fileLengthStr);
                    byte[] jsonBuf = new byte[jsonLength];

                    int bytesRead;
                    int totalRead = 0;
                    // read may return fewer bytes than asked, so the loop keeps filling from
                    // totalRead. Example: jsonLength 10, the first read gives 6 and the second
                    // gives 4, making totalRead 10. The next read asks for 0 bytes and returns 0,
                    // and the remaining-length test then ends the loop.
                    while ((bytesRead = in.read(jsonBuf, totalRead, jsonLength - totalRead)) != -1
                            && jsonLength - totalRead > 0) {
                        totalRead += bytesRead;
                    }
                    // Decodes the whole buffer as UTF-8; if the stream ended early, the unfilled
                    // tail stays as zero bytes.
                    result.body = new String(jsonBuf, StandardCharsets.UTF_8);
                    // File-Length is only tested for being positive. The number of bytes saved
                    // comes from reading to the end of the stream, not from this value.
                    if (fileLength > 0) {
                        // Here params.owner is used as a path prefix for the saved file, with 8
                        // random characters appended. In types 3 and 4, host is instead the path
                        // of the file to upload.
                        String imagePath = (String) this.params.owner + AppHelper.randomString(8);
                        // The file is created before any byte is read, and filePath reports it
                        // only if at least one byte was written.
                        FileOutputStream out = new FileOutputStream(imagePath);
                        byte[] chunk = new byte[1024];
                        long written = 0L;
                        try {
                            while ((bytesRead = in.read(chunk)) != -1) {
                                written += bytesRead;
                                out.write(chunk, 0, bytesRead);
                            }
                        } catch (IOException e) {
                            // On a read failure the partial file is closed and deleted before the
                            // exception is rethrown to the outer catch, so no half-written path is
                            // reported.
                            out.close();
                            new File(imagePath).delete();
                            throw e;
                        }
                        out.close();
                        in.close();
                        if (written > 0L) {
                            result.filePath = imagePath;
                        } else {
                            result.filePath = "";
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    result.filePath = e.getMessage();
                }
                this.result = result;
                break;
            case 3:
                result = new ResponseModels.ResponseData();
                // Requires setParams to have run first. This call sits outside the try, so an
                // exception it throws is not turned into an error result.
                disposition = this.params.buildContentDisposition();
                try {
                    URL url = new URL(ServerUrl.of(this.url));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    setupConnection(conn);
                    conn.connect();
                    DataOutputStream writer =
                            new DataOutputStream(conn.getOutputStream());
                    // The body order is: JsonData, an optional FileText part, the file part with
                    // its disposition from params, a CRLF, then the closing boundary with trailing
                    // dashes.
                    writer.write(
                            ("--"
                                    + this.boundary
                                    + "\r\nContent-Disposition: form-data; name=\"JsonData\"\r\n\r\n"
                                    + this.requestJson + "\r\n")
                                    .getBytes());
                    // The FileText part is sent only when params.tertiary is non-empty.
                    if (((String) this.params.tertiary).length() > 0) {
                        writer.write(
                                ("--"
                                        + this.boundary
                                        + "\r\nContent-Disposition: form-data; name=\"FileText\"\r\n\r\n"
                                        + (String) this.params.tertiary + "\r\n")
                                        .getBytes());
                    }
                    // disposition supplies the rest of the Content-Disposition line, and the blank
                    // line after it starts the raw file bytes.
                    writer.write(
                            ("--"
                                    + this.boundary
                                    + "\r\nContent-Disposition: form-data; "
                                    + disposition
                                    + "\r\n\r\n")
                                    .getBytes());
                    // When params.owner is "", the file part is still sent but with an empty body.
                    if (!((String) this.params.owner).equals("")) {
                        // Streams the file in 1024-byte chunks straight into the request body and
                        // closes it in finally. A missing file throws FileNotFoundException, which
                        // the outer catch records.
                        InputStream fileIn = new FileInputStream((String) this.params.owner);
                        try {
                            byte[] fileBuf = new byte[1024];

                            while (true) {
                                int n = fileIn.read(fileBuf);
                                if (n == -1) {
                                    break;
                                }
                                writer.write(fileBuf, 0, n);
                            }
                        } finally {
                            fileIn.close();
                        }
                    }
                    // Ends the file bytes with CRLF so the closing delimiter starts on its own
                    // line.
                    writer.write("\r\n".getBytes());
                    writer.write(("--" + this.boundary + "--\r\n").getBytes());
                    writer.flush();
                    writer.close();
                    // getResponseCode completes the exchange. Only 200 counts as success; any
                    // other code is reported through filePath as a fixed message with the code
                    // appended.
                    int httpCode = conn.getResponseCode();
                    if (httpCode == 200) {
                        result.body =
                                readResponseString(
                                        conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
                    } else {
                        result.filePath = "上传失败：code=" + httpCode;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Unlike types 1 and 2, no stack trace is printed; only the message goes to
                    // filePath.
                    result.filePath = e.getMessage();
                }
                this.result = result;
                break;
            case 4:
                result = new ResponseModels.ResponseData();
                // Sends the same multipart upload as type 3, then on status 200 splits the reply
                // as type 2 does.
                disposition = this.params.buildContentDisposition();
                try {
                    URL url = new URL(ServerUrl.of(this.url));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    setupConnection(conn);
                    conn.connect();
                    String uploadHeaderx =
                            "--"
                                    + this.boundary
                                    + "\r\nContent-Disposition: form-data; name=\"JsonData\"\r\n\r\n"
                                    + this.requestJson + "\r\n";
                    DataOutputStream writer =
                            new DataOutputStream(conn.getOutputStream());
                    writer.write(uploadHeaderx.getBytes());
                    if (((String) this.params.tertiary).length() > 0) {
                        writer.write(
                                ("--"
                                        + this.boundary
                                        + "\r\nContent-Disposition: form-data; name=\"FileText\"\r\n\r\n"
                                        + (String) this.params.tertiary + "\r\n")
                                        .getBytes());
                    }
                    writer.write(
                            ("--"
                                    + this.boundary
                                    + "\r\nContent-Disposition: form-data; "
                                    + disposition
                                    + "\r\n\r\n")
                                    .getBytes());
                    if (!((String) this.params.owner).equals("")) {
                        InputStream fileIn = new FileInputStream((String) this.params.owner);
                        try {
                            byte[] fileBuf = new byte[1024];

                            while (true) {
                                int n = fileIn.read(fileBuf);
                                if (n == -1) {
                                    break;
                                }
                                writer.write(fileBuf, 0, n);
                            }
                        } finally {
                            fileIn.close();
                        }
                    }
                    writer.write("\r\n".getBytes());
                    writer.write(("--" + this.boundary + "--\r\n").getBytes());
                    writer.flush();
                    writer.close();
                    int httpCode = conn.getResponseCode();
                    if (httpCode == 200) {
                        // The lengths again count decoded bytes, and the same short-read loop
                        // fills jsonBuf.
                        InputStream respIn =
                                maybeGunzip(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
                        String jsonLengthStr = conn.getHeaderField("Json-Length");
                        String fileLengthStr = conn.getHeaderField("File-Length");
                        int jsonLength = Integer.parseInt(jsonLengthStr);
                        int fileLength = Integer.parseInt(fileLengthStr);
                        byte[] jsonBuf = new byte[jsonLength];

                        int bytesRead;
                        int totalRead = 0;
                        while ((bytesRead = respIn.read(jsonBuf, totalRead, jsonLength - totalRead))
                                        != -1
                                && jsonLength - totalRead > 0) {
                            totalRead += bytesRead;
                        }
                        result.body = new String(jsonBuf, StandardCharsets.UTF_8);
                        if (fileLength > 0) {
                            // The saved file's name is the upload source path from params.owner
                            // with 8 random characters appended, so it never equals the source
                            // path itself.
                            String imagePath =
                                    (String) this.params.owner + AppHelper.randomString(8);
                            FileOutputStream out = new FileOutputStream(imagePath);
                            byte[] chunk = new byte[1024];
                            long written = 0L;
                            try {
                                while ((bytesRead = respIn.read(chunk)) != -1) {
                                    written += bytesRead;
                                    out.write(chunk, 0, bytesRead);
                                }
                            } catch (IOException e) {
                                out.close();
                                new File(imagePath).delete();
                                throw e;
                            }
                            out.close();
                            respIn.close();
                            if (written > 0L) {
                                result.filePath = imagePath;
                            } else {
                                result.filePath = "";
                            }
                        }
                    } else {
                        result.filePath = "上传失败：code=" + httpCode;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    result.filePath = e.getMessage();
                }
                // There is no default branch: any other taskType leaves result unchanged.
                this.result = result;
        }

        // The return value is ignored; onPostExecute reads the result field instead.
        return null;
    }

    /**
     * Runs on the main thread after doInBackground and passes result even when it holds only an
     * error message.
     */
    @Override
    public final void onPostExecute(String value) {
        callback.onScoreResult(this.result);
    }

    /**
     * Called instead of onPostExecute when the task is cancelled; the callback then receives no
     * result object.
     */
    @Override
    public final void onCancelled(String value) {
        callback.onNetworkError();
    }

    /**
     * Returns the nonce signed into this request, so the caller holds the same value the request
     * carries.
     */
    public final String addWord(
            String funcid, String wordtype, String wordid, String unitid, String bookid) {
        HashMap<String, String> params =
                MiscHelper.mapOfPairs("funcid", funcid, "wordtype", wordtype);
        params.put("wordid", wordid);
        params.put("unitid", unitid);
        params.put("bookid", bookid);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/wordbook/addword";
        executeOnExecutor(
                cachedExecutor, new String[0]);
        return this.nonce;
    }

    /**
     * Takes the book id from cachedSettings rather than from an argument, unlike querySmallUnits,
     * which receives it as a parameter.
     */
    public final void queryUnitScore(String funcid) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/exerdata/unitscore";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Besides the unit and exercise, it always sends fixed values for type, count and random,
     * which callers cannot change.
     */
    public final void queryWordList(String funcid, String unitid, String exercise) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
        params.put("unitid", unitid);
        params.put("exercise", exercise);
        params.put("type", "(1,2)");
        params.put("count", "2");
        params.put("random", "1");
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/bookdata/wordlist3";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Packs the strings into the params field that task types 2 to 4 read. fileText becomes the
     * FileText part only when non-empty. filePath is both the upload source and the prefix for a
     * saved download. Must be called before those types execute.
     */
    public final void setParams(
            String holder,
            String store,
            String fileText,
            String filePath) {
        MultiTaskHelper params = new MultiTaskHelper(7);
        params.primary = holder;
        params.secondary = store;
        params.tertiary = fileText;
        params.owner = filePath;
        this.params = params;
    }

    /**
     * Only the function id and video id are sent beyond the shared fields that buildRequest adds.
     */
    public final void submitVideoTrack(String funcid, String videoid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcid);
        params.put("videoid", videoid);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/Lesson/videotrack";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Builds the same map as queryWxPay, so the same settings must be set; only the endpoint
     * differs.
     */
    public final void queryAliPay(String funcid) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        params.put("marketid", AppHelper.getChannelName());
        params.put("tradeno", MainApp.settings.tradeNo);
        params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/ALIpay/querypay";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Every argument is sent as given, and the reply text arrives in result.body for the callback.
     */
    public final void translatePicture(String funcid, String word, String from) {
        HashMap<String, String> params =
                MiscHelper.mapOfPairs("funcid", funcid, "word", word);
        params.put("from", from);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/Picturedict/dicttranslate";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Adds the device id from MainApp in place of the trade number and book id used by the pay
     * queries.
     */
    public final void findWxPay(String funcid, String code) {
        HashMap<String, String> params =
                MiscHelper.mapOfPairs("funcid", funcid, "code", code);
        params.put("deviceid", MainApp.getDeviceUuid());
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/WXpay/findpay";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Returns this instance's nonce, the same value buildRequest signed into the request.
     */
    public final String addExercise(String funcid, String exerid, String unitid) {
        HashMap<String, String> params =
                MiscHelper.mapOfPairs("funcid", funcid, "exerid", exerid);
        params.put("unitid", unitid);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/exerdata/addexercise";
        executeOnExecutor(
                cachedExecutor, new String[0]);
        return this.nonce;
    }

    /**
     * Scores and answer are passed through as strings without checks, so their format is up to the
     * caller.
     */
    public final void submitExercise(
            String funcid,
            String exerindex,
            String exerid,
            String score5,
            String score100,
            String answer) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        // Reads cachedSettings.lastUnit directly, so a current unit must be selected before
        // this is called.
        params.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
        params.put("exerindex", exerindex);
        params.put("exerid", exerid);
        params.put("score5", score5);
        params.put("score100", score100);
        params.put("answer", answer);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/exerdata/submitexer";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Takes the unit id as an argument but the book id from cachedSettings.
     */
    public final void finishGameLink(
            String funcid, String unitid, String times, String rate, String gametype) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
        params.put("unitid", unitid);
        params.put("times", times);
        params.put("rate", rate);
        params.put("gametype", gametype);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/game/gamelinkfinish";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Pairs the cached book id with the unit id given by the caller.
     */
    public final void queryDictationWord(String funcid, String unitid) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
        params.put("unitid", unitid);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/bookdata/dictationword";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Returns the nonce, as addWord and addExercise do.
     */
    public final String queryNewDict(String funcid, String word, String hanz) {
        HashMap<String, String> params =
                MiscHelper.mapOfPairs("funcid", funcid, "word", word);
        params.put("hanz", hanz);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/Ufiles2/newdict";
        executeOnExecutor(
                cachedExecutor, new String[0]);
        return this.nonce;
    }

    /**
     * Sends userindex with no book or unit context.
     */
    public final void getLastDevice(String funcid, String userindex) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcid);
        params.put("userindex", userindex);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/Serve/getlastdevice2";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * As in submitExercise, the unit id is read from cachedSettings.lastUnit on the calling
     * thread, so a null lastUnit throws before the task starts.
     */
    public final void submitWord(
            String funcid,
            String allcount,
            String wordid,
            String excount,
            String readscore,
            String writescore,
            String ex1score,
            String ex2score) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        params.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
        params.put("allcount", allcount);
        params.put("wordid", wordid);
        params.put("excount", excount);
        params.put("readscore", readscore);
        params.put("writescore", writescore);
        params.put("ex1score", ex1score);
        params.put("ex2score", ex2score);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/userdata/submitword";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Sends the channel name, system info, user index and fixed advs and innerversion values, plus
     * a unionuuid derived from a stored app UUID and a hashed device fingerprint. Runs on
     * singleExecutor, after any login or app-info task already queued.
     */
    public final void userLogin(String funcid, String userindex) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        params.put("marketid", AppHelper.getChannelName());
        params.put("mobileinfo", AppHelper.getSystemInfo());
        params.put("userindex", userindex);
        params.put("advs", "1");
        params.put("innerversion", "10100500");
        // Load the stored app UUID, creating and saving a new one on first use
        if (TextUtils.isEmpty(AppHelper.basePath)) {
            SharedPreferences prefs = MainApp.instance.getSharedPreferences("SZWSFiles", 0);
            AppHelper.basePath = prefs.getString("APPUUID", "");
            if (TextUtils.isEmpty(AppHelper.basePath)) {
                // A random UUID with dashes removed gives 32 hex characters. apply saves it
                // asynchronously, but basePath already holds it for the rest of this process.
                AppHelper.basePath = UUID.randomUUID().toString().replace("-", "");
                prefs = MainApp.instance.getSharedPreferences("SZWSFiles", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("APPUUID", AppHelper.basePath).apply();
            }
        }
        String stableSuffix;
        // AppHelper.cachedValue caches the hashed device suffix for the life of the process, so
        // the fingerprint is computed at most once.
        if (!TextUtils.isEmpty(AppHelper.cachedValue)) {
            stableSuffix = AppHelper.cachedValue;
        } else {
            stableSuffix = AppHelper.getDeviceFingerprint();
            if (TextUtils.isEmpty(stableSuffix)) {
                // When no fingerprint is available, a fixed literal is used, so all such devices
                // share one suffix and differ only by their stored app UUID.
                stableSuffix = "PsuedoID";
            }

            stableSuffix = stableSuffix + "kaouyu";
            AppHelper.cachedValue = AppHelper.md5(stableSuffix);
            stableSuffix = AppHelper.cachedValue;
        }

        // With basePath B and fingerprint F the value is md5(B + md5(F + "kaouyu")), so clearing
        // app data, which drops APPUUID, changes it even on the same device.
        params.put("unionuuid", AppHelper.md5(AppHelper.basePath + stableSuffix));
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/Serve/userlogin3";
        this.executeOnExecutor(singleExecutor, new String[0]);
    }

    /**
     * Sends only the current unit id from cachedSettings.lastUnit, which must be set before the
     * call.
     */
    public final void getDictationText(String funcid) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        params.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/diandu2/dictationtext";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Adds the channel name next to the cached book id; it is the only one of the book-data
     * requests here that sends it.
     */
    public final void queryAllUnits(String funcid) {
        HashMap<String, String> params =
                MiscHelper.singletonMap("funcid", funcid);
        params.put("marketid", AppHelper.getChannelName());
        params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/bookdata/allunit";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * Fixes videoonly at 0 and mediatype at -1; the book id comes from the argument, not from
     * cachedSettings.
     */
    public final void queryVideoList(String funcid, String bookid, String unitid) {
        HashMap<String, String> params =
                MiscHelper.mapOfPairs("funcid", funcid, "bookid", bookid);
        params.put("unitid", unitid);
        params.put("videoonly", "0");
        params.put("mediatype", "-1");
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/Lesson/videolist";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }

    /**
     * The requested filename goes into the signed JSON, and the reply text arrives in result.body
     * like any type 1 request.
     */
    public final void queryHtml(String funcid, String filename) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcid);
        params.put("filename", filename);
        buildRequest(params);
        this.taskType = 1;
        this.url = "https://app.xlb999.cn/v3/Ufiles/gethtml";
        executeOnExecutor(
                cachedExecutor, new String[0]);
    }
}
