/*
 * Exposes its protected list of Country entries through getCountry rather than getData.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.Country;

import java.util.ArrayList;

public class Countries extends Response {

	protected ArrayList<Country> data;

	public ArrayList<Country> getCountry() {
		return data;
	}
	
}
