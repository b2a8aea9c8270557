/*
 * Quotes a trip's fare and lets the passenger move either end before accepting it. onCreate reads
 * the addresses, coordinates and type id from the starting intent, shows the addresses and calls
 * quote, which sends them with the current position to the backend and fills the distance and fare
 * fields. Tapping an address opens the address search under a request code; onActivityResult
 * stores the chosen end and quotes again. The fields hold the current ends, so the done button
 * always returns what was last quoted.
 */
package com.lanmeren;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.appointment.AppointmentEditorFragment;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.Params;
import com.lanmeren.backend.response.FareCalculation;
import com.bralavel.common.location.LocationSupportFragment;

/**
 * Quotes the fare of a trip between the pickup and drop-off it is given (Backend.fareCalculator).
 * Either end can be changed here through the address search, which quotes again; OK returns both
 * ends to AppointmentEditorFragment.
 */
public class FareQuoteActivity extends Activity implements View.OnClickListener {

    /**
     * The request code tells onActivityResult which end a search result replaces.
     */
    private static final int REQUEST_PICKUP_LOCATION = 1;
    private static final int REQUEST_DROPOFF_LOCATION = 2;

    private String pickupAddress, dropOffAddress;
    /**
     * Coordinates stay strings as they come from the intent or the search, so they go into Params
     * and the result extras unconverted.
     */
    private String fromLatitude, fromLongitude, toLatitude, toLongitude;
    private String typeId;

