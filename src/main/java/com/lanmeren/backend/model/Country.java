/*
 * Country entry with phone code, sample format, country code and currency.
 */
package com.lanmeren.backend.model;

public class Country {
    public String countryID;
    public String title;
    public String phoneCode;
    public String sampleFormat;
    public String countryCode;
    public String currency;

    /**
     * Returns only the title, so any place that renders the object as text shows its name.
     */
    @Override
    public String toString() { return title; }

}
