package com.lanmeren.backend.model;

import java.util.ArrayList;

/**
 * Wraps a trip list with its creation time string. Both are set only through the constructor, and
 * the list is stored as given, not copied.
 */
public class Trips {
    private ArrayList<Trip> trips;

    private String createTime;

    public ArrayList<Trip> getTrips() { return trips; }

    public String getCreateTime() { return createTime; }

    public Trips(ArrayList<Trip> trips, String createTime) {
        this.trips = trips;
        this.createTime = createTime;
    }

}
