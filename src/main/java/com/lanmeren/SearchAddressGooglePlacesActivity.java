/*
 * Looks up a pickup or drop-off address as the passenger types and returns the picked place. Each
 * edit of the search field goes through afterTextChanged to GooglePlaceFragment, whose prediction
 * callback refills two lists kept index for index: the shown descriptions and their place ids. A
 * tap sends the place id at that position for details, and the detail callback calls returnPlace,
 * which sets the result and finishes. The activity and the fragment share the lists only through
 * these callbacks.
 */
package com.lanmeren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavel.GooglePlaceFragment;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Address search for a pickup or drop-off point. Typed text lists place predictions (Taiwan
 * bounds) through GooglePlaceFragment; picking one returns RESULT_OK with the place as String
 * extras: LATITUDE_SEARCH, LONGITUDE_SEARCH, SearchAddress, ADDRESS_NAME and SearchStreet.
 * The "chooser" extra is the screen's title; "pickupAddress" or "dropoffAddress", the current
 * address, is the search field's hint.
 */
public class SearchAddressGooglePlacesActivity extends Activity implements TextWatcher,
        AdapterView.OnItemClickListener {
    private static final String TAG_PLACES = GooglePlaceFragment.class.getSimpleName();

    /**
     * Looked up by tag, so a recreated activity reuses the fragment its manager restored.
     */
    private GooglePlaceFragment placeFragment;
    private EditText searchText;
    private TextView noMatchView;
    private ArrayAdapter<String> adapter;
    /**
     * Same order and length as placeIds: position n of the list is the place id at n.
     */
    private final ArrayList<String> descriptions = new ArrayList<>();
    private final ArrayList<String> placeIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_address);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.search_title)).setText(intent.getStringExtra("chooser"));
        String currentAddress = intent.getStringExtra("pickupAddress") != null
                ? intent.getStringExtra("pickupAddress") : intent.getStringExtra("dropoffAddress");
        searchText = findViewById(R.id.search_text);
        searchText.setHint(currentAddress);
        searchText.addTextChangedListener(this);
        noMatchView = findViewById(R.id.no_place_found);

        // The adapter wraps descriptions itself, so changing that list and calling
        // notifyDataSetChanged is how the list refreshes.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, descriptions);
        ListView predictionList = findViewById(R.id.prediction_list);
        predictionList.setAdapter(adapter);
        predictionList.setOnItemClickListener(this);

        placeFragment = (GooglePlaceFragment) getFragmentManager().findFragmentByTag(TAG_PLACES);
        // Adding only when none is found keeps a second fragment from being added after
        // recreation.
        if (placeFragment == null) {
            placeFragment = new GooglePlaceFragment();
            getFragmentManager().beginTransaction().add(placeFragment, TAG_PLACES).commit();
        }
        // The buffers are released when these return, so the texts and ids are copied out.
        placeFragment.setPredictionListener(new ResultCallback<AutocompletePredictionBuffer>() {
            @Override
            public void onResult(AutocompletePredictionBuffer predictions) {
                // A reply that comes after the field was cleared lists nothing.
                boolean searching = searchText.getText().toString().trim().length() > 0;
                // Both lists are cleared together on every reply, so an old id can never sit under
                // a new description.
                descriptions.clear();
                placeIds.clear();
                if (searching && predictions.getStatus().isSuccess()) {
                    for (int i = 0; i < predictions.getCount(); i++) {
                        descriptions.add(predictions.get(i).getDescription());
                        placeIds.add(predictions.get(i).getPlaceId());
                    }
                }
                adapter.notifyDataSetChanged();
                // "No match" shows only for a non-empty query whose reply listed nothing, failed
                // replies included.
                showNoMatch(searching && descriptions.isEmpty());
            }
        });
        placeFragment.setDetailListener(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                // A failed lookup or one with no place leaves the screen open, so another row can
                // be picked.
                if (places.getStatus().isSuccess() && places.getCount() > 0) {
                    returnPlace(places.get(0));
                }
            }
        });
    }

    private void showNoMatch(boolean show) {
        noMatchView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void returnPlace(Place place) {
        // Coordinates go out as decimal strings, e.g. latitude 25.033 becomes "25.033".
        LatLng latLng = place.getLatLng();
        String address = place.getAddress().toString();
        Intent data = new Intent();
        data.putExtra("LATITUDE_SEARCH", String.valueOf(latLng.latitude));
        data.putExtra("LONGITUDE_SEARCH", String.valueOf(latLng.longitude));
        data.putExtra("SearchAddress", address);
        data.putExtra("ADDRESS_NAME", place.getName().toString());
        data.putExtra("SearchStreet", getStreet(address));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The street line of an address: the address without its last three parts (district, city,
     * country). "No. 7, Section 5, Xinyi Road, Xinyi District, Taipei City, Taiwan 110" gives
     * "No. 7, Section 5, Xinyi Road".
     */
    private static String getStreet(String address) {
        // split always gives at least one part, so max(1, ...) keeps the first one: "A, B" yields
        // "A", and an address with no ", " comes back whole.
        String[] parts = address.split(", ");
        return TextUtils.join(", ", Arrays.copyOf(parts, Math.max(1, parts.length - 3)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The reply arrives in the detail callback, not here.
        placeFragment.getPlaceDetailById(placeIds.get(position));
    }

    @Override
    public void afterTextChanged(Editable text) {
        String query = text.toString().trim();
        // An empty or blank query clears the list and hides "no match" without asking the
        // fragment.
        if (query.isEmpty()) {
            descriptions.clear();
            placeIds.clear();
            adapter.notifyDataSetChanged();
            showNoMatch(false);
        } else {
            // Each non-blank edit sends a new query, biased to Taiwan's bounds.
            placeFragment.getAutocompletePrediction(query,
                    GooglePlaceFragment.getLatLngBounds(GooglePlaceFragment.TAIWAN));
        }
    }

    /**
     * TextWatcher requires these two; only afterTextChanged acts.
     */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
