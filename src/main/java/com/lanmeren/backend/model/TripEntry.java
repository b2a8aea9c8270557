/*
 * Common read-only view of a trip shared by Trip and TripRemind. It is Parcelable, so either class
 * can be passed between Android components.
 */
package com.lanmeren.backend.model;

import android.os.Parcelable;

import java.util.ArrayList;

public interface TripEntry extends Parcelable{
    int getId();
    String getTitle();
    int getPrice();
    String getContent();
    ArrayList<String> getLocation();
    int getDuration();
}
