/*
 * Builds one signed request to the app server and runs it off the UI thread as an AsyncTask. The
 * constructor turns a function id into a transport mode (m_Type) and a signature placement. It
 * adds the app id, user id, function id and nonce to the caller's map and signs it through
 * MathTools.Signal. doInBackground dispatches on m_Type to the matching static HttpRequest method
 * and keeps the HttpRetData in a field, which onPostExecute hands to the listener on the UI
 * thread. For the file-carrying modes, setFilePara must be called before execute().
 */
package com.cysaren.xxword.utilitis;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.cysaren.xxword.application.MainApp;

import java.util.Map;

public class HttpAsyncTask extends AsyncTask<String, Integer, String>
{
    /**
     * Function ids: each value is sent as the funcid parameter, and in the constructor it decides
     * how the request is sent and where its signature goes.
     */
    public static final int HTTP_SRV_INFOLOGIN = 1;
    public static final int HTTP_SRV_ADVINFO = 2;

    public static final int HTTP_USR_GRADEINFO = 3;
    public static final int HTTP_USR_BOOKINFO = 4;
    public static final int HTTP_USR_BOOKDETAIL = 5;
    public static final int HTTP_USR_WXPAYORDER = 6;
    public static final int HTTP_USR_ORDERINFO = 7;
    public static final int HTTP_USR_WXRESUMEORDER = 8;
    public static final int HTTP_USR_WXQUERYORDER = 9;
    public static final int HTTP_USR_ALIPAYORDER = 10;
    public static final int HTTP_USR_ALIRESUMEORDER = 11;
    public static final int HTTP_USR_ALIQUERYORDER = 12;
    public static final int HTTP_USR_QCODEPAY = 13;
    public static final int HTTP_USR_GETEXQCODE = 14;
    public static final int HTTP_USR_GETDIANDUUNIT = 15;
    public static final int HTTP_USR_UNITPAGES = 19;
    public static final int HTTP_USR_UNITMP3 = 20;
    public static final int HTTP_USR_AUDIOSCORE = 21;
    public static final int HTTP_USR_HEADIMG = 22;
    public static final int HTTP_USR_PAGEDONE = 23;
    public static final int HTTP_USR_WORDUNIT = 24;
    public static final int HTTP_USR_WORDLIST = 25;
    public static final int HTTP_USR_WORDDONE = 26;
    public static final int HTTP_USR_EXERUNIT = 27;
    public static final int HTTP_USR_EXERLIST = 28;
    public static final int HTTP_USR_SUBMITEXER = 29;
    public static final int HTTP_USR_SUBMITEXERUNIT = 30;
    public static final int HTTP_USR_GETLASTEXER = 31;
    public static final int HTTP_USR_DICTATIONUNIT = 32;
    public static final int HTTP_USR_DICTATIONWORD = 33;
    public static final int HTTP_USR_MARKETAPP = 34;
    public static final int HTTP_USR_TRANSLATETEXT = 35;
    public static final int HTTP_USR_TRANSLATEAUDIO = 36;
    public static final int HTTP_USR_TRANSLATEIMG = 37;
    public static final int HTTP_USR_WXGETPAYCODE = 47;
    public static final int HTTP_USR_ALIGETPAYCODE = 48;
    public static final int HTTP_USR_FINDWXUSER = 42;
    public static final int HTTP_USR_IMGCHAT = 41;

    public static final int HTTP_USR_FINDALIAUTH = 43;
    public static final int HTTP_USR_FINDALIUSER = 44;
    public static final int HTTP_USR_FINDQCODEUSER = 45;
    public static final int HTTP_USR_EXERINIT = 46;
    /**
     * Transport modes held in m_Type; they are private, so only the constructor's mapping from
     * function ids decides which HttpRequest method doInBackground calls.
     */
    private static final int HTTP_GET_DATA = 1;//发送json格式，接收json格式
    private static final int HTTP_GET_BYTEURL = 2;//发送url格式，接收原始数据
    private static final int HTTP_POST_URL = 4;//发送url格式，接收json格式
    private static final int HTTP_GET_URL = 5;//发送url格式，接收json格式
    private static final int HTTP_POST_DATA = 6;//发送json格式，接收json格式
    private static final int HTTP_POST_FILEURL = 7;//发送表单文件，接收json格式
    private static final int HTTP_GET_MULTIIMG = 8;//接收json和预览图片
    private static final int HTTP_GET_FILEDATA = 9;//发送json格式，接收json格式+文件
    private static final int HTTP_GET_FILE2FILEURL = 10;//发送url格式+文件,接收json格式+文件
    private OnListenerEvent mListener;
    /**
     * Set only when the signature travels in the body (signal 0); the URL-signed modes leave it
     * null, and their request methods never read it.
     */
    private Map<String, String> m_paralist;
    private String m_Url;
    private int m_Type;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute; it stays null if
     * m_Type matches no case.
     */
    private HttpRetData m_sResult;
    /**
     * Null until setFilePara runs; the upload and file-download modes pass it to HttpRequest,
     * which reads its fields directly.
     */
    private FilePara m_filedata;

