/*
 * Base class for backend calls. Each request POSTs form params to the service URL plus a method
 * name, with a 60-second timeout and no retries, and passes the raw body on as a string.
 * Subclasses set params and, in deliverResponse, turn that string into their response type and
 * call listener or errorListener. An error that carries a body is replaced by a new error built
 * from the body text.
 */
package com.lanmeren.backend;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanmeren.backend.response.Response;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class BaseRequest<T extends Response> extends Request<String> {

  public static final int TIMEOUT_MS = 60_000; //60s

  protected Map<String, String> params;
  protected com.android.volley.Response.Listener<T> listener;
  protected com.android.volley.Response.ErrorListener errorListener;
  protected Gson gson;
  private String method;

  public BaseRequest(String method,
      com.android.volley.Response.Listener<T> listener,
      com.android.volley.Response.ErrorListener errorListener) {
    // The service URL is read here, at construction, so Environment.setBaseUrl must run before a
    // request is built for the new URL to apply.
    super(
        Method.POST,
        Environment.getServiceUrl() + method,
        errorListener
    );

    this.method = method;
    this.listener = listener;
    this.errorListener = errorListener;
    this.gson = Environment.getGson();

    // Zero retries, so a timed-out POST is never resent.
    setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  }

  @Override
  protected Map<String, String> getParams() throws AuthFailureError {
    Map<String, String> result = this.params;

    // With no params set, a fresh Params still sends the three stamped keys: time, device type and
    // user type.
    if (result == null) {
      result = new Params().build(null);
    }

    if (Environment.isDebuggable()) {
      Log.d("BaseRequest " + method, result.toString());
    }

    return result;
  }

  @Override
  protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
    String responseJson;
    try {
      responseJson = new String(response.data, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      responseJson = new String(response.data);
    }

    return com.android.volley.Response.success(responseJson, HttpHeaderParser.parseCacheHeaders(response));
  }

  @Override
  protected VolleyError parseNetworkError(VolleyError volleyError) {
    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
      // The new error's message is the body decoded with the platform charset, and the new error
      // has no networkResponse.
      return new VolleyError(new String(volleyError.networkResponse.data));
    }

    return volleyError;
  }
}
