/*
 * A Gson adapter, registered in Environment.getGson, that builds a ConfigItem only for an entry
 * named serviceType; it reads that entry's value array as ServiceType objects through the same
 * deserialization context. Any other name yields null, and an object without a name key throws
 * NullPointerException.
 */
package com.lanmeren.backend;

import com.lanmeren.backend.model.ConfigItem;
import com.lanmeren.backend.model.ServiceType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ConfigItemDeserializer implements JsonDeserializer<ConfigItem> {

  @Override
  public ConfigItem deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) throws JsonParseException {

    JsonObject jsonObject = json.getAsJsonObject();
    ConfigItem item = null;

    if (jsonObject.get("name").getAsString().equals("serviceType")) {
      // The anonymous TypeToken subclass keeps the ArrayList element type, which a plain class
      // literal would lose to erasure.
      Type type = new TypeToken<ArrayList<ServiceType>>() {
      }.getType();
      ArrayList<ServiceType> value = context
          .deserialize(jsonObject.get("value"), type);

      item = new ConfigItem<>(jsonObject.get("name").getAsString(), value);
    }

    return item;
  }
}
