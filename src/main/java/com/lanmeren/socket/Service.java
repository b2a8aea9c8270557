package com.lanmeren.socket;

import java.util.ArrayList;

/**
 * The nearby-services message (a=2), filled by Gson, so the field names are the JSON keys: the
 * service types, and per type id a group of available drivers.
 */
public class Service
{
	ArrayList<com.lanmeren.backend.model.Service> types;
	ArrayList<AvailableDrivers> masArr;

	public ArrayList<com.lanmeren.backend.model.Service> getTypes()
	{
		return types;
	}

	public ArrayList<AvailableDrivers> getMasArr()
	{
		return masArr;
	}
}
