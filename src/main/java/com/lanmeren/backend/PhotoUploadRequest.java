/*
 * Builds a multipart/form-data POST by hand on top of Volley's Request. getBodyContentType
 * announces the boundary and getBody writes the same one between parts, so both read one
 * per-instance field. getBody writes the text parts from getParams first, then the file parts from
 * getImageFiles, which subclasses override, and ends with the closing boundary.
 * parseNetworkResponse decodes the reply as UTF-8, and deliverResponse hands it to the listener.
 */
package com.lanmeren.backend;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs getParams as text parts and getImageFiles as file parts of one multipart/form-data body,
 * and delivers the raw reply body as a String.
 */
public class PhotoUploadRequest extends Request<String> {

  private static final Charset CHARSET = Charset.forName("UTF-8");
  private static final String LINE_END = "\r\n";

  private final Response.Listener<String> listener;
  /**
   * Built once per request from the clock, e.g. "----PhotoUpload" followed by the millisecond
   * digits, so the header and the body always name the same boundary.
   */
  private final String boundary = "----PhotoUpload" + System.currentTimeMillis();

  public PhotoUploadRequest(String url, Response.Listener<String> listener,
      Response.ErrorListener errorListener) {
    super(Method.POST, url, errorListener);
    this.listener = listener;
  }

  /**
   * Files to send, keyed by form field name. None unless overridden.
   */
  public Map<String, File> getImageFiles() {
    return new HashMap<>();
  }

  @Override
  public String getBodyContentType() {
    return "multipart/form-data; boundary=" + boundary;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try {
      Map<String, String> params = getParams();
      if (params != null) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
          // Each text part is a boundary line, a disposition naming the field, a content type, a
          // blank line, then the value and CRLF.
          write(body, "--" + boundary + LINE_END);
          write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
          write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
          write(body, entry.getValue() + LINE_END);
        }
      }
      // A file part carries the file's own name as filename, and its bytes are copied whole into
      // the in-memory body.
      for (Map.Entry<String, File> entry : getImageFiles().entrySet()) {
        File file = entry.getValue();
        write(body, "--" + boundary + LINE_END);
        write(body, "Content-Disposition: form-data; name=\"" + entry.getKey()
            + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
        write(body, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
        // The finally block closes the stream even when a read throws.
        InputStream in = new FileInputStream(file);
        try {
          byte[] buffer = new byte[8192];
          int read;
          while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
          }
        } finally {
          in.close();
        }
        // A CRLF ends the file data before the next boundary line.
        write(body, LINE_END);
      }
      // The closing boundary carries a trailing "--", which ends the multipart body.
      write(body, "--" + boundary + "--" + LINE_END);
    } catch (IOException e) {
      // An unreadable file is rethrown as AuthFailureError, the only checked exception getBody's
      // signature allows.
      throw new AuthFailureError("can't read upload file", e);
    }
    return body.toByteArray();
  }

  private static void write(ByteArrayOutputStream out, String text) throws IOException {
    out.write(text.getBytes(CHARSET));
  }

  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    String body;
    try {
      body = new String(response.data, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      body = new String(response.data);
    }
    // The cache entry is derived from the reply's headers.
    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
  }

  @Override
  protected void deliverResponse(String response) {
    listener.onResponse(response);
  }
}
