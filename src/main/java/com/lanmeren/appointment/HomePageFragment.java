/*
 * Runs the passenger home screen: a map with a draggable pickup point, a bar of nearby service
 * types, and the booking and tracking flow that follows. onCreate builds the socket server, the
 * nearby-service listener and a timer that republishes the pickup point. onResume then asks the
 * backend about an ongoing appointment or opens the pickup screen. Pickup changes from the map are
 * published and geocoded, and nearby-service replies refresh the service and pickup bars. A tap on
 * the pickup bar opens the appointment editor, and socket status messages later drive tracking,
 * cancellation and the invoice. The static appointment field is shared by the backend check, the
 * status listener and the invoice screen.
 */
package com.lanmeren.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.BaseApp;
import com.lanmeren.BaseFragment;
import com.lanmeren.InvoiceActivity;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.SearchAddressGooglePlacesActivity;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.response.AppointmentDetails;
import com.lanmeren.common.Remind;
import com.lanmeren.core.Appointment;
import com.lanmeren.core.AvailableDriver;
import com.lanmeren.core.CurrentAppointment;
import com.lanmeren.core.Driver;
import com.lanmeren.core.GoogleMapPresenter;
import com.lanmeren.core.OnNearbyServiceListener;
import com.lanmeren.core.Passenger;
import com.lanmeren.core.Service;
import com.lanmeren.core.ServiceMap;
import com.lanmeren.core.Services;
import com.lanmeren.dialog.AlertDialogFragment;
import com.lanmeren.dialog.AlertDialogSupportFragment;
import com.lanmeren.socket.AppointmentStatusListener;
import com.lanmeren.socket.DriverLocation;
import com.lanmeren.socket.NearbyAvailableServiceListener;
import com.lanmeren.socket.SocketServer;
import com.lanmeren.utilities.Utility;
import com.lanmeren.utilities.UtilityDialog;
import com.lanmeren.utils.TimerSender;
import com.lanmeren.view.PickUpAddressView;
import com.lanmeren.view.PickUpBar;
import com.lanmeren.view.ServiceView;
import com.google.android.gms.maps.model.LatLng;
import com.bralavel.common.location.LocationListener;
import com.bralavel.common.location.LocationSupportFragment;
import com.bralavel.common.map.TouchableSupportMapFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Listens to its own views, the device location, pickup moves on the map and nearby-service
 * replies, so most work happens in these callbacks rather than in straight calls.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, LocationListener, ServiceMap.OnPickupLocationChangeListener,
        OnNearbyServiceListener {
    /**
     * Request codes compared in onActivityResult; only the pickup search code is sent from here,
     * by openPickupLocationActivity.
     */
    public static final int REQUEST_APPOINTMENT_EDITOR_SCREEN_CLOSE = 6;
    public static final int REQUEST_SERVICE_DETAIL = 2;
    public static final int REQUEST_SEARCH_PICKUP_LOCATION = 18;
    private final String TAG = HomePageFragment.class.getSimpleName();
    /**
     * onBackPressed looks child screens up by these names, so they have to match how those
     * fragments are found.
     */
    public static final String FRAGMENT_TAG_SERVICE_DETAIL = ServiceDetailFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG_APPOINTMENT_EDITOR = AppointmentEditorFragment.class.getSimpleName();
    public Activity activity;
    public static int cardChecked = -1;
    private Services services;
    private Service selectedService;
    private View view;

    private ServiceMap serviceMap;
    private ServiceView serviceBar;
    private PickUpBar pickupBar;
    private PickUpAddressView pickupAddressView;

    private Handler handler;
    private LatLng pickupLatLng, myLatLng;
    private String pickupAddress, locationName, pickupAddressForShow;
    private Passenger passenger;
    /**
     * Static, so it is shared by every instance; it is set in checkAppointmentStatus and read by
     * the status listener, openAppointment and openInvoiceActivity, which all dereference it.
     */
    public static Appointment appointment;

    /**
     * True from onCreateView or onResume until onPause or onDestroy; other code reads it through
     * visibleStatus.
     */
    private static boolean visibility = false;

    private SocketServer socketServer;
    private NearbyAvailableServiceListener nearbyAvailableServiceListener;

    /**
     * Wraps the periodic pickup publish built in onCreate; openPickupScreen and service changes
     * start it, onPause pauses it.
     */
    private TimerSender timerSender;
    private SoftReference<Activity> _refActivity;

    private AppointmentFragment appointmentFragment;
    /**
     * Handed to the appointment editor as the "laterBookingDate" argument; onRequestLater sets it
     * back to null.
     */
    private String laterBookingDate = null;
    private PhoneCallListener phoneCallListener;

    public static boolean visibleStatus() {
        return visibility;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is kept in a field because onCreate, onDestroy and the invoice path
        // use it for system services and intents.
        this.activity = getActivity();
        _refActivity = new SoftReference<Activity>(this.activity);
        this.activity = _refActivity.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The passenger is dereferenced throughout, for channels, tokens and appointment state, so
        // BaseApp must already hold one here.
        passenger = BaseApp.getPassenger();
        phoneCallListener = new PhoneCallListener();
        // Call state changes reach PhoneCallListener, which only logs them; onDestroy stops the
        // listening with LISTEN_NONE.
        TelephonyManager telephonyManager = ((TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE));
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        // One socket connection on the passenger's server and own channels; onResume resumes it,
        // onPause pauses it and onDestroy shuts it down.
        socketServer = new SocketServer(passenger.getServerChannel(),
                passenger.getMyChannel(), getString(R.string.pubnub_publish_key),
                getString(R.string.pubnub_subscribe_key));
        // Replies to nearby-service queries come back to this fragment through
        // onNearbyServiceReceived; the listener is subscribed in openPickupScreen.
        nearbyAvailableServiceListener = new NearbyAvailableServiceListener(this);
        nearbyAvailableServiceListener.registerAppVersionNeedUpdate(new BaseApp.OnAppNeedUpdateListener() {
            @Override
            public void onAppNeedUpdateResult(boolean isNeedUpdate) {
                // The callback can arrive after the fragment has left its activity, so a null host
                // is skipped.
                ResideMenuActivity resideMenuActivity = (ResideMenuActivity) getActivity();
                if (resideMenuActivity != null) {
                    resideMenuActivity.onAppNeedUpdateResult(isNeedUpdate);
                }
            }
        });
        timerSender = new TimerSender(new TimerTask() {
            @Override
            public void run() {
                // Nothing is published until the map has reported a first pickup point. The
                // service id falls back to "0" while no service is selected, and the passenger
                // email is sent along.
                if (pickupLatLng != null) {
                    String serviceId = selectedService == null ? "0" : selectedService.getId();
                    socketServer.publishMyPickupLocation(pickupLatLng.latitude, pickupLatLng.longitude,
                            serviceId, passenger.getEmail());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turned back off by the status listener once an appointment is under way.
        setHasOptionsMenu(true);
        // A view kept from an earlier call is detached from its old parent first, since a view can
        // have only one parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.homepage, container, false);
            visibility = true;
        } catch (InflateException e) {
            e.printStackTrace();
            initializeVariables(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here and used for the location polling in openPickupScreen and the delayed
        // address update; onDestroy drops its pending callbacks.
        handler = new Handler();
        // onResume calls this again on the same view, so every listener here is set anew each
        // time.
        initializeVariables(view);
        view.setOnTouchListener(this);
        // The view has to hold focus or its key listener never sees the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // True only when onBackPressed consumed the key; otherwise the system handles back
                // as well.
                return (keyCode == KeyEvent.KEYCODE_BACK) && onBackPressed();
            }
        });

        FragmentManager childFragmentManager = getChildFragmentManager();
        TouchableSupportMapFragment supportMapFragment = (TouchableSupportMapFragment) childFragmentManager.findFragmentById(R.id.map);

        // The presenter wraps the map from the layout's child fragment and shares the socket
        // server, so map markers can follow socket traffic.
        serviceMap = new GoogleMapPresenter(supportMapFragment, socketServer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // hide the soft keyboard
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        ((ResideMenuActivity) activity).getResideMenu().addIgnoredView(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        visibility = true;
        initializeVariables(view);
        socketServer.resume();
        // With an appointment on record the backend decides what to show. Otherwise the pickup
        // screen opens, unless the appointment editor is still visible, which would otherwise be
        // reset on return.
        if (passenger.isOnAppointment()) {
            checkAppointmentStatus(passenger.getCurrentAppointment(), new AuthParams(passenger.getBackendToken(), passenger.getDeviceId()));
        } else
            if (appointmentEditor == null || !appointmentEditor.isVisible()) {
                openPickupScreen();
            }
    }

    @Override
    public void onPause() {
        // Pickup change listening and the timer stop here so nothing is published while hidden;
        // openPickupScreen registers and starts them again.
        socketServer.pause();
        visibility = false;
        serviceMap.unregisterPickupLocationChangeListener();
        timerSender.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visibility = false;
        socketServer.shutdown();
        ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        // Ends the wait for a first fix and the pending address update.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // Failures while removing the map fragment are only logged, so the rest of destruction
        // still completes.
        try {
            Fragment fragment = (getChildFragmentManager().findFragmentById(R.id.map));
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            Utility.printLog("ckError", "HomePageFragment =" + e.getMessage());
        }
    }

    /**
     * Resets the map for choosing a pickup: it subscribes for nearby services, listens for pickup
     * moves and starts the periodic publish.
     */
    public void openPickupScreen() {
        pickupBar.setVisibility(View.VISIBLE);
        serviceMap.clear();
        serviceMap.zoomInPickupLocation();
        socketServer.subscribeMyChannel(nearbyAvailableServiceListener);
        serviceMap.registerPickupLocationChangeListener(this);
        timerSender.startTimer();

        // Without a fix, the last known location is tried first. The map only moves once a fix
        // exists, which is checked every 500 ms. For example, a first fix arriving after 1.2 s
        // fails at 0.5 s and 1.0 s and moves the map at 1.5 s. The polling goes on until a fix
        // comes or onDestroy clears the handler.
        if (myLatLng == null) {
            Location lastBest = LocationSupportFragment.getLastBestLocation(getActivity());
            // provider "none" at 0,0 is no reading: wait for the first fix instead
            if (!"none".equals(lastBest.getProvider())) onLocationChanged(lastBest);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isMyLocationFound()) {
                        moveToPickupLocation();
                    } else {
                        handler.postDelayed(this, 500);
                    }
                }
            }, 500);
        } else {
            moveToPickupLocation();
        }
    }

    /**
     * The pickup marker always goes to the passenger's own position, but the camera is left alone
     * during an appointment so tracking is not disturbed.
     */
    private void moveToPickupLocation() {
        serviceMap.setPickupLocation(myLatLng);
        if (!passenger.isOnAppointment())  {
            serviceMap.moveToPickupLocation();
        }
    }

    /**
     * The driver email and appointment date identify the appointment. Success leads to one of
     * three outcomes: finished goes through the cancel flow back to pickup, on the road opens
     * tracking, and invoice raised but unpaid opens the invoice. Any other state only subscribes
     * to status updates. A failed reply or a network error reopens pickup.
     */
    public void checkAppointmentStatus(final CurrentAppointment currentAppointment, AuthParams params) {
        params.add("ent_email", currentAppointment.getDriverEmail())
                .add("ent_appnt_dt", currentAppointment.getDate());
        Backend.getAppointmentDetails(params, new Response.Listener<AppointmentDetails>() {
                    @Override
                    public void onResponse(AppointmentDetails response) {
                        if (!response.success()) {
                            openPickupScreen();
                        } else {
                            // Built from the backend reply together with the locally stored
                            // appointment, and kept in the static field the status listener reads.
                            HomePageFragment.appointment = Appointment.from(response, currentAppointment);
                            if (HomePageFragment.appointment.isFinish()) {
                                // The cancel path also shows the driver-cancelled dialog, restarts
                                // the timer and removes the reminder for this appointment id.
                                driverCancelledRequest();
                                passenger.setCurrentAppointment(null);
                                openPickupScreen();
                            } else {
                                // Subscribing before the state checks means later transitions
                                // still arrive when neither the tracking nor the invoice branch
                                // runs.
                                socketServer.subscribe(passenger.getMyChannel(),
                                        new AppointmentStatusListener(HomePageFragment.appointment, appointmentStatusListener));
                                if (HomePageFragment.appointment.isOnRoad()) {
                                    setServiceMapCameraTracking(HomePageFragment.appointment.getDriver());
                                    openAppointment();
                                } else if (HomePageFragment.appointment.isInvoiceRaised() && !HomePageFragment.appointment.isPayDone()) {
                                    openInvoiceActivity();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        openPickupScreen();
                    }
                }
        );
    }

    private void initializeVariables(View v) {
        // Binds the child views of the given root and hooks every click to this fragment's
        // onClick.
        pickupAddressView = v.findViewById(R.id.pickup_address);
        serviceBar = v.findViewById(R.id.service_bar);

        ImageButton map_normal_view = v.findViewById(R.id.map_normal_view);
        ImageButton map_hybride_view = v.findViewById(R.id.map_hybrid_view);

        pickupBar = v.findViewById(R.id.pickup_bar);
        // These views are registered with the pickup bar, which keeps them alongside itself.
        pickupBar.addAssociateVisibilityView(v.findViewById(R.id.mid_pointer_arrow));
        pickupBar.addAssociateVisibilityView(v.findViewById(R.id.mid_pointer));
        pickupBar.addAssociateVisibilityView(pickupAddressView);
        pickupBar.addAssociateVisibilityView(map_normal_view);
        pickupBar.addAssociateVisibilityView(map_hybride_view);

        pickupAddressView.setPositionButtonOnclickListener(this);
        pickupAddressView.setSearchButtonOnClickListener(this);
        pickupBar.setOnClickListener(this);

        map_normal_view.setOnClickListener(this);
        map_hybride_view.setOnClickListener(this);

        serviceBar.setSelectChangeListener(new ServiceView.OnSelectChangeListener() {
            @Override
            public void onSelectChange(int position) {
                // Selections before the first nearby-service reply are ignored, because there is
                // no list to index yet.
                if (services == null || services.isEmpty()) {
                    return;
                }
                // The new choice shows only that service's drivers and zooms to the passenger at
                // level 15. The timer restarts so the next publish carries the new service id.
                selectedService = services.get(position);
                updatePickupBar(selectedService);
                serviceMap.setVisibleDriver(selectedService.getAllDrivers());
                serviceMap.animateZoomCamera(myLatLng, 15);
                timerSender.startTimer();
            }
        });
        serviceBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the active position, nearest driver distance, currency
                // symbol and the whole service list as a string.
                ServiceDetailFragment serviceDetail = new ServiceDetailFragment();
                serviceDetail.setArguments(serviceBar.getActivePosition(), pickupBar.getNearestDriverDistance(),
                        passenger.getCurrencySymbol(), services.toString());
                addFragment(serviceDetail);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Open child screens get the back key first, service detail before the editor. Either one
        // can consume it by returning true.
        BaseFragment fragmentServiceDetail = (BaseFragment) findFragment(FRAGMENT_TAG_SERVICE_DETAIL);
        if (fragmentServiceDetail != null) {
            if (fragmentServiceDetail.onBackPressed()) {
                return true;
            }
        }
        BaseFragment fragmentAppointmentEditor = (BaseFragment) findFragment(FRAGMENT_TAG_APPOINTMENT_EDITOR);
        if (fragmentAppointmentEditor != null) {
            if (fragmentAppointmentEditor.onBackPressed()) {
                return true;
            }
        }
        FragmentManager fm = getFragmentManager();
        // Nothing consumed it, so the whole back stack is cleared and the main frame shown again.
        // Returning false lets the key continue to the system.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ResideMenuActivity.main_frame_layout.setVisibility(View.VISIBLE);
        return false;
    }

    private void updateServiceView(Services services) {
        // INVISIBLE rather than GONE, so the bar keeps its place in the layout.
        if (services.isEmpty()) {
            serviceBar.setVisibility(View.INVISIBLE);
        } else {
            // pickup screen shown then show service button
            if (pickupBar.getVisibility() == View.VISIBLE) {
                serviceBar.setVisibility(View.VISIBLE);
            }
            ServiceView.Item[] items = new ServiceView.Item[services.size()];
            int index = 0;

            for (Service service : services) {
                items[index++] = new ServiceView.Item(service.getDesc(), getCarButtonResId(services, service));
            }
            // An active position past the new end falls back to 0. For example, position 2 with a
            // list of two services gives 2 > 1 and resets to 0, so later get(activePosition) stays
            // in range.
            if (serviceBar.getActivePosition() > services.size() - 1) {
                serviceBar.setActive(0);
            }
            serviceBar.setItem(items);
        }
    }

    /**
     * Icons are picked by identity: the first service gets the prof button, the second the love
     * button, and any other the taxi button. With one service, the only element matches get(0), so
     * get(1) is never reached.
     */
    private int getCarButtonResId(Services serviceTypes, Service serviceType) {
        return (serviceTypes.get(0) == serviceType) ? R.drawable.btn_car_prof
                : (serviceTypes.get(1) == serviceType) ? R.drawable.btn_car_love
                : R.drawable.btn_car_taxi;
    }

    private AppointmentEditorFragment appointmentEditor;


    /**
     * Removes the appointment card and goes straight back to choosing a pickup.
     */
    private void closeAppointmentView() {
        closeFragment(AppointmentFragment.class.getSimpleName());
        openPickupScreen();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.map_hybrid_view) {
            serviceMap.setTypeHybrid();
        } else if (v.getId() == R.id.map_normal_view) {
            serviceMap.setTypeNormal();
        } else if (v.getId() == R.id.address_search_button) {
            openPickupLocationActivity();
        } else if (v.getId() == R.id.go_to_current_position) {
            // Without a fix there is nowhere to move, so a toast is shown instead.
            if (isMyLocationFound()) {
                serviceMap.setPickupLocation(myLatLng);
                serviceMap.animateZoomCamera(myLatLng, 15);
            } else {
                Toast.makeText(getActivity(), R.string.no_location_view, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.pickup_bar) {
            // Booking is only offered for a selected service that has at least one driver.
            if (selectedService == null || !selectedService.hasDriver()) {
                return;
            }
            openAppointmentEditorScreen(selectedService.getDesc());
        }
    }

    public void openAppointmentEditorScreen(String serviceName) {
        // Both the pickup point and its address must be known. A maximum size that is not an
        // integer (for example "" or "four") also returns, before any screen change. "4" becomes
        // 4.
        if (pickupLatLng == null || pickupAddress == null) {
            return;
        }
        int maxSize;
        try {
            maxSize = Integer.parseInt(selectedService.getMaxSize());
        } catch (NumberFormatException e) {
            return;
        }

        // Hides the pickup screen and zooms out behind the editor; onAppointmentEditorClose undoes
        // each of these steps.
        ResideMenuActivity.main_frame_layout.setVisibility(View.GONE);
        pickupBar.setVisibility(View.INVISIBLE);
        serviceBar.setVisibility(View.GONE);
        serviceMap.zoomOutPickupLocation();

        Bundle args = new Bundle();
        args.putParcelable("service", selectedService);
        args.putString("pickupAddress", pickupAddress);
        args.putString("requestText", serviceName);
        args.putString("fromLat", String.valueOf(pickupLatLng.latitude));
        args.putString("fromLng", String.valueOf(pickupLatLng.longitude));
        args.putString("carTypeId", selectedService.getId());
        args.putInt("maxSize", maxSize);
        // Driver emails come from the service at the bar's active position, which is the same one
        // selectedService was taken from.
        ArrayList<String> currServiceDriverEmails = services.get(serviceBar.getActivePosition()).getAllDriverEmails();
        args.putStringArrayList("nearestDrivers", currServiceDriverEmails);
        args.putString("laterBookingDate", laterBookingDate);
        appointmentEditor = new AppointmentEditorFragment();
        appointmentEditor.setArguments(args);
        addFragment(appointmentEditor);

        // The map stops reporting pickup moves while the editor is open, so panning behind it
        // cannot change the booked pickup.
        serviceMap.unregisterPickupLocationChangeListener();
    }

    public void onRequestLater() {
        laterBookingDate = null;
    }

    public void openPickupLocationActivity() {
        // The search needs a fix and does nothing without one. Its result returns through
        // onActivityResult under REQUEST_SEARCH_PICKUP_LOCATION.
        if (isMyLocationFound()) {
            Intent addressIntent = new Intent(getActivity(), SearchAddressGooglePlacesActivity.class);
            addressIntent.putExtra("chooser", getResources().getString(R.string.pickup_location));
            addressIntent.putExtra("pickupAddress", pickupAddress);
            startActivityForResult(addressIntent, REQUEST_SEARCH_PICKUP_LOCATION);
            getActivity().overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        }
    }

    @Override
    public void onProviderEnable() {
        // Provider callbacks can arrive while the fragment is detached, and the dialog needs its
        // activity.
        if (!isAdded()) return;
        ResideMenuActivity.gpsErrorLayout.setVisibility(View.GONE);
        UtilityDialog.closeGpsEnableAlert(getActivity());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only stores the position; the map moves when the polling in openPickupScreen or the
        // position button reads it.
        if (location != null) {
            myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    public boolean isMyLocationFound() {
        return myLatLng != null;
    }

    @Override
    public void onProviderDisable() {
        // isAdded inform the Fragment is already added, in that we can use getActivity() safely
        if (!isAdded()) return;
        ResideMenuActivity.gpsErrorLayout.setVisibility(View.VISIBLE);
        UtilityDialog.showGpsEnableAlert(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SERVICE_DETAIL && resultCode == Activity.RESULT_OK) {
        } else if (requestCode == REQUEST_APPOINTMENT_EDITOR_SCREEN_CLOSE && resultCode == Activity.RESULT_OK) {
            onAppointmentEditorClose();
        } else if (requestCode == REQUEST_SEARCH_PICKUP_LOCATION && resultCode == Activity.RESULT_OK) {

            // The search screen returns coordinates as strings; both must parse as doubles or
            // parseDouble throws.
            String latitudeSearch = data.getStringExtra("LATITUDE_SEARCH");
            String longitudeSearch = data.getStringExtra("LONGITUDE_SEARCH");
            pickupAddress = data.getStringExtra("SearchAddress");
            locationName = data.getStringExtra("ADDRESS_NAME");
            String address = pickupAddress;
            // A non-empty place name is put in front of the address, so "Park" and "1 Main St"
            // show as "Park 1 Main St". locationName is kept, and the delayed step in
            // onPickupLocationAddressFound uses it once and then clears it.
            if (address != null) {
                if (locationName != null && !locationName.isEmpty())
                    address = locationName + " " + pickupAddress;
                pickupAddressForShow = address;
                pickupAddressView.setAddress(pickupAddressForShow);
            }
            double latitude = Double.parseDouble(latitudeSearch);
            double longitude = Double.parseDouble(longitudeSearch);
            // Moving the marker makes the map report the new pickup through
            // onPickupLocationChange, as long as listening is on.
            serviceMap.setPickupLocation(new LatLng(latitude, longitude));
            serviceMap.zoomInPickupLocation();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the views beneath, the map included.
        return false;
    }

    private void onAppointmentEditorClose() {
        ResideMenuActivity.main_frame_layout.setVisibility(View.VISIBLE);
        pickupBar.setVisibility(View.VISIBLE);
        serviceBar.setVisibility(View.VISIBLE);
        serviceMap.registerPickupLocationChangeListener(this);
    }

    /**
     * Sends one pickup update right away, with service id "0" when none is selected. The timer's
     * version also carries the passenger email.
     */
    private void publishPickupLocation(LatLng pickupLatLng) {
        String serviceId = selectedService == null ? "0" : selectedService.getId();
        socketServer.publishPickupLocation(pickupLatLng.latitude, pickupLatLng.longitude, serviceId);
    }

    private void openAppointment() {
        // A card is added only if none is attached yet; otherwise the one already shown is
        // refreshed.
        if (appointmentFragment == null || !appointmentFragment.isAdded()) {
            ResideMenuActivity.main_frame_layout.setVisibility(View.GONE);
            pickupBar.setVisibility(View.GONE);
            appointmentFragment = new AppointmentFragment();
            addFragment(appointmentFragment);
        } else {
            // A card already shown follows the appointment just read, whose driver the moves update.
            appointmentFragment.updateUI(HomePageFragment.appointment);
        }
    }

    /**
     * Switches the map from nearby drivers to following the appointment's driver. Nearby updates
     * stop first, so they cannot redraw markers on the cleared map.
     */
    private void setServiceMapCameraTracking(Driver appointmentDriver) {
        socketServer.unsubscribeChannel(passenger.getMyChannel(), nearbyAvailableServiceListener);
        serviceMap.clear();
        double lat =0, lng = 0;
        // Coordinates that do not parse leave the driver at 0,0 rather than stopping the tracking.
        try {
            lat = Double.parseDouble(appointmentDriver.getLat());
            lng = Double.parseDouble(appointmentDriver.getLng());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AvailableDriver availableDriver = new AvailableDriver("", appointmentDriver.getChannel(), appointmentDriver.getEmail(), lat, lng);
        serviceMap.setCameraTrackingDriver(availableDriver);
    }

    /**
     * Status messages can repeat, so each state change is applied once, guarded by the
     * appointment's own flag. The "After" callbacks keep the options menu off; while the driver is
     * on the way, a move also updates the driver position the ETA is computed from.
     */
    private AppointmentStatusListener.StatusListener appointmentStatusListener = new AppointmentStatusListener.StatusListener() {
        @Override
        public void onDriverCancelledRequest(DriverLocation driverLocation) {
            // if appointment already ended.
            if (!appointment.isDriverCanceled()) {
                driverCancelledRequest();
            }
        }

        // Only the first on-the-way message stores the driver position and opens tracking. If the
        // card is missing, for example after a fresh start, tracking is set up and the card is
        // opened.
        @Override
        public void onDriverOnTheWay(String lt, String lg) {
            if (!appointment.isDriverOnTheWay()) {
                appointment.setDriverOnTheWay();
                appointment.getDriver().setLat(lt);
                appointment.getDriver().setLng(lg);
                setHasOptionsMenu(false);
                if (appointmentFragment != null && appointmentFragment.isAdded()) {
                    appointmentFragment.updateUI(appointment);
                } else {
                    setServiceMapCameraTracking(appointment.getDriver());
                    openAppointment();
                }
            }
        }

        @Override
        public void onDriverOnTheWayAfter(DriverLocation driverLocation) {
            setHasOptionsMenu(false);
            appointment.getDriver().setLat(driverLocation.getLat());
            appointment.getDriver().setLng(driverLocation.getLng());
        }

        @Override
        public void onDriverUpdateLocation(DriverLocation driverLocation) {
        }

        @Override
        public void onDriverArrived(String lt, String lg) {
            // Applied once. The card is refreshed only if it was ever created, with no isAdded
            // check.
            if (!appointment.isDriverOnArrived()) {
                appointment.setDriverOnArrived();
                setHasOptionsMenu(false);
                if (appointmentFragment != null) {
                    appointmentFragment.updateUI(appointment);
                }
            }
        }

        @Override
        public void onDriverArrivedAfter(DriverLocation driverLocation) {
            setHasOptionsMenu(false);
        }

        @Override
        public void onDriverStartedJourneyWithBooking(Object message) {
            // The first trip-begin message marks the trip started; repeated ones only fall
            // through.
            if (!appointment.isTripBegin()) {
                appointment.setTripBegin();
                setHasOptionsMenu(false);
                if (appointmentFragment != null) {
                    appointmentFragment.updateUI(appointment);
                }
            }
        }

        @Override
        public void onDriverStartedJourney(DriverLocation driverLocation) {  // in after case
            setHasOptionsMenu(false);   // no menus during trip begins even if appointment screen closed
        }

        @Override
        public void onDriverSendInvoice(DriverLocation driverLocation) {
            // The invoice opens once, and only while the fragment still holds its activity.
            if (!appointment.isInvoiceRaised()) {
                appointment.setInvoiceRaised();
                if (activity != null)
                    openInvoiceActivity();
            }
        }
    };

    /**
     * Order matters. The appointment is marked cancelled before it is cleared, then the pickup
     * screen is reopened and the dialog is handed to the activity's safeCommit. The timer
     * restarts, and the reminder is removed under the appointment id, which must be numeric or
     * parseInt throws.
     */
    private void driverCancelledRequest() {
        appointment.setDriverCanceled();
        passenger.setCurrentAppointment(null);
        closeAppointmentView();
        ((ResideMenuActivity) getActivity()).safeCommit(new Runnable() {
            @Override
            public void run() {
                AlertDialogSupportFragment alertDialogSupportFragment = AlertDialogSupportFragment
                        .newInstance(R.string.message, R.string.driver_cancelled_this_booking, null);
                alertDialogSupportFragment.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
            }
        });
        timerSender.startTimer();
        Remind remind = new Remind(getActivity());
        remind.remove(Integer.parseInt(appointment.getId()));
    }

    private void openInvoiceActivity() {
        // All channels are dropped first, so no further status messages act on an appointment that
        // has moved to the invoice screen.
        socketServer.unsubscribeAllChannels();
        Intent i = new Intent(activity, InvoiceActivity.class);
        i.putExtra("appointment", HomePageFragment.appointment);
        activity.startActivity(i);
    }

    @Override
    public void onPickupLocationChange(LatLng latLng) {
        // A null position is ignored. Each real move is published at once, and the bar shows
        // processing until the next nearby-service reply.
        if (latLng != null) {
            pickupLatLng = latLng;
            publishPickupLocation(pickupLatLng);
            timerSender.send();
            pickupBar.setProcessing();
        }
    }

    @Override
    public void onPickupLocationAddressFound(final Address address) {
        // Geocoding can finish after the fragment has been detached.
        if (!isAdded()) return;
        String addressLine1;
        // Only the first address line is used; without one, the previous address stays.
        if (address != null && (addressLine1 = address.getAddressLine(0)) != null) {
            Log.d(TAG, address.toString());
            pickupAddressView.setAddress(addressLine1);
            pickupAddressForShow = addressLine1;
            pickupAddress = addressLine1;
        }
        // After 3 s the stored place name, if any, is put in front of the address and then
        // cleared, so it is applied once. For example, "Park" with "1 Main St" gives "Park 1 Main
        // St", and the next geocode shows the bare line. If no address has ever been found, the
        // combined text can be null and the view is left as it is.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String address;
                if (locationName != null) {
                    address = locationName + " " + pickupAddress;
                } else {
                    address = pickupAddress;
                }
                if (address != null) {
                    pickupAddressView.setAddress(address);
                }
                HomePageFragment.this.pickupAddressForShow = address;
                HomePageFragment.this.pickupAddress = address;
                locationName = null;
            }
        }, 3000);

    }

    @Override
    public void onNearbyServiceReceived(Services services) {
        // Replies can arrive after detachment or carry no list.
        if (!isAdded() || services == null) {
            return;
        }
        pickupBar.setProcessing();
        // The service bar is only rebuilt when the service types differ, so driver-only changes
        // keep the user's selection.
        if (this.services == null || !this.services.equalsType(services)) {
            updateServiceView(services);
        }
        this.services = services;

        // An empty reply clears the selection and the map, and the pickup bar reports that there
        // is no service.
        if (this.services.isEmpty()) {
            selectedService = null;
            serviceMap.clear();
            pickupBar.setNotService();
        } else {
            serviceMap.setTrackingDrivers(services.getAllDriver());
            if (!this.services.hasDriver()) {
                pickupBar.setNoDriver();
            }
            // Uses the bar's active position, which updateServiceView pulls back to 0 when a
            // rebuilt list is shorter.
            selectedService = this.services.get(serviceBar.getActivePosition());
            serviceMap.setVisibleDriver(selectedService.getAllDrivers());

            // The bar shows a distance only when the selected service has a nearest driver.
            if (selectedService.getNearestDriver() != null) {
                pickupBar.setDistance(selectedService.getNearestDriver().getDistance());
                pickupBar.setDriverFound();
            }
            pickupBar.setProcessed();
        }
    }

    private void updatePickupBar(Service selectedService) {
        // A missing service, or one without drivers, shows no-driver. Otherwise the nearest
        // driver's distance is shown.
        if (selectedService == null || !selectedService.hasDriver()) {
            pickupBar.setNoDriver();
        } else {
            pickupBar.setProcessing();
            pickupBar.setDistance(selectedService.getNearestDriver().getDistance());
            pickupBar.setDriverFound();
        }
    }

    /**
     * Only logs the ringing and off-hook states; no other action follows a call.
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                Log.i(TAG, "RINGING");
            }

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                Log.i(TAG, "OFFHOOK");
            }
        }
    }
}
