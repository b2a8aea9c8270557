/*
 * Holds mutable per-category map state: whether markers are plotted, a map from string keys to
 * Location, a list of channel names, a list of nearest driver emails and a distance string. The
 * getters hand out the live collections and the setters store the caller's reference, so changes
 * made through either side are shared with this object.
 */
package com.lanmeren.modelclass;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;

public class CarType {

	private boolean isMarkerPlotted = false;
	private HashMap<String,Location> marks = new HashMap<String,Location>();
	private ArrayList<String> channels = new ArrayList<String>();
	private ArrayList<String> nearestDriverEmails = new ArrayList<String>();
	
	private String distance="";
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public boolean isMarkerPlotted() {
		return isMarkerPlotted;
	}
	public void setMarkerIsPlotted(boolean isMarkersPlotted) {
		this.isMarkerPlotted = isMarkersPlotted;
	}
	
	public HashMap<String, Location> getMarks() {
		return marks;
	}
	public void setMarks(HashMap<String, Location> marks) {
		this.marks = marks;
	}
	/**
	 * Empties whichever map is held now, so after setMarks this also empties the caller's map.
	 */
	public void clearMarks(){
		this.marks.clear();
	}
	public ArrayList<String> getChannels() {
		return channels;
	}
	public void setChannels(ArrayList<String> channels) {
		this.channels = channels;
	}
	public ArrayList<String> getNearestDriverEmails() {
		return nearestDriverEmails;
	}
	public void setNearestDriverEmails(ArrayList<String> nearestDriverEmails) {
		this.nearestDriverEmails = nearestDriverEmails;
	}
}
