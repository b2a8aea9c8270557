/*
 * Holds a login flag, a device id and a list of favourite trip ids in one private preferences
 * file. A single Editor made in the constructor is shared by every write, and each write commits
 * it at once.
 */
package com.lanmeren.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SessionManager
{

	SharedPreferences		pref;
	SharedPreferences.Editor editor;
	Context					_context;
	/**
	 * Zero is the value of Context.MODE_PRIVATE.
	 */
	int						PRIVATE_MODE	= 0;

	public static final String	PREF_NAME	= "carbar_AndroidHivePref";
	public static final String	IS_LOGIN	= "carbar_IsLoggedIn";
	public static final String	DEVICE_ID	= "carbar_dev_id";

    public String getDeviceId() {
        return pref.getString(DEVICE_ID, null);
    }

	public SessionManager(Context context)
	{
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
		editor.commit();
		// Must be set here, since all the favourite-trip methods depend on it.
		gson = new Gson();
	}

	public void setIsLogin(boolean login)
	{
		editor.putBoolean(IS_LOGIN, login);
		editor.commit();
	}

    public void clearSession()
    {
        editor.clear();
        editor.commit();
    }

    public void addFavoritesTrip(int tripId)
    {
        ArrayList<Integer> trips = getFavoritesTrips();
        // Keeps the list free of duplicates; adding an id that is already present still rewrites
        // the same list.
        if (!trips.contains(tripId)) {
            trips.add(tripId);
        }
        editor.putString("FavoritesTrip", gson.toJson(trips));
        editor.commit();
    }

    public void removeFavoritesTrip(int tripId)
    {
        ArrayList<Integer> trips = getFavoritesTrips();
        if (trips.size() == 0) {
            return;
        }
        // The cast picks remove(Object), so tripId 3 removes the value 3 rather than the element
        // at index 3.
        trips.remove((Integer)tripId);
        editor.putString("FavoritesTrip", gson.toJson(trips));
        editor.commit();
    }

    private Gson gson;
    @NonNull
    public ArrayList<Integer> getFavoritesTrips()
    {
        String favoritesTrip = pref.getString("FavoritesTrip", null);
        // Returns a new empty list when the key is missing or the stored JSON parses to null, so
        // callers never get null.
        if (favoritesTrip != null)
        {
            ArrayList<Integer> trips = gson.fromJson(favoritesTrip, new TypeToken<ArrayList<Integer>>(){}.getType());
            if (trips != null) {
                return trips;
            }
        }
        return new ArrayList<>();
    }
}
