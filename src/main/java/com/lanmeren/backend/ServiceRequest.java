/*
 * A generic backend request that parses the response body with the shared Gson into the class
 * passed to setParams. setParams must be called before the request is sent, because it supplies
 * both the params and tClass.
 */
package com.lanmeren.backend;

import com.android.volley.VolleyError;
import com.lanmeren.backend.response.Response;

public class ServiceRequest<T extends Response> extends BaseRequest<T> {

  protected Class<T> tClass;

  public ServiceRequest(String method,
      com.android.volley.Response.Listener<T> listener,
      com.android.volley.Response.ErrorListener errorListener) {
    super(method, listener, errorListener);
  }

  /**
   * Builds the request params without checking for required keys.
   */
  public BaseRequest<T> setParams(Params params, Class<T> tClass) {
    // An empty key list makes the build check pass trivially.
    setParams(params, new String[]{}, tClass);
    return this;
  }

  /**
   * Builds the request params; throws if any of needKeys is missing.
   */
  public BaseRequest<T> setParams(Params params, String[] needKeys, Class<T> tClass) {
    this.tClass = tClass;

    if (Environment.isDebuggable()) {
      // Added before build, so the key goes into the built map and the required-key check sees it.
      params.add("XDEBUG_SESSION_START", Environment.getDebugSession());
    }

    this.params = params.build(needKeys);

    return this;
  }

  @Override
  protected void deliverResponse(String response) {
    try {
      // Parse failures and exceptions thrown by the listener itself both go to errorListener as a
      // VolleyError.
      listener.onResponse(gson.fromJson(response, tClass));
    } catch (Exception e) {
      errorListener.onErrorResponse(new VolleyError(e));
    }
  }
}
