/*
 * Turns a trip-list response into Trips. The root object holds create_datetime, an image base url
 * and the trips under numeric keys. Each trip is read with the shared Gson, and its image names
 * are prefixed with url. Parsing happens once, in the constructor; after any runtime error
 * getTrips returns null.
 */
package com.lanmeren.backend;

import android.support.annotation.Nullable;

import com.lanmeren.backend.model.Trip;
import com.lanmeren.backend.model.Trips;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

public class TripParser {

  private Trips trips;

  /**
   * 因為下面的資料總是 urls + "0.jpg" 這樣的格式...太醜了
   *   ...
   *  "0": {
   *     "id": "20",
   *     "trip_id": "18",
   *     "images": [
   *       "1537169380925.png"
   *     ]
   *   },
   *   "1": {
   *     "id": "14",
   *     "trip_id": "13",
   *     "images": [
   *       "1536037048604.png"
   *     ]
   *   },
   *   ...
   */

  public TripParser(String response) {
    Gson gson = Environment.getGson();

    try {
      JsonParser jsonParser = new JsonParser();
      JsonObject jsonElement = (JsonObject) jsonParser.parse(response);
      String createDatetime = jsonElement.get("create_datetime").getAsString();
      String url = jsonElement.get("url").getAsString();

      ArrayList<Trip> tripArrayList = new ArrayList<>();

      // Entries are visited in the JSON object's order. Only keys that parse as integers are
      // trips, so create_datetime and url are skipped through the NumberFormatException below.
      for (Map.Entry<String, JsonElement> entry : jsonElement.entrySet()) {
        try {
          int key = Integer.valueOf(entry.getKey());
          Trip trip = gson.fromJson(entry.getValue(), Trip.class);

          mergeUrl(url, trip);

          tripArrayList.add(trip);
        } catch (NumberFormatException ignore) {
          // skip non-numeric keys
        }
      }

      // Reached only if every step above succeeded; a failure such as a missing create_datetime or
      // url leaves trips null.
      trips = new Trips(tripArrayList, createDatetime);
    } catch (RuntimeException e) {
    }
  }

  /**
   * Replaces each entry of the list getImages returns with url + name. For example, url "base/"
   * and "1537169380925.png" give "base/1537169380925.png". url is joined as is, so it must end
   * with its own separator.
   */
  private void mergeUrl(String url, Trip trip) {
    ArrayList<String> images = trip.getImages();

    for (int i = 0; i < images.size(); i++) {
      images.set(i, url + images.get(i));
    }
  }

  @Nullable
  public Trips getTrips() {
    return trips;
  }
}