    private TextView pickupText, dropOffText, distanceText, fareText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fare_quote);

        // A missing extra leaves its field null, and that null is sent to the backend as it is.
        Intent intent = getIntent();
        pickupAddress = intent.getStringExtra("PICKUP_ADDRESS");
        dropOffAddress = intent.getStringExtra("DROPOFF_ADDRESS");
        fromLatitude = intent.getStringExtra("FromLatitude");
        fromLongitude = intent.getStringExtra("FromLongitude");
        toLatitude = intent.getStringExtra("ToLatitude");
        toLongitude = intent.getStringExtra("ToLongitude");
        typeId = intent.getStringExtra("TypeId");

        pickupText = findViewById(R.id.fare_pickup_address);
        dropOffText = findViewById(R.id.fare_dropoff_address);
        distanceText = findViewById(R.id.fare_distance);
        fareText = findViewById(R.id.fare_amount);
        progressBar = findViewById(R.id.fare_progress);
        pickupText.setOnClickListener(this);
        dropOffText.setOnClickListener(this);
        findViewById(R.id.fare_done).setOnClickListener(this);

        pickupText.setText(pickupAddress);
        dropOffText.setText(dropOffAddress);
        quote();
    }

    /**
     * The current position is the device's last known one, or the pickup when there is none.
     */
    private void quote() {
        // Clearing the old figures first keeps a stale fare from showing beside new ends while the
        // request is out.
        distanceText.setText("");
        fareText.setText("");
        progressBar.setVisibility(View.VISIBLE);

        Location current = LocationSupportFragment.getLastBestLocation(this);
        // A provider named "none" is taken as no known fix.
        boolean known = !"none".equals(current.getProvider());
        Params params = new Params();
        params.add("ent_type_id", typeId);
        // With no fix, the pickup stands in for the current position, so ent_curr_lat equals
        // ent_from_lat.
        params.add("ent_curr_lat", known ? String.valueOf(current.getLatitude()) : fromLatitude);
        params.add("ent_curr_long", known ? String.valueOf(current.getLongitude()) : fromLongitude);
        params.add("ent_from_lat", fromLatitude);
        params.add("ent_from_long", fromLongitude);
        params.add("ent_to_lat", toLatitude);
        params.add("ent_to_long", toLongitude);

        Backend.fareCalculator(params, new Response.Listener<FareCalculation>() {
            @Override
            public void onResponse(FareCalculation response) {
                // The progress bar is hidden on every outcome, success or error.
                progressBar.setVisibility(View.INVISIBLE);
                if (response != null && response.success()) {
                    distanceText.setText(response.getDis() + " " + getString(R.string.km));
                    fareText.setText(response.getFare() + " " + getString(R.string.ntd));
                } else {
                    // A null reply shows the generic server error; an unsuccessful one shows the
                    // server's own message in the fare field, and the distance stays empty.
                    fareText.setText(response == null ? getString(R.string.server_error) : response.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                // A network failure also leaves the distance empty and puts the alert in the fare
                // field.
                fareText.setText(R.string.network_alert_message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fare_pickup_address) {
            // The chooser text becomes the search screen's title and the current address its hint.
            Intent intent = new Intent(this, SearchAddressGooglePlacesActivity.class);
            intent.putExtra("chooser", getString(R.string.pickup_location));
            intent.putExtra("pickupAddress", pickupAddress);
            startActivityForResult(intent, REQUEST_PICKUP_LOCATION);
        } else if (id == R.id.fare_dropoff_address) {
            Intent intent = new Intent(this, SearchAddressGooglePlacesActivity.class);
            intent.putExtra("chooser", getString(R.string.drop_location));
            intent.putExtra("dropoffAddress", dropOffAddress);
            startActivityForResult(intent, REQUEST_DROPOFF_LOCATION);
        } else if (id == R.id.fare_done) {
            // The result carries both ends as they now stand, including any changed on this
            // screen, under AppointmentEditorFragment's keys.
            Intent result = new Intent();
            result.putExtra(AppointmentEditorFragment.EXTRA_FROM_LATITUDE, fromLatitude);
            result.putExtra(AppointmentEditorFragment.EXTRA_FROM_LONGITUDE, fromLongitude);
            result.putExtra(AppointmentEditorFragment.EXTRA_TO_LATITUDE, toLatitude);
            result.putExtra(AppointmentEditorFragment.EXTRA_TO_LONGITUDE, toLongitude);
            result.putExtra(AppointmentEditorFragment.EXTRA_FROM_SEARCH_ADDRESS, pickupAddress);
            result.putExtra(AppointmentEditorFragment.EXTRA_TO_SEARCH_ADDRESS, dropOffAddress);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * A place name, when the search gives one, goes before the address, as on the booking panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or one without an address leaves both ends and the shown quote
        // unchanged.
        if (resultCode != RESULT_OK || data == null
                || data.getStringExtra(AppointmentEditorFragment.EXTRA_SEARCH_ADDRESS) == null) {
            return;
        }
        String address = data.getStringExtra(AppointmentEditorFragment.EXTRA_SEARCH_ADDRESS);
        String name = data.getStringExtra(AppointmentEditorFragment.EXTRA_ADDRESS_NAME);
        // For example, name "Taipei 101" and address "No. 7, Xinyi Road" give "Taipei 101 No. 7,
        // Xinyi Road".
        if (name != null && !name.isEmpty()) {
            address = name + " " + address;
        }
        String latitude = data.getStringExtra(AppointmentEditorFragment.EXTRA_LATITUDE_SEARCH);
        String longitude = data.getStringExtra(AppointmentEditorFragment.EXTRA_LONGITUDE_SEARCH);
        // Address and coordinates of an end are replaced together, so the quote and the result
        // never mix two places.
        if (requestCode == REQUEST_PICKUP_LOCATION) {
            pickupAddress = address;
            fromLatitude = latitude;
            fromLongitude = longitude;
            pickupText.setText(address);
        } else if (requestCode == REQUEST_DROPOFF_LOCATION) {
            dropOffAddress = address;
            toLatitude = latitude;
            toLongitude = longitude;
            dropOffText.setText(address);
        } else {
            // An unknown request code returns before quote, so no request is sent.
            return;
        }
        // Quotes again with the new end.
        quote();
    }
}
