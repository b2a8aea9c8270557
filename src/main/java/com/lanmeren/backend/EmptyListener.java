/*
 * A Volley success listener that discards any response.
 */
package com.lanmeren.backend;

import com.android.volley.Response;

public class EmptyListener<T> implements Response.Listener<T> {

  @Override
  public void onResponse(T response) {

  }
}
