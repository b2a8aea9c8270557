/*
 * Gson target holding a driver list and a type id, read through two getters.
 */
package com.lanmeren.socket;

import java.util.ArrayList;

public class AvailableDrivers
{
	ArrayList<Driver> mas;
	String tid;

	public String getTypeId()
	{
		return tid;
	}

	public ArrayList<Driver> getDrivers()
	{
		return mas;
	}
}
