/*
 * Exposes the CompanyData entries in the package-private data list through getData.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.CompanyData;

import java.util.ArrayList;

public class CompanyDataResponse extends Response {

	ArrayList<CompanyData> data;

	public ArrayList<CompanyData> getData() {
		return data;
	}

}
