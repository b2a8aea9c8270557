/*
 * Fetches the system configuration and builds a SystemConfigResponse by hand from the JSON tree,
 * not through one Gson mapping. The root must hold errNum, errFlag, errMsg and a data array. Each
 * data entry is dispatched on its name, and its result is read into the matching field. Any
 * exception while parsing, a missing key included, reaches the error listener as a ParseError.
 */
package com.lanmeren.backend;

import android.support.annotation.NonNull;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.lanmeren.backend.model.ConfigItem;
import com.lanmeren.backend.model.PaymentType;
import com.lanmeren.backend.model.ServiceType;
import com.lanmeren.backend.model.TripType;
import com.lanmeren.backend.model.Version;
import com.lanmeren.backend.response.SystemConfigResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SystemConfigRequest extends BaseRequest<SystemConfigResponse> {

  public SystemConfigRequest(String method,
      Response.Listener<SystemConfigResponse> listener,
      Response.ErrorListener errorListener) {
    super(method, listener, errorListener);

  }

  @Override
  protected void deliverResponse(String response) {
    // Exceptions thrown by the listener are caught here too and reported as a ParseError.
    try {
      listener.onResponse(parserResult(response));
    } catch (Exception e) {
      e.printStackTrace();
      errorListener.onErrorResponse(new ParseError(e));
    }
  }

  @NonNull
  private SystemConfigResponse parserResult(String response) {
    Gson gson = Environment.getGson();

    JsonParser parser = new JsonParser();
    // A body that is not a JSON object throws here, and deliverResponse turns that into a
    // ParseError.
    JsonObject root = parser.parse(response).getAsJsonObject();
    SystemConfigResponse systemConfigResponse = new SystemConfigResponse(
        root.get("errNum").getAsString(),
        root.get("errFlag").getAsString(),
        root.get("errMsg").getAsString());

    // A missing data key throws NullPointerException; an empty array leaves every config field at
    // its default.
    JsonArray data = root.get("data").getAsJsonArray();

    for (JsonElement jsonElement : data) {
      JsonObject contentJson = jsonElement.getAsJsonObject();
      String name = contentJson.get("name").getAsString();
      JsonElement result = contentJson.get("result");

      // Names not listed below are skipped, and a repeated name overwrites the earlier value.
      if ("serviceType".equals(name)) {
        Type type = new TypeToken<ArrayList<ServiceType>>() {
        }.getType();
        ArrayList<ServiceType> serviceResult = gson.fromJson(result.getAsJsonArray(), type);
        systemConfigResponse.serviceType = new ConfigItem<>(name, serviceResult);
      } else if ("paymentType".equals(name)) {
        Type type = new TypeToken<ArrayList<PaymentType>>() {
        }.getType();
        ArrayList<PaymentType> paymentResult = gson.fromJson(result.getAsJsonArray(), type);
        systemConfigResponse.paymentType = new ConfigItem<>(name, paymentResult);
      } else if ("tripType".equals(name)) {
        Type type = new TypeToken<ArrayList<TripType>>() {
        }.getType();
        ArrayList<TripType> tripResult = gson.fromJson(result.getAsJsonArray(), type);
        systemConfigResponse.tripType = new ConfigItem<>(name, tripResult);
      } else if ("appVersion".equals(name)) {
        Type type = new TypeToken<ArrayList<Version>>() {
        }.getType();
        ArrayList<Version> version = gson.fromJson(result.getAsJsonArray(), type);
        ConfigItem<ArrayList<Version>> item = new ConfigItem<>(name, version);
        // Only the first entry whose platform is exactly "android" is kept; if there is none,
        // version keeps its default.
        for (Version curVersion : item.getValue()) {
          if ("android".equals(curVersion.platform)) {
            systemConfigResponse.version = curVersion;
            break;
          }
        }
      } else if ("requestBookingWaitTime".equals(name)) {
        // Here result is a single number, not an array; a value that cannot be read as an int
        // throws.
        systemConfigResponse.requestBookingWaitTime = result.getAsInt();
      }
    }

    return systemConfigResponse;
  }
}
