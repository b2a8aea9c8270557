/*
 * Pairs a trip type title with a filename.
 */
package com.lanmeren.backend.model;

public class TripType {
    public String title;
    public String filename;

}