    /**
     * paralist must be non-null and writable, because the common parameters are put into it in
     * place and the caller's own map changes. nonce must be non-null.
     */
    public HttpAsyncTask(String url, int functype, Map<String, String> paralist, OnListenerEvent listen, String nonce)
    {
        // signal 0 puts the signature into the JSON body, and signal 1 appends it to the URL. A
        // functype matched by no case keeps signal 1 and leaves m_Type at 0, which doInBackground
        // matches to no request, so the listener then receives a null result.
        int signal = 1;
        switch (functype) {
            case HTTP_USR_ALIGETPAYCODE:
            case HTTP_USR_GETDIANDUUNIT:
            case HTTP_USR_WXGETPAYCODE:
            case HTTP_USR_GRADEINFO: {
                signal = 1;
                m_Type = HTTP_GET_URL;
            }
            break;
            // These ids send paralist as a gzip-compressed JSON body (HttpGetJson or
            // HttpPostJson), so the signature rides along inside the map.
            case HTTP_SRV_INFOLOGIN:
            case HTTP_USR_WXPAYORDER:
            case HTTP_USR_ALIPAYORDER:
                m_Type = HTTP_GET_DATA;
                signal = 0;
                break;
            case HTTP_USR_SUBMITEXER:
            case HTTP_USR_EXERINIT:
            case HTTP_USR_WORDDONE:
            case HTTP_USR_SUBMITEXERUNIT:
                m_Type = HTTP_POST_DATA;
                signal = 0;
                break;
            case HTTP_SRV_ADVINFO:
            case HTTP_USR_WXRESUMEORDER:
            case HTTP_USR_ALIRESUMEORDER:
            case HTTP_USR_EXERUNIT:
            case HTTP_USR_BOOKINFO:
            case HTTP_USR_ALIQUERYORDER:
            case HTTP_USR_BOOKDETAIL:
            case HTTP_USR_ORDERINFO:
            case HTTP_USR_WXQUERYORDER:
            case HTTP_USR_GETEXQCODE:
            case HTTP_USR_QCODEPAY:
            case HTTP_USR_UNITPAGES:
            case HTTP_USR_UNITMP3:
            case HTTP_USR_WORDUNIT:
            case HTTP_USR_WORDLIST:
            case HTTP_USR_FINDQCODEUSER:
            case HTTP_USR_MARKETAPP:
            case HTTP_USR_GETLASTEXER:
            case HTTP_USR_EXERLIST:
            case HTTP_USR_DICTATIONUNIT:
            case HTTP_USR_DICTATIONWORD:
                m_Type = HTTP_GET_URL;
                signal = 1;
                break;
            // Shares the multipart upload used by the translate audio and image ids: a file goes
            // up, and JSON plus a file come back.
            case HTTP_USR_IMGCHAT:
                m_Type = HTTP_GET_FILE2FILEURL;
                signal = 1;
                break;
            case HTTP_USR_PAGEDONE:
            case HTTP_USR_FINDALIAUTH:
            case HTTP_USR_FINDALIUSER:
            case HTTP_USR_FINDWXUSER:
                m_Type = HTTP_POST_URL;
                signal = 1;
                break;
            case HTTP_USR_AUDIOSCORE:
            case HTTP_USR_HEADIMG:
                m_Type = HTTP_POST_FILEURL;
                signal = 1;
                break;
            // The one file-download mode that keeps the signature in the body, because
            // HttpGetFileJson sends the JSON of m_paralist as its gzip body.
            case HTTP_USR_TRANSLATETEXT:
                m_Type = HTTP_GET_FILEDATA;
                signal = 0;
                break;
            case HTTP_USR_TRANSLATEAUDIO:
            case HTTP_USR_TRANSLATEIMG:
                m_Type = HTTP_GET_FILE2FILEURL;
                signal = 1;
                break;
        }
        String signal_value = "";
        // An empty nonce is replaced by MathTools.getNumSmallLetter(6), so a caller that passes ""
        // still signs with a generated value.
        if (nonce.equals("") == true) {
            int maxLen = 6;//随机数长度
            nonce = MathTools.getNumSmallLetter(maxLen);
        }
        // Added before signing so the signature covers them; an entry already in paralist under
        // one of these keys is overwritten. MainApp.m_User must be non-null here.
        paralist.put("appid", MainApp.m_AppID);
        paralist.put("userid", String.valueOf(MainApp.m_User.m_ID));
        paralist.put("funcid", String.valueOf(functype));
        paralist.put("nonce", nonce);
        // If signing throws, the trace is printed and signal_value stays empty, so the request
        // still goes out with an empty signature entry or an unchanged URL.
        try {
            signal_value = MathTools.Signal(paralist, signal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (signal == 0) {//签名随参数一起传递
            paralist.put("signal", signal_value);
            m_paralist = paralist;
            m_Url = url;
        } else {//签名放在网址上
            m_Url = url + signal_value;
        }
        mListener = listen;
    }

    /**
     * Must be called before execute() for the modes that upload or download a file. fname and
     * filename become the multipart name and filename, and filetext becomes an optional text part.
     * fullname is the local path that is read for upload and used as the prefix of a downloaded
     * file's name.
     */
    public void setFilePara(String fname, String filename, String filetext, String fullname)
    {
        m_filedata = new FilePara(fname, filename, filetext, fullname);
    }

    @Override
    protected String doInBackground(String... params)
    {
        Gson gson;
        String Json;

        switch (m_Type) {
            case HTTP_POST_URL: {
                HttpRequest.HttpReqData reqdata = new HttpRequest.HttpReqData(m_Url);
                m_sResult = HttpRequest.HttpPostUrl(reqdata);
            }
            break;
            case HTTP_GET_URL: {
                HttpRequest.HttpReqData reqdata = new HttpRequest.HttpReqData(m_Url);
                m_sResult = HttpRequest.HttpGetUrl(reqdata);
            }
            break;
            case HTTP_GET_DATA: {
                // Gson turns the map, including any signal entry, into one flat JSON object of
                // string values.
                gson = new Gson();
                Json = gson.toJson(m_paralist);
                HttpRequest.HttpReqData reqdata = new HttpRequest.HttpReqData(m_Url, Json);
                m_sResult = HttpRequest.HttpGetJson(reqdata);
            }
            break;
            case HTTP_POST_DATA: {
                gson = new Gson();
                Json = gson.toJson(m_paralist);
                HttpRequest.HttpReqData reqdata = new HttpRequest.HttpReqData(m_Url, Json);
                m_sResult = HttpRequest.HttpPostJson(reqdata);
            }
            break;
            case HTTP_GET_FILEDATA: {
                gson = new Gson();
                Json = gson.toJson(m_paralist);
                HttpRequest.HttpReqData reqdata = new HttpRequest.HttpReqData(m_Url, Json, m_filedata);
                m_sResult = HttpRequest.HttpGetFileJson(reqdata);
            }
            break;
            case HTTP_POST_FILEURL: {
                HttpRequest.HttpReqData reqdata = new HttpRequest.HttpReqData(m_Url, m_filedata);
                m_sResult = HttpRequest.HttpPostFileUrl(reqdata);
            }
            break;
            case HTTP_GET_BYTEURL: {
                HttpRequest.HttpReqData reqdata = new HttpRequest.HttpReqData(m_Url);
                m_sResult = HttpRequest.HttpGetByteUrl(reqdata);
            }
            break;
            case HTTP_GET_MULTIIMG: {
                HttpRequest.HttpReqData reqdata = new HttpRequest.HttpReqData(m_Url);
                m_sResult = HttpRequest.HttpGetMultiImageUrl(reqdata);
            }
            break;
            case HTTP_GET_FILE2FILEURL: {
                HttpRequest.HttpReqData reqdata = new HttpRequest.HttpReqData(m_Url, m_filedata);
                m_sResult = HttpRequest.HttpPostFile2FileUrl(reqdata);
            }
            break;
        }
        return null;

    }

    @Override
    protected void onPreExecute()
    {
        // Runs on the UI thread before doInBackground; for URL-signed modes the reported m_Url
        // already carries the appended signature.
        mListener.onBegin(m_Url);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // Only the first progress value is forwarded, and total is always passed as 0.
        mListener.onUpdate(m_Url, values[0], 0);
    }

    @Override
    protected void onPostExecute(String result)
    {
        // The String result is ignored (it is always null); the listener gets m_sResult and this
        // task, so it can match the reply to its request.
        mListener.onFinish(this, m_sResult);
    }

    @Override
    protected void onCancelled(String result)
    {
        // onCancelled receives doInBackground's return value, which here is always null, so the
        // listener gets null.
        mListener.onCancel(result);
    }

    public interface OnListenerEvent
    {
        /**
         * 事情开始
         */
        void onBegin(String url);

        /**
         * 事情结束
         */
        void onFinish(HttpAsyncTask aTask, HttpRequest.HttpRetData resultdata);

        /**
         * 取消
         */
        void onCancel(String result);

        /**
         * 通知更新,目前onProgressUpdate里面用的是integer，所以进度信息不能过细
         *
         * @param url     当前url
         * @param current 当前值
         * @param total   总值
         */
        void onUpdate(String url, int current, int total);
    }

    /**
     * A non-static inner class, so an instance can only be created through an HttpAsyncTask, as
     * setFilePara does; HttpRequest reads its fields from the same package.
     */
    class FilePara
    {
        String f_name;
        String f_filename;
        String f_text;
        String f_fullname;

        FilePara(String name, String filename, String text, String fullname)
        {
            f_name = name;
            f_filename = filename;
            f_text = text;
            f_fullname = fullname;
        }

        /**
         * Builds the parameter tail of the multipart Content-Disposition line; name "file" and
         * filename "a.jpg" give name="file";filename="a.jpg" with no space after the semicolon.
         */
        String getfileString()
        {
            return "name=\"" + f_name + "\";" +
                    "filename=\"" + f_filename + "\"";
        }

    }
}
