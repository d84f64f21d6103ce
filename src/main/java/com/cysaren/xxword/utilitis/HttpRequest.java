/*
 * Performs single blocking HTTP exchanges with the app server over HttpURLConnection, one static
 * method per request style, each called from HttpAsyncTask.doInBackground with an HttpReqData.
 * Each method resolves the path through ServerUrl.of and applies common headers and timeouts in
 * setConnHeader. It may write a gzip-compressed JSON body or a multipart form, then decodes the
 * reply through StreamTool, which unwraps gzip only when Content-Encoding contains "gzip". Some
 * replies are a JSON block, its byte length in the Json-Length header, followed by raw image or
 * file bytes. Results return in an HttpRetData; exceptions caught inside a method become err_msg
 * text.
 */
package com.cysaren.xxword.utilitis;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

 public class HttpRequest {
    /**
     * content starts as "", so a failed call yields an empty string rather than null; databuffer
     * stays null except in the byte-returning methods.
     */
    public static class HttpRetData {
        public String content = "";//网络无问题，就返回数据
        /**
         * Carries a caught exception's message, an upload failure text with the HTTP code, or, in
         * the two file-download methods, the path of the saved file.
         */
        String err_msg = "";
        byte[] databuffer = null;

        HttpRetData() {
            super();
        }


        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }
    private static class StreamTool {
        //把InputStream 转换为Byte
        private static byte[] readInputStream(InputStream inStream) throws Exception {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            byte[] data = outSteam.toByteArray();//网页的二进制数据
            outSteam.close();
            inStream.close();
            return data;
        }


        /**
         * Returns the body decoded as UTF-8; if reading fails, the trace is printed and "" is
         * returned, so callers see empty content instead of an exception.
         */
        private static String getUnzipString(InputStream instream, String GZIPtype) {
            String retstr = "";
            GZIPInputStream ungzip = null;

            // contains() lets values such as "gzip" or "x-gzip" match; a null header skips
            // straight to the raw read.
            if ((GZIPtype != null) && (!(GZIPtype.equals(""))) && (GZIPtype.contains("gzip"))) {
                try {
                    // GZIPInputStream reads the gzip header in its constructor, so a bad header
                    // throws here, leaves ungzip null and takes the raw-read branch.
                    ungzip = new GZIPInputStream(instream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (ungzip == null) {
                    //没有压缩，直接读取
                    byte[] data = readInputStream(instream);
                    retstr = new String(data, StandardCharsets.UTF_8);
                } else {
                    byte[] data = readInputStream(ungzip);
                    retstr = new String(data, StandardCharsets.UTF_8);
                    ungzip.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retstr;
        }

        /**
         * Same gzip test as getUnzipString, but hands back the stream unread so the caller can
         * split it into the JSON block and the trailing binary data.
         */
        private static InputStream getUnzipStream(InputStream instream , String GZIPtype) {
            //解决网页未压缩的情况
            GZIPInputStream ungzip = null;

            if((GZIPtype!=null)&&(!(GZIPtype.equals("")))&&(GZIPtype.contains("gzip"))) {
                try {
                    ungzip = new GZIPInputStream(instream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ungzip == null)
            {
                return instream;
            }
            return ungzip;
        }
    }
    private final static String TAG = "HttpRequest";
    private static final String hyphens = "--";
    private static final String LINE_END = "\r\n";

    //按Json-Length头读取json数据，缓冲区随实际收到的数据增长
    private static byte[] readJsonData(InputStream is, String jsonlength) throws IOException {
        // A missing header makes parseInt(null) throw NumberFormatException, which the calling
        // method's catch turns into err_msg. The count is in bytes after gzip decoding, because
        // the stream passed in is already unwrapped.
        int datalen = Integer.parseInt(jsonlength);
        if (datalen < 0) {
            throw new IOException("Json-Length: " + jsonlength);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(datalen, 1024));
        byte[] buffer = new byte[1024];
        int remain = datalen;
        // Each read asks for at most the bytes still owed, so no trailing binary data is consumed;
        // Json-Length 2500 reads 1024, 1024, then 452. At EOF the loop stops early and returns a
        // shorter array.
        while (remain > 0) {
            int len = is.read(buffer, 0, Math.min(remain, buffer.length));
            if (len == -1) {
                break;
            }//读完
            out.write(buffer, 0, len);
            remain -= len;
        }
        return out.toByteArray();
    }

    /**
     * Must run before connect() or any output stream is opened, because method and properties
     * cannot change after connecting. Both timeouts are 10 seconds. The multipart methods set
     * reqdata.content_type first so the form boundary reaches this header; otherwise
     * application/json is sent, even when there is no body.
     */
    private static void setConnHeader(HttpURLConnection conn, String method, HttpReqData reqdata) throws ProtocolException {
        conn.setRequestMethod(method);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Accept", "*/*");//自描述
        conn.setRequestProperty("Accept-Encoding", "gzip, deflate");//自描述
        if ((reqdata.content_type == null) || (reqdata.content_type.equals(""))) {
            conn.setRequestProperty("Content-Type", "application/json");
        } else {
            conn.setRequestProperty("Content-Type", reqdata.content_type);//POST编码
        }
        // Only a request with a body enables output: with output on, a device sends a GET as POST.
        conn.setDoOutput(!method.equals("GET") || reqdata.params != null);//连接但传出
        conn.setDoInput(true);//连接但传进
    }

    /**
     * params is the JSON text written as the request body, and filedata is the upload or download
     * descriptor; each constructor leaves the fields it does not take null.
     */
    static class HttpReqData {
        String url;
        String params;
        String content_type;
        HttpAsyncTask.FilePara filedata;

        HttpReqData(String inurl) {
            url = inurl;
        }

        HttpReqData(String inurl, String para) {
            url = inurl;
            params = para;
        }

        HttpReqData(String inurl, HttpAsyncTask.FilePara infiledata) {
            url = inurl;
            filedata = infiledata;
        }

        HttpReqData(String inurl, String para, HttpAsyncTask.FilePara infiledata) {
            url = inurl;
            params = para;
            filedata = infiledata;
        }
    }

    /**
     * Returns the whole decoded reply in databuffer and leaves content empty.
     */
    static HttpRetData HttpGetByteUrl(HttpReqData reqdata) {//获取原始返回数据字节流。
        HttpRetData Retval = new HttpRetData();
        try {
            URL url = new URL(ServerUrl.of(reqdata.url));//网址
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            setConnHeader(conn, "GET", reqdata);
            conn.connect();//连接
            InputStream is = StreamTool.getUnzipStream(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
            ByteArrayOutputStream outpuStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                outpuStream.write(buffer, 0, len);
            }
            outpuStream.close();
            is.close();
            Retval.databuffer = outpuStream.toByteArray();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Retval.err_msg = e.getMessage();
        }
        return Retval;
    }
    /**
     * Sends params gzip-compressed, then splits a Json-Length-framed reply: the JSON goes to
     * content and each remaining byte goes to a new file named f_fullname plus
     * MathTools.getNumSmallLetter(8). err_msg gets that path only if at least one byte followed
     * the JSON, but the file is created even when none did.
     */
    static HttpRetData HttpGetFileJson(HttpReqData reqdata) {//同时满足JSON和文件要求
        HttpRetData Retval = new HttpRetData();
        try {
            URL url = new URL(ServerUrl.of(reqdata.url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            setConnHeader(conn, "GET", reqdata);
            // Marks the request body as gzip so the server inflates it; this is independent of the
            // reply's Content-Encoding, which is checked separately below.
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.connect();//连接
            //-------------------------------
            GZIPOutputStream out = new GZIPOutputStream(conn.getOutputStream());
            out.write(reqdata.params.getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();
            //-----------------------------
            InputStream is = StreamTool.getUnzipStream(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
            String jsonlength = conn.getHeaderField("Json-Length");
            byte[] json_data = readJsonData(is, jsonlength);
            Retval.content = new String(json_data, StandardCharsets.UTF_8);
            String filename = reqdata.filedata.f_fullname + MathTools.getNumSmallLetter(8);
            FileOutputStream mfilefile = new FileOutputStream(filename);
            byte[] buffer = new byte[1024];
            int len;
            long infilelen = 0;
            while ((len = is.read(buffer)) != -1) {
                infilelen += len;
                mfilefile.write(buffer, 0, len);
            }
            mfilefile.close();
            is.close();
            if (infilelen > 0) {
                Retval.err_msg = filename;
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Retval.err_msg = e.getMessage();
        }
        return Retval;
    }
    static HttpRetData HttpGetMultiImageUrl(HttpReqData reqdata) {
        //同时获取到返回的json数据和图片二进制数据：json长度由Json-Length头给出，其后为图片二进制数据
        HttpRetData Retval = new HttpRetData();
        try {
            URL url = new URL(ServerUrl.of(reqdata.url));//网址
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            setConnHeader(conn, "GET", reqdata);
            conn.connect();
            InputStream is = StreamTool.getUnzipStream(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
            String jsonlength = conn.getHeaderField("Json-Length");
            byte[] json_data_tmp = readJsonData(is, jsonlength);
            Retval.content = new String(json_data_tmp, StandardCharsets.UTF_8);
            ByteArrayOutputStream outpuStream = new ByteArrayOutputStream();//图片的二进制输出流
            int len;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) != -1) {
                outpuStream.write(buffer, 0, len);
            }
            // The image bytes get an array of exact size; an empty tail gives a zero-length
            // databuffer, not null.
            Retval.databuffer = new byte[outpuStream.size()];//图片的二进制数据
            System.arraycopy(outpuStream.toByteArray(), 0, Retval.databuffer, 0, outpuStream.size());
            outpuStream.close();
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Retval.err_msg = e.getMessage();
        }
        return Retval;
    }

    /**
     * Plain GET: everything the server needs is already in reqdata.url, and the decoded reply text
     * goes to content.
     */
    static HttpRetData HttpGetUrl(HttpReqData reqdata) {//获取返回数据（解压后）
        HttpRetData Retval = new HttpRetData();
        try {
            URL url = new URL(ServerUrl.of(reqdata.url));//网址
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            setConnHeader(conn, "GET", reqdata);
            conn.connect();//连接
            Retval.content = StreamTool.getUnzipString(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Retval.err_msg = e.getMessage();
        }
        return Retval;
    }

    /**
     * Same as HttpGetUrl but with method POST and no body written, so data travels only in the
     * URL.
     */
    static HttpRetData HttpPostUrl(HttpReqData reqdata) {//获取返回数据（解压后）
        HttpRetData Retval = new HttpRetData();
        try {
            URL url = new URL(ServerUrl.of(reqdata.url));//网址
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            setConnHeader(conn, "POST", reqdata);
            conn.connect();//连接
            Retval.content = StreamTool.getUnzipString(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Retval.err_msg = e.getMessage();
        }
        return Retval;
    }

    /**
     * Writes params gzip-compressed as the POST body; with null params, the NullPointerException
     * is caught and its message lands in err_msg.
     */
    static HttpRetData HttpPostJson(HttpReqData reqdata) {//默认返回的是json格式
        HttpRetData Retval = new HttpRetData();
        try {
            //-----------------------------------------
            URL url = new URL(ServerUrl.of(reqdata.url));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            setConnHeader(conn, "POST", reqdata);
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.connect();
            GZIPOutputStream out = new GZIPOutputStream(conn.getOutputStream());
            out.write(reqdata.params.getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();
            //-----------------------------
            Retval.content = StreamTool.getUnzipString(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Retval.err_msg = e.getMessage();
        }
        return Retval;
    }

    /**
     * Matches HttpPostJson except that GET is passed to setConnHeader; a gzip body is still
     * written.
     */
    static HttpRetData HttpGetJson(HttpReqData reqdata) {//默认返回的是json格式
        HttpRetData Retval = new HttpRetData();
        try {
            URL url = new URL(ServerUrl.of(reqdata.url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            setConnHeader(conn, "GET", reqdata);
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.connect();//连接
            //-------------------------------
            GZIPOutputStream out = new GZIPOutputStream(conn.getOutputStream());
            out.write(reqdata.params.getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            Retval.content = StreamTool.getUnzipString(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Retval.err_msg = e.getMessage();
        }
        return Retval;
    }

    // 向URL的POST请求发送FILE和FILETEXT
    static HttpRetData HttpPostFileUrl(HttpReqData reqdata) {
        HttpRetData outs = new HttpRetData();
        String end = "\r\n";
        // 表示数据传输边界
        String BOUNDARY = UUID.randomUUID().toString();
        //------------
        String fileString = reqdata.filedata.getfileString();
        try {
            URL url = new URL(ServerUrl.of(reqdata.url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            reqdata.content_type = "multipart/form-data;boundary=" + BOUNDARY;//设为表单
            setConnHeader(conn, "POST", reqdata);
            DataOutputStream ds = new DataOutputStream(conn
                    .getOutputStream());

            StringBuilder MBuilder = new StringBuilder();
            // f_text must be non-null; an empty string leaves out the text part entirely.
            if (reqdata.filedata.f_text.length() > 0) {
                MBuilder.append(hyphens).append(BOUNDARY).append(end);
                MBuilder.append("Content-Disposition: form-data; name=\"FileText\"" + end);
                MBuilder.append(end);
                MBuilder.append(reqdata.filedata.f_text).append(end);//发送的文本
            }

            MBuilder.append(hyphens).append(BOUNDARY).append(end);
            MBuilder.append("Content-Disposition: form-data; ").append(fileString).append(end);//文件内容在下面单独发
            MBuilder.append(end);

            // The part headers and the text are encoded by getBytes() with the default charset;
            // the file bytes below are copied unchanged.
            ds.write(MBuilder.toString().getBytes());


            // With an empty f_fullname, the file part is still sent with an empty body, so the
            // form keeps its structure.
            if (!(reqdata.filedata.f_fullname.equals(""))) {//有文件名才传输文件
                InputStream is = new FileInputStream(reqdata.filedata.f_fullname);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    ds.write(buffer, 0, len);
                }
                is.close();
            }

            // The CRLF ends the file data, and the boundary with trailing hyphens marks the end of
            // the whole form.
            ds.write(end.getBytes());

            byte[] end_data = (hyphens + BOUNDARY + hyphens + end)
                    .getBytes();
            ds.write(end_data);
            ds.flush();

            // getResponseCode finishes sending and blocks for the reply; any code other than 200,
            // other 2xx codes included, becomes failure text in err_msg.
            int ret_code = conn.getResponseCode();
            if (ret_code == 200) {
                //获得结果
                outs.content = StreamTool.getUnzipString(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
            } else {
                outs.err_msg = "上传失败：code=" + ret_code;
                Log.e(TAG, "request error" + ret_code);
            }
        } catch (Exception e) {
            outs.err_msg = e.getMessage();
        }
        return outs;
    }

    /**
     * Sends the same multipart body as HttpPostFileUrl. On 200 it splits the Json-Length-framed
     * reply as HttpGetFileJson does: the JSON goes to content, and the rest goes to a new file at
     * f_fullname with getNumSmallLetter(8) appended, in the uploaded file's directory. That path
     * goes to err_msg only when the tail is non-empty.
     */
    static HttpRetData HttpPostFile2FileUrl(HttpReqData reqdata) {
        HttpRetData Retval = new HttpRetData();
        String end = "\r\n";
        // 表示数据传输边界
        String BOUNDARY = UUID.randomUUID().toString();
        //------------
        String fileString = reqdata.filedata.getfileString();
        try {
            URL url = new URL(ServerUrl.of(reqdata.url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            reqdata.content_type = "multipart/form-data;boundary=" + BOUNDARY;//设为表单
            setConnHeader(conn, "POST", reqdata);
            DataOutputStream ds = new DataOutputStream(conn
                    .getOutputStream());

            StringBuilder MBuilder = new StringBuilder();
            if (reqdata.filedata.f_text.length() > 0) {
                MBuilder.append(hyphens).append(BOUNDARY).append(end);
                MBuilder.append("Content-Disposition: form-data; name=\"FileText\"" + end);
                MBuilder.append(end);
                MBuilder.append(reqdata.filedata.f_text).append(end);//发送的文本
            }

            MBuilder.append(hyphens).append(BOUNDARY).append(end);
            MBuilder.append("Content-Disposition: form-data; ").append(fileString).append(end);//文件内容在下面单独发
            MBuilder.append(end);

            ds.write(MBuilder.toString().getBytes());


            if (!(reqdata.filedata.f_fullname.equals(""))) {//有文件名才传输文件
                InputStream is = new FileInputStream(reqdata.filedata.f_fullname);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    ds.write(buffer, 0, len);
                }
                is.close();
            }

            ds.write(end.getBytes());

            byte[] end_data = (hyphens + BOUNDARY + hyphens + end)
                    .getBytes();
            ds.write(end_data);
            ds.flush();

            int ret_code = conn.getResponseCode();
            if (ret_code == 200) {
                InputStream is = StreamTool.getUnzipStream(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
                String jsonlength = conn.getHeaderField("Json-Length");
                byte[] json_data_tmp = readJsonData(is, jsonlength);
                Retval.content = new String(json_data_tmp, StandardCharsets.UTF_8);
                String filename = reqdata.filedata.f_fullname + MathTools.getNumSmallLetter(8);
                FileOutputStream mfilefile = new FileOutputStream(filename);
                byte[] buffer = new byte[1024];
                int len;
                long infilelen = 0;
                while ((len = is.read(buffer)) != -1) {
                    infilelen += len;
                    mfilefile.write(buffer, 0, len);
                }
                mfilefile.close();
                is.close();
                if (infilelen > 0) {
                    Retval.err_msg = filename;
                }
                conn.disconnect();
            } else {
                Retval.err_msg = "上传失败：code=" + ret_code;
            }
        } catch (Exception e) {
            Retval.err_msg = e.getMessage();
        }
        return Retval;
    }
}
