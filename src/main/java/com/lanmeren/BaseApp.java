/*
 * Sets up networking, the backend environment, the session and image loading when the process
 * starts, and keeps shared objects in static fields. Static getters build the passenger, Gson,
 * Directions context and card manager on first use and reuse them after that. The card manager
 * depends on the passenger, and clearCardManager makes it rebuild. checkNewVersion compares the
 * backend's passenger version with this build's version code.
 */
package com.lanmeren;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.Environment;
import com.lanmeren.backend.response.SystemConfigResponse;
import com.lanmeren.core.Passenger;
import com.lanmeren.utilities.CardManager;
import com.lanmeren.utilities.SessionManager;
import com.lanmeren.utilities.VariableConstants;
import com.google.gson.Gson;
import com.google.maps.GeoApiContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bralavel.BaseApplication;
import com.bralavel.common.model.CreditCard;
import com.squareup.leakcanary.LeakCanary;

import java.lang.reflect.Method;

public class BaseApp extends BaseApplication {

	private static SessionManager sessionManager;
	private static GeoApiContext geoApiContext;
	private static Gson gson;
	private static CardManager cardManager;
	private static Passenger passenger;
	
	public static Passenger getPassenger(){
		// Loads the saved passenger once; when nothing is stored, an empty Passenger is kept so
		// callers never get null.
		if(passenger == null){
			passenger = Passenger.load();
			if(passenger == null)
				passenger = new Passenger();
		}

		return passenger;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        LeakCanary.install(this);
		// The request queue and environment are configured first so Backend requests made
		// afterwards have a queue, base URL and context.
		Backend.setRequestQueue(Volley.newRequestQueue(this));
		Environment.setBaseUrl(getString(R.string.base_url));
		Environment.setContext(this);
		if (getResources().getBoolean(R.bool.debug_backend)) {
			Environment.setDebuggable("Roly");
		}
		
		// Only set here, so getSessionManager returns null until onCreate has run.
		sessionManager = new SessionManager(this);
		
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
	
	public static SessionManager getSessionManager() {
		return sessionManager;
	}
	
	public static GeoApiContext getGeoApiContext() {
		if (geoApiContext == null) {
			// The settings directions_api_key and directions_base_url name the Directions server.
			// google-maps-services 0.1.9 keeps its base-URL setter package-private.
			geoApiContext = new GeoApiContext().setApiKey(getInstance().getString(R.string.directions_api_key));
			// Any reflection failure is only printed; the context is still cached and returned
			// with the API key already set.
			try {
				Method setBaseUrl = GeoApiContext.class.getDeclaredMethod("setBaseUrlForTesting", String.class);
				setBaseUrl.setAccessible(true);
				setBaseUrl.invoke(geoApiContext, getInstance().getString(R.string.directions_base_url));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return geoApiContext;
	}
	
	public static Gson getGson() {
		if (gson == null)
			gson = new Gson();
		
		return gson;
	}
	
	public static CardManager getCardManager() {
		if (cardManager == null) {
			// Cards stored under the backend token are copied into a manager keyed by email, which
			// then becomes the cached one; after clearCardManager this copy runs again for the
			// current passenger.
			CardManager oldCardManager = new CardManager(getInstance(), getPassenger().getBackendToken());
			CardManager newCardManager = new CardManager(getInstance(), getPassenger().getEmail());

			// Make sure new card manager have saved cards from old card manager
			if (oldCardManager.getCards().size() > 0)
				for (CreditCard card : oldCardManager.getCards())
					newCardManager.addCard(card);

			cardManager = newCardManager;
		}

		return cardManager;
	}

	/**
	 * Called at logout: the next passenger to sign in gets a card manager keyed by their email.
	 */
	public static void clearCardManager() {
		cardManager = null;
	}

	public static void checkNewVersion(final OnAppNeedUpdateListener listener) {
		Backend.getSystemConfig(new Response.Listener<SystemConfigResponse>() {
			@Override
			public void onResponse(SystemConfigResponse response) {
				// True only when the server's passenger version is strictly higher, e.g. 24
				// against 23 gives true while 23 against 23 gives false.
				listener.onAppNeedUpdateResult(Integer.parseInt(response.version.passenger) > BaseApplication.getVersionCode());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	public interface OnAppNeedUpdateListener {
		void onAppNeedUpdateResult(boolean needUpdate);
	}
}
