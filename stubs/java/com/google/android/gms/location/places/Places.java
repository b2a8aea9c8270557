// Stand-in for Google Play services' com.google.android.gms.location.places.Places (Places API,
// the GeoDataApi of Play services 8). Google's place database is a web service; here GeoDataApi
// answers from a small list of real places in and around Taipei: a prediction for each place
// whose name or address holds every word typed (any case), at most five, as the real API gives.
// The bounds only bias the real API's ranking; all these places lie inside the app's bounds.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Each call is answered at once from the fixed list, with its status taken from the client, and
 * the result is wrapped in a PendingResult that delivers it later on the main thread; the bounds
 * and the filter are ignored.
 */
public final class Places {
    public static final Api GEO_DATA_API = new Api();

    private static final int MAX_PREDICTIONS = 5;

    private static final List<Place> PLACES = Arrays.asList(
            new Place("taipei-101", "Taipei 101",
                    "No. 7, Section 5, Xinyi Road, Xinyi District, Taipei City, Taiwan 110",
                    new LatLng(25.033976, 121.564472)),
            new Place("taipei-city-hall", "Taipei City Hall",
                    "No. 1, Shifu Road, Xinyi District, Taipei City, Taiwan 110",
                    new LatLng(25.037531, 121.563781)),
            new Place("taipei-main-station", "Taipei Main Station",
                    "No. 3, Beiping West Road, Zhongzheng District, Taipei City, Taiwan 100",
                    new LatLng(25.047760, 121.517050)),
            new Place("cks-memorial-hall", "Chiang Kai-shek Memorial Hall",
                    "No. 21, Zhongshan South Road, Zhongzheng District, Taipei City, Taiwan 100",
                    new LatLng(25.034600, 121.521800)),
            new Place("national-taiwan-university", "National Taiwan University",
                    "No. 1, Section 4, Roosevelt Road, Da'an District, Taipei City, Taiwan 106",
                    new LatLng(25.017340, 121.539752)),
            new Place("songshan-airport", "Taipei Songshan Airport",
                    "No. 340-9, Dunhua North Road, Songshan District, Taipei City, Taiwan 105",
                    new LatLng(25.069400, 121.552500)),
            new Place("taipei-arena", "Taipei Arena",
                    "No. 2, Section 4, Nanjing East Road, Songshan District, Taipei City, Taiwan 105",
                    new LatLng(25.051700, 121.549700)),
            new Place("raohe-night-market", "Raohe Street Night Market",
                    "Raohe Street, Songshan District, Taipei City, Taiwan 105",
                    new LatLng(25.050600, 121.577400)),
            new Place("longshan-temple", "Longshan Temple",
                    "No. 211, Guangzhou Street, Wanhua District, Taipei City, Taiwan 108",
                    new LatLng(25.037200, 121.499900)),
            new Place("shilin-night-market", "Shilin Night Market",
                    "No. 101, Jihe Road, Shilin District, Taipei City, Taiwan 111",
                    new LatLng(25.088000, 121.524100)),
            new Place("national-palace-museum", "National Palace Museum",
                    "No. 221, Section 2, Zhishan Road, Shilin District, Taipei City, Taiwan 111",
                    new LatLng(25.102355, 121.548493)),
            new Place("taipei-zoo", "Taipei Zoo",
                    "No. 30, Section 2, Xinguang Road, Wenshan District, Taipei City, Taiwan 116",
                    new LatLng(24.998300, 121.581000)),
            new Place("taoyuan-airport", "Taoyuan International Airport",
                    "No. 9, Hangzhan South Road, Dayuan District, Taoyuan City, Taiwan 337",
                    new LatLng(25.079700, 121.234200)));

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            Status status = status(client);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
            for (Place place : PLACES) {
                String text = (place.getName() + ", " + place.getAddress()).toLowerCase(Locale.ROOT);
                // A blank query splits to one empty word, so it gives no predictions instead of
                // matching every place.
                boolean matches = status.isSuccess() && !words[0].isEmpty();
                for (String word : words) {
                    matches &= text.contains(word);
                }
                // Matches are kept in list order, not ranked. For example, "taipei" matches twelve
                // places, and only the first five, Taipei 101 through National Taiwan University,
                // are returned.
                if (matches && predictions.size() < MAX_PREDICTIONS) {
                    predictions.add(new AutocompletePrediction(place.getId(),
                            place.getName() + ", " + place.getAddress()));
                }
            }
            return new PendingResult<>(new AutocompletePredictionBuffer(status, predictions));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            Status status = status(client);
            List<Place> found = new ArrayList<>();
            for (String placeId : placeIds) {
                for (Place place : PLACES) {
                    if (status.isSuccess() && place.getId().equals(placeId)) found.add(place);
                }
            }
            return new PendingResult<>(new PlaceBuffer(status, found));
        }
    };

    /** Calls through a client that is not connected fail and find nothing. */
    private static Status status(GoogleApiClient client) {
        return new Status(client != null && client.isConnected() ? Status.SUCCESS : Status.API_NOT_CONNECTED);
    }

    private Places() {
    }
}
