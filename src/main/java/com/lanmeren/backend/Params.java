/*
 * Collects string form fields for a backend request. On build it stamps three standard keys and
 * can check that required keys are present. BaseRequest sends the built map as the request body.
 */
package com.lanmeren.backend;

import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Params {

  private Map<String, String> keyPairs;

  public Params() {
    this.keyPairs = new HashMap<>();
  }

  public Params(Params oldParams) {
    this();
    // Copying calls build on the old params, which also stamps the standard keys into them.
    keyPairs.putAll(oldParams.build(null));
  }

  public Params add(String key, String value) {
    //avoid set null to map
    keyPairs.put(key, value == null ? "" : value);
    return this;
  }

  public Params add(String key, double value) {
    keyPairs.put(key, String.valueOf(value));
    return this;
  }

  public Map<String, String> build(@Nullable String[] keysNeedCheck) {

    // These keys overwrite any same-named key added earlier and are stamped on every build, so a
    // required-key check for them always passes.
    keyPairs.put("ent_date_time", getNowTime());
    keyPairs.put("ent_device_type", "2");
    // Any user type other than TYPE_PASSENGER sends "1".
    keyPairs.put("ent_user_type", Environment.getUserType() == Environment.TYPE_PASSENGER ? "2" : "1");

    if (keysNeedCheck == null) {
      // The live map is returned, not a copy, so a later add changes a map that was already handed
      // out.
      return keyPairs;
    }

    // check all keys
    for (String key : keysNeedCheck) {
      if (!keyPairs.containsKey(key)) {
        throw new IllegalArgumentException("can't find " + key);
      }
    }

    return keyPairs;
  }

  public String getNowTime() {
    // Uses the device's time zone, with ASCII digits whatever the device's locale.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    return sdf.format(new Date());
  }
}
