/*
 * Supplies one inventory page's trips from the backend: loadData starts a request with this object
 * as both listeners, and every outcome ends in setData. A null body and a failed request both show
 * an empty list and hide the spinner.
 */
package com.lanmeren.charter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.model.Trip;
import com.lanmeren.backend.model.Trips;

import java.util.ArrayList;

/**
 * 載入旅遊類型的清單內容
 */

public class TravelInventory extends CharterTypeInventory implements Response.Listener<Trips>, Response.ErrorListener {

    @Override
    protected void loadData(String url) {
        Backend.getTrips(url, this, this);
    }

    @Override
    public void onResponse(Trips trips) {
        if (null == trips) {
            setEmpty();
        } else {
            setData(trips.getTrips());
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        setEmpty();
    }

    private void setEmpty() {
        setData(new ArrayList<Trip>());
    }

}
