/*
 * A Volley error listener that ignores every error it is given.
 */
package com.lanmeren.backend;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class EmptyErrorListener implements Response.ErrorListener {

  @Override
  public void onErrorResponse(VolleyError volleyError) {

  }
}
