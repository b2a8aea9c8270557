/*
 * Wraps a Places GeoData client for autocomplete and place-detail lookups. The client is built in
 * onActivityCreated, connected in onResume and disconnected in onPause. Requests route results
 * through internal callbacks, created in onCreate, that forward them to caller-set listeners and
 * then release the buffers. onDestroy clears every listener, after which the request methods do
 * nothing. A static helper supplies a fixed search box for the single supported country constant.
 */
package com.bralavel;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GooglePlaceFragment extends Fragment {
    public static final int TAIWAN = 0;

    @IntDef({TAIWAN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Country {}
    /**
     * Returns null for any value other than TAIWAN. For TAIWAN the southwest corner is (22, 120)
     * and the northeast corner is (25, 122) in degrees.
     */
    @Nullable
    public static LatLngBounds getLatLngBounds(@Country int country) {
        LatLngBounds result = null;

        if (country == TAIWAN) {
            result = new LatLngBounds(new LatLng(22,120), new LatLng(25,122));
        }

        return result;
    }

    private GoogleApiClient googleApiClient;
    private ResultCallback<AutocompletePredictionBuffer> predictionListener;
    private ResultCallback<PlaceBuffer> detailListener;

    /**
     * Non-null only between onCreate and onDestroy. The request methods test them to decide
     * whether to send anything.
     */
    private ResultCallback<AutocompletePredictionBuffer> internalPredictionListener;
    private ResultCallback<PlaceBuffer> internalDetailListener;

    public GooglePlaceFragment() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        internalPredictionListener = new ResultCallback<AutocompletePredictionBuffer>() {
            @Override
            public void onResult(AutocompletePredictionBuffer autocompletePredictions) {
                if (predictionListener != null) {
                    predictionListener.onResult(autocompletePredictions);
                }
                // Released as soon as the outer listener returns, so that listener must copy
                // whatever it keeps. Without a listener it is released unread.
                autocompletePredictions.release();
            }
        };
        internalDetailListener = new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                if (detailListener != null) {
                    detailListener.onResult(places);
                }
                // Released as soon as the outer listener returns, so that listener must copy
                // whatever it keeps. Without a listener it is released unread.
                places.release();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onActivityCreated having built the client, which the fragment lifecycle runs
        // before onResume.
        googleApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        googleApiClient.disconnect();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        predictionListener = null;
        detailListener = null;
        // Nulling these makes getAutocompletePrediction and getPlaceDetailById silent no-ops after
        // destruction.
        internalPredictionListener = null;
        internalDetailListener = null;
    }

    /**
     * The internal callback reads this field only when a result arrives, so the listener set last
     * receives it. When it is null the result is discarded.
     */
    public void setPredictionListener(ResultCallback<AutocompletePredictionBuffer> predictionListener) {
        this.predictionListener = predictionListener;
    }

    public void getAutocompletePrediction(String query, LatLngBounds bounds) {
        if (internalPredictionListener != null) {
            // Results arrive through the internal callback, which forwards the buffer and then
            // releases it.
            Places.GeoDataApi.getAutocompletePredictions(googleApiClient, query, bounds, null).setResultCallback(internalPredictionListener);
        }
    }

    public void setDetailListener(ResultCallback<PlaceBuffer> detailListener) {
        this.detailListener = detailListener;
    }

    public void getPlaceDetailById(String id) {
        if (internalDetailListener != null) {
            // The place buffer is likewise forwarded to detailListener and released after it
            // returns.
            Places.GeoDataApi.getPlaceById(googleApiClient, id).setResultCallback(internalDetailListener);
        }
    }

}
