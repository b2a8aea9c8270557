/*
 * Keeps a Google map in step with a ride-request screen: it tracks the pickup point at the map's
 * screen center, draws driver markers that follow live location messages, and draws one route line
 * between two points. Dragging the map recomputes the center. Each new center goes to the
 * registered listener and is then turned into an address on a background task. Drivers pass
 * through two stages: setTrackingDrivers subscribes to their socket channels, and setVisibleDriver
 * gives them markers. A location message moves a driver only when it arrives on a subscribed
 * channel and the driver has a marker. clear() undoes both stages and wipes the map.
 */
package com.lanmeren.core;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.Property;

import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.socket.DriverLocation;
import com.lanmeren.socket.DriverMovingListener;
import com.lanmeren.socket.SocketServer;
import com.lanmeren.utilities.Utility;
import com.lanmeren.utils.Bearing;
import com.google.LatLngInterpolator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.PendingResult;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;
import com.bralavel.BaseApplication;
import com.bralavel.common.map.TouchableSupportMapFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages a GoogleMap object: pickup location, available driver markers and direction lines.
 */
public class GoogleMapPresenter implements ServiceMap,
		DriverMovingListener.OnDriverMovingListener,
		TouchableSupportMapFragment.MapWrapperLayout.OnDragListener {
	private static final String TAG = GoogleMapPresenter.class.getSimpleName();
	/**
	 * Zoom for zoomInPickupLocation and moveToPickupLocation; the other camera helpers use 15.
	 */
	private static final float PICKUP_ZOOM=13.2f;
	final private GoogleMap googleMap;
	/**
	 * Last center already reported. Both points start at (0,0), and updateMapCenterLatLng never
	 * reports (0,0), so the first real center always triggers a report.
	 */
	private LatLng lastPickupLatLng = new LatLng(0, 0);
	private LatLng pickupLatLng = new LatLng(0, 0);
	private final SocketServer socketServer;
	private final DriverMovingListener driverMovingListener;
	/**
	 * Drivers whose socket channels are subscribed; setTrackingDrivers keeps this list in step
	 * with the list passed in.
	 */
	private final List<AvailableDriver> availableDrivers;
	/**
	 * Drivers shown on the map, each with its marker; getDriverByChannel searches only these keys,
	 * so only drivers here react to location messages.
	 */
	private final Map<AvailableDriver, Marker> visibleDrivers;
	private OnPickupLocationChangeListener pickupLocationChangeListener;
	/**
	 * Geocoding task started last, kept so the next pickup change can cancel it.
	 */
	private AsyncTask<Context, Void, Address> addressTask;
	private DirectionLine directionLine;
	/**
	 * Driver the camera follows; set only by setCameraTrackingDriver and reset to null by clear().
	 */
	private AvailableDriver cameraTrackingDriver;

	public GoogleMapPresenter(TouchableSupportMapFragment fragment,
							  SocketServer socketServer) {
		this.googleMap = fragment.getMap();
		this.socketServer = socketServer;
		googleMap.getUiSettings().setRotateGesturesEnabled(false);
		// One listener wraps this presenter and is passed to every subscribe and unsubscribe call,
		// so channel messages come back to onDriverMoving.
		driverMovingListener = new DriverMovingListener(this);
		availableDrivers = new ArrayList<>();
		visibleDrivers = new HashMap<>();

		// Each drag of the map reaches onDrag, which recomputes the pickup center.
		fragment.setOnDragListener(this);
	}

	@Override
	public void onDrag() {
		updateMapCenterLatLng();
	}

	@Override
	public void registerPickupLocationChangeListener(
			OnPickupLocationChangeListener onPickupLocationChangeListener) {
		this.pickupLocationChangeListener = onPickupLocationChangeListener;
	}

	@Override
	public void unregisterPickupLocationChangeListener() {
		pickupLocationChangeListener = null;
	}

	@Override
	public void animateZoomCamera(LatLng latLng) {
		// Fixed zoom of 15; onDriverMoving uses this to follow the tracked driver.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
	}

	@Override
	public void animateZoomCamera(LatLng latLng, float zoomLevel) {
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
	}

	public void animateCamera(LatLng latLng) {
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
	}

	/**
	 * create simple direction line to map between two point.
	 */
	@Override
	public void setDirectionLine(LatLng from, @DrawableRes int fromIconRes, LatLng to, @DrawableRes int toIconRes) {
		if (this.directionLine == null) {
			this.directionLine = new DirectionLine();
		} else {
			// A line drawn before is taken off the map first, so only the latest one shows.
			this.directionLine.clear();
		}

		// A resource id of 0 or less leaves that end without a marker, so a caller can draw the
		// route alone.
		if (fromIconRes > 0)
			this.directionLine.from = googleMap.addMarker(new MarkerOptions().position(from).icon(BitmapDescriptorFactory.fromResource(fromIconRes)));

		if (toIconRes > 0)
			this.directionLine.to = googleMap.addMarker(new MarkerOptions().position(to).icon(BitmapDescriptorFactory.fromResource(toIconRes)));

		PendingResult.Callback<DirectionsRoute[]> directionsApiCallback = new PendingResult.Callback<DirectionsRoute[]>() {

			@Override
			public void onResult(DirectionsRoute[] result) {
				PolylineOptions polyLineOptions = new PolylineOptions();
				polyLineOptions.width(5);
				polyLineOptions.color(Color.RED);
				// Every step of every leg of every route goes into one PolylineOptions, so the
				// result draws as a single connected line.
				for (DirectionsRoute route : result) {
					for (DirectionsLeg leg : route.legs) {
						for (DirectionsStep step : leg.steps) {
							ArrayList<LatLng> path = new ArrayList<>();
							// decodePath turns the step's encoded polyline into the client
							// library's points, which are copied into Android map LatLng objects.
							for (com.google.maps.model.LatLng latLng : step.polyline.decodePath()) {
								path.add(new LatLng(latLng.lat, latLng.lng));
							}
							if (path.size() > 0)
								polyLineOptions.addAll(path);

						}
					}
				}
				// The route line is added only after the Directions result arrives. onFailure only
				// logs, so no line appears. The result comes on the HTTP client's thread, and the map
				// may be changed only on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The polyline is stored on the DirectionLine that is current when this
						// runs, so the next clear() can remove it.
						GoogleMapPresenter.this.directionLine.polyline = GoogleMapPresenter.this.googleMap.addPolyline(polyLineOptions);
					}
				});
			}

			@Override
			public void onFailure(Throwable e) {
				Utility.printLog(e.getMessage());
			}
		};

		DirectionsApiRequest request = DirectionsApi.newRequest(BaseApp.getGeoApiContext());
		// setCallback sends the request asynchronously, with each end written as "lat,lng" (for
		// example "1.5,103.8"), and hands the routes to directionsApiCallback.
		request.origin(from.latitude + "," + from.longitude).destination(to.latitude + "," + to.longitude).setCallback(directionsApiCallback);
	}

	@Override
	public void setTypeHybrid() {
		if (googleMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID)
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	}

	@Override
	public void setTypeNormal() {
		if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL)
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	@Override
	public LatLng getCenterLocation() {
		Projection projection = googleMap.getProjection();
		VisibleRegion region = projection.getVisibleRegion();
		Point topRightPoint = projection.toScreenLocation(region.farRight);
		Point bottomLeftPoint = projection.toScreenLocation(region.nearLeft);

		//calculate the center of the Map locations(in X,Y)
		int centerX = topRightPoint.x / 2;
		int centerY = bottomLeftPoint.y / 2;
		// create a point that representative center  of the Map screen
		Point centerPoint = new Point(centerX, centerY);
		// The center pixel is turned back into a latitude and longitude, which becomes the pickup
		// point when the map is dragged.
		return projection.fromScreenLocation(centerPoint);
	}

	@Override
	public void clear() {
		// googleMap.clear() removes every marker and polyline, so the driver maps are emptied to
		// match, and the drivers' channels are left.
		for (AvailableDriver availableDriver : availableDrivers) {
			socketServer.unsubscribeChannel(availableDriver.getChannel(), driverMovingListener);
		}
		availableDrivers.clear();
		visibleDrivers.clear();
		this.cameraTrackingDriver = null;
		googleMap.clear();
	}

	/**
	 * Reports the center only when it has moved and is not exactly (0,0). A drag that ends at the
	 * last reported point sends nothing.
	 */
	private void updateMapCenterLatLng() {
		LatLng centerLatLng = getCenterLocation();
		if (!centerLatLng.equals(lastPickupLatLng)
				&& (centerLatLng.latitude != 0 || centerLatLng.longitude != 0)
				) {
			pickupLatLng = centerLatLng;
			lastPickupLatLng = centerLatLng;
			notifyPickupLocationChange(pickupLatLng);
		}
	}

	/**
	 * The listener hears the change first, and then the address lookup starts. The task keeps the
	 * listener it was built with, so unregistering later does not stop a running task from
	 * reporting.
	 */
	private void notifyPickupLocationChange(LatLng pickupLatLng) {
		if (pickupLocationChangeListener != null)
			pickupLocationChangeListener.onPickupLocationChange(pickupLatLng);

		// Only the latest geocoding task reports. A change made while one is running cancels it
		// and starts a new task.
		if (addressTask != null) {
			// cancel(false) does not interrupt the lookup, but AsyncTask skips onPostExecute for a
			// cancelled task, so its address is dropped.
			addressTask.cancel(false);
		}
		// The application instance serves as the Geocoder's Context. With no listener registered,
		// the lookup still runs but no one receives the address.
		addressTask = new GeoToAddressTask(pickupLocationChangeListener)
				.execute(BaseApplication.getInstance());
	}

	@Override
	public void zoomInPickupLocation() {
		// Animates to the pickup point; moveToPickupLocation jumps to the same view without
		// animation.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pickupLatLng, PICKUP_ZOOM));
	}

	@Override
	public void moveToPickupLocation() {
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickupLatLng, PICKUP_ZOOM));
	}


	@Override
	public void setPickupLocation(LatLng pickupLatLng) {
		// Both fields are set, so a later drag to this same center is not reported again. This
		// call always reports, even when the point has not changed.
		this.pickupLatLng = pickupLatLng;
		this.lastPickupLatLng = pickupLatLng;
		notifyPickupLocationChange(this.pickupLatLng);
	}

	@Override
	public void zoomOutPickupLocation() {
		animateZoomCamera(pickupLatLng, 15);
	}

	/**
	 * update current tracking available driver, and subscribe to those drivers.
	 */
	@Override
	public void setTrackingDrivers(List<AvailableDriver> newDrivers) {
		// List.equals compares the drivers in order. The same drivers in a new order take the diff
		// path below, which then adds and removes nothing.
		if (availableDrivers.equals(newDrivers)) return;
		// When nothing is tracked yet, every new driver is added and subscribed directly.
		// Otherwise new drivers are added before missing ones are dropped: tracked [A,B] with new
		// [B,C] subscribes C, then unsubscribes A, leaving [B,C].
		if (availableDrivers.size() == 0) {
			availableDrivers.addAll(newDrivers);
			for (AvailableDriver availableDriver : availableDrivers) {
				socketServer.subscribe(availableDriver.getChannel(), driverMovingListener);
			}
		} else {
			addNewAvailableDriver(newDrivers);
			removeUnavailableDriver(newDrivers);
		}
	}

	@Override
	public void setVisibleDriver(List<AvailableDriver> newDrivers) {
		// Markers for drivers no longer listed are removed before new ones are added; drivers kept
		// in both lists keep their markers where they are.
		removeInvisibleDriver(newDrivers);
		updateVisibleDriver(newDrivers);
	}

	/**
	 * select a driver who used as camera position tracking target.
	 */
	@Override
	public void setCameraTrackingDriver(AvailableDriver trackingDriver) {
		// Calling again with the same driver does nothing. A different driver, or null, first
		// wipes the map and all subscriptions.
		if (this.cameraTrackingDriver == null || !this.cameraTrackingDriver.equals(trackingDriver)) {
			this.clear();
			if (trackingDriver != null) {
				// create a list that contain one available driver that be used for tracking mode.
				List<AvailableDriver> availableDrivers = new ArrayList<>();
				availableDrivers.add(trackingDriver);
				// The one-driver list both subscribes the driver's channel and gives it a marker,
				// so its location messages move the marker and the camera.
				setTrackingDrivers(availableDrivers);
				setVisibleDriver(availableDrivers);
				this.cameraTrackingDriver = trackingDriver;
			}
		}
	}

	@Override
	public void onDriverMoving(final DriverLocation driverLocation) {
		if (driverLocation != null) {
			// Looked up among visible drivers only, so a message for a driver with no marker is
			// ignored.
			final AvailableDriver availableDriver = getDriverByChannel(driverLocation.getChannel());
			if (availableDriver != null) {
				double lat = getDouble(driverLocation.getLat());
				double lng = getDouble(driverLocation.getLng());
				LatLng latLng = new LatLng(lat, lng);
				// Unchanged coordinates skip the animation. The bearing is measured from the
				// stored position to the new one.
				if (availableDriver.getLat() != lat || availableDriver.getLng() != lng) {
					float bearing = Bearing.getBearing(
							availableDriver.getLat(),
							availableDriver.getLng(),
							lat,
							lng);
					// Never null here, because the driver came from visibleDrivers' keys.
					Marker marker = visibleDrivers.get(availableDriver);
					marker.setAnchor(0.5f, 0.5f);
					startMoveAnim(marker, latLng, bearing, new LatLngInterpolator.Spherical());
					// Stored after the animation starts, so the next message's bearing is measured
					// from this point.
					availableDriver.lat = lat;
					availableDriver.lng = lng;
				}
				// On each message, the camera follows the tracked driver at zoom 15, even when the
				// position did not change.
				if (cameraTrackingDriver != null && availableDriver.equals(cameraTrackingDriver)) {
					animateZoomCamera(latLng);
				}
			}
		}
	}

	private void addNewAvailableDriver(List<AvailableDriver> newDrivers) {
		for (AvailableDriver availableDriver : newDrivers) {
			// Drivers already tracked are skipped, so their channels are not subscribed twice.
			if (!availableDrivers.contains(availableDriver)) {
				availableDrivers.add(availableDriver);
				socketServer.subscribe(availableDriver.getChannel(), driverMovingListener);
			}
		}
	}

	/**
	 * Remove unavailable drivers from current list of available drivers.
	 * Then unsubscribe channel of those drivers.
	 */
	private void removeUnavailableDriver(List<AvailableDriver> newDrivers) {
		// Removal goes through the iterator, so the list can shrink while it is walked.
		Iterator<AvailableDriver> iterator = availableDrivers.iterator();
		while (iterator.hasNext()) {
			AvailableDriver currentDriver = iterator.next();
			if (!newDrivers.contains(currentDriver)) {
				socketServer.unsubscribeChannel(currentDriver.getChannel(), driverMovingListener);
				iterator.remove();
			}
		}
	}

	private void updateVisibleDriver(List<AvailableDriver> newDrivers) {
		for (AvailableDriver availableDriver : newDrivers) {
			// New markers start fully transparent and fade in; drivers that already have a marker
			// keep it untouched.
			if (!visibleDrivers.containsKey(availableDriver)) {
				Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(availableDriver.getLat(), availableDriver.getLng())).icon(BitmapDescriptorFactory.fromResource(R.drawable.home_caricon)).anchor(0.5f, 0.5f).alpha(0));
				startNewDriverAnim(marker);
				visibleDrivers.put(availableDriver, marker);
			}
		}
	}

	private void removeInvisibleDriver(List<AvailableDriver> newDrivers) {
		Iterator<Map.Entry<AvailableDriver, Marker>> iterator = visibleDrivers.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<AvailableDriver, Marker> currentDriverEntry = iterator.next();
			// The marker is removed from the Google map as well as from visibleDrivers.
			if (!newDrivers.contains(currentDriverEntry.getKey())) {
				Marker marker = currentDriverEntry.getValue();
				marker.remove();
				iterator.remove();
			}
		}
	}

	@Nullable
	private AvailableDriver getDriverByChannel(String channel) {
		for (Map.Entry<AvailableDriver, Marker> driverMarkerEntry : visibleDrivers.entrySet()) {
			AvailableDriver availableDriver = driverMarkerEntry.getKey();
			if (availableDriver.getChannel().equals(channel))
				return availableDriver;
		}
		return null;
	}

	/**
	 * Text that is not a number reads as 0: "12.5" gives 12.5, but "abc" gives 0.0.
	 */
	private double getDouble(String numberText) {
		double value = 0;
		try {
			value = Double.parseDouble(numberText);
		} catch (NumberFormatException ignored) {
		}
		return value;
	}

	public void startMoveAnim(final Marker marker, final LatLng toPosition, final float rotation, final LatLngInterpolator latLngInterpolator) {
		// The evaluator hands each animation fraction to the interpolator, so the marker follows
		// the interpolator's path, which is spherical when called from onDriverMoving.
		TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
			@Override
			public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
				return latLngInterpolator.interpolate(fraction, startValue, endValue);
			}
		};

		// Property.of reaches the marker's rotation through its getter and setter. This animator
		// keeps the default duration, while the position animator below takes 1000 ms.
		Property<Marker, Float> rotationProperty = Property.of(Marker.class, Float.class, "rotation");
		ObjectAnimator rotationObjectAnim = ObjectAnimator.ofFloat(marker, rotationProperty, rotation);
		rotationObjectAnim.start();

		Property<Marker, LatLng> propertyPosition = Property.of(Marker.class, LatLng.class, "position");
		ObjectAnimator positionObjectAnim = ObjectAnimator.ofObject(marker, propertyPosition, typeEvaluator, toPosition);

		positionObjectAnim.setDuration(1000);
		positionObjectAnim.start();

	}

	public void startBigMoveAnim(final Marker marker, final LatLng toPosition, final float rotation) {
		final int duration = 1000;
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(marker, "alpha", 1, 0);
		fadeOut.setDuration(duration);
		fadeOut.start();

		marker.setPosition(toPosition);
		marker.setRotation(rotation);

		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(marker, "alpha", 0, 1);
		fadeIn.setDuration(duration);
		fadeIn.start();

	}

	public void startNewDriverAnim(final Marker marker) {
		// No duration is set, so the fade uses the animator's default length.
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(marker, "alpha", 0, 1);
		fadeIn.start();
	}

	/**
	 * Turns the last reported pickup point into one address off the main thread and passes it to
	 * the listener captured at creation.
	 */
	class GeoToAddressTask extends AsyncTask<Context, Void, Address> {
		private OnPickupLocationChangeListener onPickupLocationChangeListener;

		public GeoToAddressTask(OnPickupLocationChangeListener onPickupLocationChangeListener) {
			this.onPickupLocationChangeListener = onPickupLocationChangeListener;
		}

		@Override
		protected Address doInBackground(Context... contexts) {
			List<Address> list = null;
			try {
				Geocoder geocoder = new Geocoder(contexts[0]);
				// Reads lastPickupLatLng at the moment the background step runs and asks for at
				// most one result.
				list = geocoder.getFromLocation(lastPickupLatLng.latitude, lastPickupLatLng.longitude, 1);
				if (list != null && list.size() > 0) {
					return list.get(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Address response) {
			super.onPostExecute(response);

			// Nothing is reported when the lookup failed, found no address, or was given no
			// listener.
			if (response != null && onPickupLocationChangeListener != null) {
				onPickupLocationChangeListener.onPickupLocationAddressFound(response);
			}
		}
	}

	/**
	 * Holds what one route put on the map, so setDirectionLine can remove it before drawing the
	 * next route; any of the three parts may be null.
	 */
	class DirectionLine {
		Marker from;
		Marker to;
		Polyline polyline;

		public void clear() {
			if (from != null)
				from.remove();
			if (to != null)
				to.remove();
			if (polyline != null)
				polyline.remove();

		}
	}
}
