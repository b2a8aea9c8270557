/*
 * Request params that carry the session token and device ID; if either is null, it throws before
 * any key is added.
 */
package com.lanmeren.backend;

public class AuthParams extends Params {

  public AuthParams(String sessionToken, String deviceId) {
    super();
    if (sessionToken == null || deviceId == null) throw new IllegalArgumentException();

    add("ent_sess_token", sessionToken);
    add("ent_dev_id", deviceId);
  }
}
