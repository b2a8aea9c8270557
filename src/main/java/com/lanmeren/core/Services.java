/*
 * Wraps an ordered list of Service objects with lookups by id or position, driver lists gathered
 * across all services, and JSON conversion through the app's shared Gson. Comparing two
 * collections relies on Service equality, which rests on ids alone.
 */
package com.lanmeren.core;

import android.support.annotation.Nullable;

import com.lanmeren.BaseApp;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Services implements Iterable<Service> {
	private ArrayList<Service> services;

	public Services(ArrayList<Service> services) {
		// A null argument becomes an empty list so the other methods can iterate without checks; a
		// non-null list is kept by reference.
		if (services == null)
		{
			this.services = new ArrayList<>();
		}
		else
		{
			this.services = services;
		}
	}

	@Nullable
	public Service get(String id) {
		for (Service service : services)
		{
			// A linear scan where the first matching id wins; the result is null when no id
			// matches.
			if (service.getId().equals(id))
			{
				return service;
			}
		}
		return null;
	}
	public Service get(int index) {
		return services.get(index);
	}

	public ArrayList<String> getAllDriverChannels() {
		ArrayList<String> channels = new ArrayList<>();

		for (Service service : services)
		{
			channels.addAll(service.getAllDriverChannels());
		}
		return channels;
	}

	public boolean isEmpty() {
		return services.size() == 0;
	}

	public boolean equalsType(Services otherServices) {
		if(this.size() == otherServices.size())
		{
			int sameCount = 0;
			// Example: [A, B] and [B, A] match. With duplicates, [A, B] and [A, A] also match,
			// since each A is found here.
			for(Service service: otherServices)
			{
				if(services.contains(service))
				{
					sameCount++;
				}
			}
			if(sameCount == this.size())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator<Service> iterator() {
		return services.iterator();
	}

	@Override
	public String toString() {
		return BaseApp.getGson().toJson(services);
	}

	@Nullable
	public static Services fromJson(String servicesJson) {
		ArrayList<Service> serviceList = null;
		try
		{
			// Malformed JSON is caught and yields null instead of throwing.
			serviceList = BaseApp.getGson().fromJson(servicesJson, new TypeToken< ArrayList<Service>>(){}.getType());
		}
		catch (JsonSyntaxException e)
		{
		}
		return serviceList == null ? null : new Services(serviceList);
	}

	public boolean hasDriver() {
		// Returns true on the first service with a driver; an empty collection gives false.
		for (Service service : services)
		{
			if(service.hasDriver())
			{
				return true;
			}
		}
		return false;
	}

	public int size() {
		return services.size();
	}

	public List<AvailableDriver> getAllDriver() {
		ArrayList<AvailableDriver> allDriver = new ArrayList<>();
		for (Service service : services)
		{
			// Drivers are concatenated in service order, then driver order.
			allDriver.addAll(service.getAllDrivers());
		}
		return allDriver;
	}
}
