/*
 * Sends one HTTP request off the UI thread and hands the response body to a listener. The
 * constructor resolves the address through ServerUrl and stores the headers and body.
 * doInBackground then runs with mode fixed at 4 by the constructor: it opens a POST connection,
 * configures it through applyRequestSettings, writes the body as UTF-8 and reads the reply into a
 * TranslateModels.HttpResult kept in the result field. onPostExecute runs afterwards on the UI
 * thread and passes that field to callback.onResult, so the listener sees the result only after
 * the background step has stored it.
 */
package com.cysaren.xxword.utilitis;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.focus.IoUtils;

public final class HttpRequestTask extends AsyncTask<String, Integer, String> {
  public URL url;
  public final int mode;
  public final HashMap headers;
  public final String body;
  /**
   * Set at the end of doInBackground and read in onPostExecute, which AsyncTask runs after it on
   * the UI thread.
   */
  public TranslateModels.HttpResult result;
  public final HttpResultListener callback;

  public HttpRequestTask(String urlString, HashMap headerMap, String requestBody, HttpResultListener callback) {
    this.mode = 4;
    this.headers = headerMap;
    this.body = requestBody;
    try {
      this.url = new URL(ServerUrl.of(urlString));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    this.callback = callback;
  }

  @Override
  public final void onPreExecute() {
    this.callback.getClass();
  }

  @Override
  public final String doInBackground(String[] params) {
    URL url = this.url;
    switch (this.mode) {
      case 1:
        TranslateModels.HttpResult httpResult = new TranslateModels.HttpResult(1);
        try {
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
          applyRequestSettings(conn, "GET");
          conn.connect();
          InputStream is = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
          httpResult.body = IoUtils.readString(is, conn.getHeaderField("Content-Encoding"));
          conn.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
          e.getMessage();
        }
        this.result = httpResult;
        return null;
      case 2:
        TranslateModels.HttpResult httpResult2 = new TranslateModels.HttpResult(1);
        try {
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
          applyRequestSettings(conn, "POST");
          conn.connect();
          InputStream is = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
          httpResult2.body = IoUtils.readString(is, conn.getHeaderField("Content-Encoding"));
          conn.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
          e.getMessage();
        }
        this.result = httpResult2;
        return null;
      case 3:
        TranslateModels.HttpResult httpResult3 = new TranslateModels.HttpResult(1);
        try {
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
          applyRequestSettings(conn, "GET");
          conn.connect();
          OutputStream out = conn.getOutputStream();
          OutputStreamWriter ow = new OutputStreamWriter(out, StandardCharsets.UTF_8);
          ow.write(this.body);
          ow.flush();
          ow.close();
          InputStream is = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
          httpResult3.body = IoUtils.readString(is, conn.getHeaderField("Content-Encoding"));
          conn.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
          e.getMessage();
        }
        this.result = httpResult3;
        return null;
      case 4:
        TranslateModels.HttpResult httpResult4 = new TranslateModels.HttpResult(1);
        HttpURLConnection conn = null;
        try {
          conn = (HttpURLConnection) url.openConnection();
          // Settings and headers are applied before connect(), because HttpURLConnection rejects
          // request properties once the connection is open.
          applyRequestSettings(conn, "POST");
          conn.connect();
          OutputStream out = conn.getOutputStream();
          OutputStreamWriter ow = new OutputStreamWriter(out, StandardCharsets.UTF_8);
          ow.write(this.body);
          ow.flush();
          // Closing the writer also closes the connection's output stream, which completes the
          // request body before getResponseCode reads the reply.
          ow.close();
          // A non-200 status still yields a body, because the error stream is read instead. The
          // status code itself is not kept, so callers must judge the reply by its content.
          InputStream is = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
          httpResult4.body = IoUtils.readString(is, conn.getHeaderField("Content-Encoding"));
        } catch (Exception e) {
          e.printStackTrace();
          e.getMessage();
        } finally {
          if (conn != null) {
            conn.disconnect();
          }
        }
        // On any exception the stack trace is printed and the partly filled result is still
        // stored, so onPostExecute reports it instead of failing.
        this.result = httpResult4;
        return null;
      default:
        return null;
    }
  }

  /**
   * Applies the method, 20-second connect and read timeouts and a catch-all Accept header, then
   * the caller's headers. Because the caller's headers are set last, an "Accept" entry in the map
   * replaces the default.
   */
  public final void applyRequestSettings(HttpURLConnection conn, String method) throws ProtocolException {
    conn.setRequestMethod(method);
    conn.setConnectTimeout(20000);
    conn.setReadTimeout(20000);
    conn.setRequestProperty("Accept", "*/*");
    conn.setDoOutput(true);
    conn.setDoInput(true);
    if (this.headers != null) {
      // The raw map is cast to String entries, so a non-String key or value raises
      // ClassCastException here, which doInBackground's catch absorbs.
      for (Map.Entry<String, String> header : (Set<Map.Entry<String, String>>) this.headers.entrySet()) {
        conn.setRequestProperty(header.getKey(), header.getValue());
      }
    }
  }

  /**
   * On cancellation the callback is not invoked, so the listener receives no result at all.
   */
  @Override
  public final void onCancelled(String value) {
    this.callback.getClass();
  }

  @Override
  public final void onPostExecute(String value) {
    this.callback.onResult(this.result);
  }

  @Override
  public final void onProgressUpdate(Integer[] values) {
    values[0].getClass();
    this.callback.getClass();
  }
}
