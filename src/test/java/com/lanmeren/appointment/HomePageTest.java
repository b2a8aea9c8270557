/*
 * Checks the home page that ResideMenuActivity shows after sign-in: the map camera and type, the
 * GPS alert, the pickup address set by dragging or searching, the service bar, the driver markers
 * fed by the stub server, and the vehicle panel. Most tests go through home(), which sets a GPS
 * last-known fix at TAIPEI_101 and waits for the address and the nearest-driver distance; others
 * set their own fix or none. Every Geocoder lookup is answered by Booking.Geo, or by SlowGeo in
 * one test, so a shown address is the point's coordinates and Geo.point can parse it back. Each
 * test that signs in keeps its ActivityController in controller, so tearDown can close the page.
 */
package com.lanmeren.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavel.common.map.TouchableSupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapMarkers;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.lanmeren.PageMenu;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.SearchAddressGooglePlacesActivity;
import com.lanmeren.StubServer;
import com.lanmeren.appointment.Booking.Geo;
import com.lanmeren.backend.Environment;
import com.lanmeren.core.Service;
import com.lanmeren.dialog.GPSAlertDialog;
import com.lanmeren.view.ServiceView;
import com.lanmeren.socket.SocketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Issue 4's jobs on the home page as ResideMenuActivity shows it after sign-in (the device's only
 * fix is a GPS one), then the rules and mended slips they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Booking.Geo.class)
public class HomePageTest {

    private static final LatLng TAIPEI_101 = new LatLng(25.0339, 121.5645);
    /**
     * Outside the service area: the page shows the region as not available there.
     */
    private static final LatLng KAOHSIUNG = new LatLng(22.6273, 120.3014);
    private static final String CHEN = "driver.chen@example.com";
    /**
     * Where the stub server first places the CHEN driver; markerAt finds that marker by this
     * point.
     */
    private static final LatLng CHEN_AT = new LatLng(25.0345, 121.5635);
    /**
     * Same latitude as CHEN_AT, 0.003 degrees further east, so a move here heads 90 degrees.
     */
    private static final LatLng EAST_OF_CHEN = new LatLng(25.0345, 121.5665);

    /**
     * Set by every helper that signs in and closed in tearDown; it stays null for tests that never
     * sign in.
     */
    private ActivityController<ResideMenuActivity> controller;

    @Before
    public void setUp() {
        StubServer.start();
    }

    /** The page stops publishing its pickup, so it does not answer for the next test. */
    @After
    public void tearDown() {
        // Pause, stop, then destroy, in the order the activity lifecycle goes down.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    // ---- the jobs ----

    @Test
    public void theMapCentresOnThePassengerAndSwitchesType() {
        // No last-known fix is set, so the page has no reading until one is simulated.
        controller = PageMenu.signedIn();
        ResideMenuActivity home = controller.get();
        GoogleMap map = map(home);
        // no reading yet: the page waits for the first fix, not the "none" 0,0 location
        StubServer.settle(600);
        // The 600 ms settle above is past the 500 ms wait for a first fix; only then does the
        // simulated fix arrive, and the camera must centre on it exactly.
        shadowOf(locationManager()).simulateLocation(fix(TAIPEI_101));
        StubServer.await(() -> TAIPEI_101.equals(map.getCameraPosition().target));
        TextView address = view(home, R.id.show_addr_text_view);
        StubServer.await(() -> Geo.line(TAIPEI_101).contentEquals(address.getText()));

        drag(home, -60, -80);
        assertNotEquals(TAIPEI_101, map.getCameraPosition().target);
        // After the drag has moved the camera, the current-position button returns it exactly to
        // the last fix.
        view(home, R.id.go_to_current_position).performClick();
        assertEquals(TAIPEI_101, map.getCameraPosition().target);

        view(home, R.id.map_hybrid_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        view(home, R.id.map_normal_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void withLocationOffTheGpsAlertShowsUntilItIsBack() {
        ResideMenuActivity home = signedInAt(TAIPEI_101);
        View banner = home.findViewById(R.id.gps_error_layout);
        assertEquals(View.GONE, banner.getVisibility());

        // Turning the GPS provider off shows both the banner and the GPSAlertDialog fragment.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StubServer.await(() -> banner.getVisibility() == View.VISIBLE);
        DialogFragment alert = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(GPSAlertDialog.class.getSimpleName());
        Dialog dialog = alert.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Location is off", shadowOf((AlertDialog) dialog).getTitle().toString());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StubServer.await(() -> banner.getVisibility() == View.GONE);
        // Re-enabling GPS hides the banner and dismisses the same dialog object that was shown.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void draggingTheMapMovesThePickupAndShowsItsAddress() {
        ResideMenuActivity home = home();
        TextView address = view(home, R.id.show_addr_text_view);
        // the address lookup starts at once, as soon as the pickup changes
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Because the executor set above runs each AsyncTask inline, the address lookup for the
        // new centre runs during the drag's handling.
        drag(home, -60, -80);
        LatLng centre = map(home).getCameraPosition().target;
        StubServer.await(() -> !Geo.line(TAIPEI_101).contentEquals(address.getText()));
        // the address looked up is the map's centre, where the pin is (within a pixel)
        LatLng shown = Geo.point(address.getText());
        // The 0.0003-degree tolerance is about 33 m north-south.
        assertEquals(centre.latitude, shown.latitude, 0.0003);
        assertEquals(centre.longitude, shown.longitude, 0.0003);
    }

    @Test
    public void nearbyDriversOfEachServiceTypeShowAndFollowTheirMoves() {
        ResideMenuActivity home = home();
        assertEquals(View.VISIBLE, view(home, R.id.service_bar).getVisibility());
        assertEquals(Arrays.asList("Taxi", "Van", "Luxury"), serviceNames(home));
        // The distance text puts the value and its unit on separate lines.
        assertEquals("120\nm", this.<TextView>view(home, R.id.txt_pickup_distance).getText().toString());
        // the taxis within reach: Chen, Lin and Huang
        GoogleMap map = map(home);
        assertEquals(3, MapMarkers.of(map).size());

        Marker chen = markerAt(map, CHEN_AT);
        move(CHEN, EAST_OF_CHEN);
        StubServer.await(() -> at(chen, EAST_OF_CHEN));
        // The marker turns to face its move: a move east at the same latitude gives about 90
        // degrees, within 1.
        assertEquals(90, chen.getRotation(), 1);
    }

    @Test
    public void aSearchedPlaceBecomesThePickupAndTheMapMovesThere() {
        ResideMenuActivity home = home();
        view(home, R.id.address_search_button).performClick();
        // The same 16-bit mask as for other started screens; 18 is the address search's request
        // code.
        assertEquals(18, shadowOf(home).peekNextStartedActivityForResult().requestCode & 0xffff);
        SearchAddressGooglePlacesActivity search = Booking.open(home, SearchAddressGooglePlacesActivity.class);

        ListView places = type(search, "palace museum");
        StubServer.await(() -> places.getCount() > 0);
        assertEquals(1, places.getCount());
        assertEquals("National Palace Museum, No. 221, Section 2, Zhishan Road, Shilin District, Taipei City, Taiwan 111",
                places.getItemAtPosition(0));
        places.performItemClick(null, 0, 0);
        StubServer.await(search::isFinishing);

        Intent result = shadowOf(search).getResultIntent();
        // The place's coordinates come back as string extras with six decimals.
        assertEquals("25.102355", result.getStringExtra("LATITUDE_SEARCH"));
        assertEquals("121.548493", result.getStringExtra("LONGITUDE_SEARCH"));
        assertEquals("National Palace Museum", result.getStringExtra("ADDRESS_NAME"));
        assertEquals("No. 221, Section 2, Zhishan Road, Shilin District, Taipei City, Taiwan 111",
                result.getStringExtra("SearchAddress"));
        assertEquals("No. 221, Section 2, Zhishan Road", result.getStringExtra("SearchStreet"));

        Booking.giveBack(home, search);
        LatLng museum = new LatLng(25.102355, 121.548493);
        assertEquals(museum, map(home).getCameraPosition().target);
        // the place's name goes before the address found for its point
        TextView address = view(home, R.id.show_addr_text_view);
        // The shown text is the place's name, a space, then the Geo line for its point, in the
        // form "Name 25.03390, 121.56450".
        StubServer.await(() -> ("National Palace Museum " + Geo.line(museum)).contentEquals(address.getText()));
    }

    @Test
    public void theIconOverTheChosenServiceOpensItsVehicleInformation() {
        ResideMenuActivity home = home();
        View icon = view(home, R.id.four_cars_iv_logo);
        View taxi = this.<ViewGroup>view(home, R.id.container).getChildAt(0);
        // The icon must sit over the first service button: their horizontal centres are within 1
        // px.
        StubServer.await(() -> Math.abs(taxi.getX() + taxi.getWidth() / 2f - icon.getX() - icon.getWidth() / 2f) <= 1);

        icon.performClick();
        StubServer.settle(100);
        View panel = home.findViewById(R.id.alertDialog);
        assertEquals("Vehicle information", panelView(panel, R.id.service_type));
        // The panel's eta_time repeats the home page's distance text.
        assertEquals(this.<TextView>view(home, R.id.txt_pickup_distance).getText().toString(),
                panelView(panel, R.id.eta_time));
        assertEquals("4 bags", panelView(panel, R.id.max_size_num));
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the panel's centre is enough to close it.
        touch(home, down, MotionEvent.ACTION_DOWN, at[0] + panel.getWidth() / 2f, at[1] + panel.getHeight() / 2f);
        StubServer.settle(100);
        assertNull(home.findViewById(R.id.alertDialog));

        Booking.chooseService(home, "Van");
        icon.performClick();
        StubServer.settle(100);
        // After choosing Van, the same icon opens the panel with that service's capacity.
        assertEquals("7 bags", panelView(home.findViewById(R.id.alertDialog), R.id.max_size_num));
        // The back key also closes the panel.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StubServer.settle(100);
        assertNull(home.findViewById(R.id.alertDialog));
    }

    // ---- rules and branches the jobs rest on ----

    @Test
    public void aSearchWithNoMatchSaysSo() {
        ResideMenuActivity home = signedInAt(TAIPEI_101);
        view(home, R.id.address_search_button).performClick();
        SearchAddressGooglePlacesActivity search = Booking.open(home, SearchAddressGooglePlacesActivity.class);

        // "zzqx" matches no place, so the no-match label shows and the list stays empty.
        ListView places = type(search, "zzqx");
        TextView none = search.findViewById(R.id.no_place_found);
        StubServer.await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No matching places", none.getText().toString());
        assertEquals(0, places.getCount());
    }

    @Test
    public void aServiceTypeWithoutDriversSaysSo() {
        ResideMenuActivity home = home();
        Booking.chooseService(home, "Luxury");

        assertEquals("No drivers found", this.<TextView>view(home, R.id.txt_pickup).getText().toString());
        assertEquals(View.GONE, view(home, R.id.txt_pickup_distance).getVisibility());
        assertEquals(0, MapMarkers.of(map(home)).size());
    }

    @Test
    public void farFromTheServiceAreaTheRegionIsNotAvailable() {
        ResideMenuActivity home = signedInAt(KAOHSIUNG);
        TextView notice = view(home, R.id.txt_pickup);
        StubServer.await(() -> "Service is not available in this region".contentEquals(notice.getText()));
        // The service bar is INVISIBLE here, not GONE.
        assertEquals(View.INVISIBLE, view(home, R.id.service_bar).getVisibility());
        assertEquals(0, MapMarkers.of(map(home)).size());
    }

    /** The driver's stored position follows each move, so moving back is a move too. */
    @Test
    public void aDriverWhoMovesBackIsShownBackWhereItStarted() {
        ResideMenuActivity home = home();
        Marker chen = markerAt(map(home), CHEN_AT);
        move(CHEN, EAST_OF_CHEN);
        StubServer.await(() -> at(chen, EAST_OF_CHEN));

        move(CHEN, CHEN_AT);
        StubServer.await(() -> at(chen, CHEN_AT));
        // Moving back west at the same latitude turns the marker to about 270 degrees.
        assertEquals(270, chen.getRotation(), 1);
    }

    /** A dropped driver's channel is left with its callback, so it can be joined again. */
    @Test
    public void aDriverWhoLeavesAndComesBackIsFollowedAgain() {
        ResideMenuActivity home = home();
        GoogleMap map = map(home);
        // The stub server takes this driver offline; after the current-position tap, the markers
        // go from three to two.
        StubServer.control("driver", "email", CHEN, "online", "0");
        view(home, R.id.go_to_current_position).performClick();
        StubServer.await(() -> MapMarkers.of(map).size() == 2);

        StubServer.control("driver", "email", CHEN, "online", "1");
        view(home, R.id.go_to_current_position).performClick();
        StubServer.await(() -> markerAt(map, CHEN_AT) != null);
        Marker chen = markerAt(map, CHEN_AT);
        // The marker following the move shows that the driver's updates are heard again after
        // rejoining.
        move(CHEN, EAST_OF_CHEN);
        StubServer.await(() -> at(chen, EAST_OF_CHEN));
    }

    /** Looking the current booking up fails (no connection): the pickup screen opens, as for an unknown booking. */
    @Test
    public void whenTheCurrentBookingCannotBeLookedUpThePickupScreenOpens() {
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(TAIPEI_101));
        // The booking is made before the base URL changes, so it is stored on the stub server.
        Trip.book(Trip.CASH);
        // From here on, the app's requests go to an address where they fail.
        Environment.setBaseUrl("http://127.0.0.1:9");
        controller = Trip.main();
        View nearest = view(controller.get(), R.id.txt_pickup_distance);
        // The test passes once the nearest-driver distance shows, meaning the home page came up.
        StubServer.await(() -> nearest.getVisibility() == View.VISIBLE);
    }

    /** A tap on another service type reports the change once; a type the reply has no driver group for gets no drivers. */
    @Test
    public void aServiceChangeIsReportedOnceAndATypeWithoutDriverGroupHasNoDrivers() {
        ServiceView bar = new ServiceView(RuntimeEnvironment.getApplication());
        bar.setItem(new ServiceView.Item[]{new ServiceView.Item("Taxi", R.drawable.btn_car_prof),
                new ServiceView.Item("Van", R.drawable.btn_car_love)});
        List<Integer> reported = new ArrayList<>();
        bar.setSelectChangeListener(reported::add);
        ((ViewGroup) bar.findViewById(R.id.container)).getChildAt(1).performClick();
        // One tap on the second button is reported once, with index 1.
        assertEquals(Arrays.asList(1), reported);

        // The reply lists types 1 and 3 but has a driver group only for tid 1, so the second
        // service has no drivers.
        com.lanmeren.socket.Service reply = new Gson().fromJson("{\"a\":2,\"types\":[{\"type_id\":\"1\"},{\"type_id\":\"3\"}],"
                + "\"masArr\":[{\"tid\":\"1\",\"mas\":[{\"e\":\"" + CHEN + "\",\"chn\":\"d_chen\",\"lt\":25.0345,\"lg\":121.5635,\"d\":\"120.0\"}]}]}",
                com.lanmeren.socket.Service.class);
        List<Service> services = Service.from(reply);
        assertEquals(Arrays.asList(CHEN), services.get(0).getAllDriverEmails());
        assertFalse(services.get(1).hasDriver());
    }

    /** Once the passenger leaves the home page, its phone-state listener is gone with it. */
    @Test
    public void aHomePageLeftForAnotherPageNoLongerHearsCalls() {
        ResideMenuActivity home = signedInAt(TAIPEI_101);
        TelephonyManager phone = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
        // rings() counts "RINGING" log lines from the home page, so one ring is heard while the
        // page is shown.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(1, rings());

        PageMenu.choose(home, R.string.about);
        // IDLE first, so the next RINGING is a real change of state that any listener left behind
        // would log.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(1, rings());
    }

    /** A device without a network provider still follows its GPS fixes. */
    @Test
    public void withoutANetworkProviderTheGpsFixStillCentresTheMap() {
        // Only the GPS provider is left; the fix below must still move the camera.
        shadowOf(locationManager()).removeProvider(LocationManager.NETWORK_PROVIDER);
        controller = PageMenu.signedIn();
        GoogleMap map = map(controller.get());
        shadowOf(locationManager()).simulateLocation(fix(TAIPEI_101));
        StubServer.await(() -> TAIPEI_101.equals(map.getCameraPosition().target));
    }

    /** Out of the service area the drivers go from the map, and their channels are left. */
    @Test
    public void outOfTheServiceAreaTheDriversChannelsAreLeft() {
        ResideMenuActivity home = home();
        // Reads the page's private socketServer field by reflection, to see its subscribed
        // channels.
        SocketServer socket = ReflectionHelpers.getField(Booking.homePage(home), "socketServer");
        // Near Taipei 101 a driver channel is subscribed.
        assertTrue(Arrays.asList(socket.getAllSubscribedChannels()).contains("driver_d1"));

        shadowOf(locationManager()).simulateLocation(fix(KAOHSIUNG));
        // Settling lets the new fix land before the tap asks the page to go to the current
        // position.
        StubServer.settle(100);
        view(home, R.id.go_to_current_position).performClick();
        TextView notice = view(home, R.id.txt_pickup);
        StubServer.await(() -> "Service is not available in this region".contentEquals(notice.getText()));
        // The channel is passed as the assert message, so a failure names the channel left behind.
        for (String channel : socket.getAllSubscribedChannels())
            assertFalse(channel, channel.startsWith("driver_"));
    }

    /** A drag made while the last stop's address is looked up gets its own address. */
    @Test
    @Config(shadows = SlowGeo.class)
    public void theAddressShownIsWhereTheLastDragStopped() {
        ResideMenuActivity home = home();
        TextView address = view(home, R.id.show_addr_text_view);
        // Resets the counter and arms the latch, so from here every lookup blocks until it is
        // released.
        SlowGeo.asked = 0;
        SlowGeo.answer = new CountDownLatch(1);
        try {
            // each drag is reported a second after it ends; the first stop's lookup is under way
            drag(home, -60, -80);
            // 1100 ms is past the one-second delay before a drag is reported, so the first stop's
            // lookup starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            // The first lookup is now blocked, and the second drag happens while it is under way.
            StubServer.await(() -> SlowGeo.asked > 0);
            drag(home, 80, 40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        } finally {
            // Released in finally, so a blocked lookup thread is never left waiting if a step
            // above throws.
            SlowGeo.answer.countDown();
        }
        LatLng centre = map(home).getCameraPosition().target;
        // The shown address must match the centre after the second drag, not the first stop.
        StubServer.await(() -> Math.abs(Geo.point(address.getText()).latitude - centre.latitude) < 0.0003
                && Math.abs(Geo.point(address.getText()).longitude - centre.longitude) < 0.0003);
    }

    // ---- helpers ----

    /** The device's geocoder, slow: once a test sets answer, a lookup waits for it. */
    @Implements(Geocoder.class)
    public static class SlowGeo extends Geo {
        /**
         * Volatile because it is written by the test and read by whichever thread runs the lookup;
         * a null answer means lookups do not wait.
         */
        static volatile CountDownLatch answer;
        static volatile int asked;

        @Implementation
        @Override
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Read once, so a later change to answer cannot alter which latch this call waits on.
            CountDownLatch latch = answer;
            try {
                if (latch != null) {
                    asked++;
                    latch.await();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then still answers as Geo does.
                Thread.currentThread().interrupt();
            }
            return super.getFromLocation(latitude, longitude, maxResults);
        }
    }

    private ResideMenuActivity signedInAt(LatLng gpsFix) {
        // Sets the fix as last known before sign-in, so the page finds it when it first looks.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(gpsFix));
        controller = PageMenu.signedIn();
        return controller.get();
    }

    private static long rings() {
        // Counts log lines tagged HomePageFragment whose message is exactly "RINGING".
        return ShadowLog.getLogsForTag("HomePageFragment").stream().filter(log -> "RINGING".equals(log.msg)).count();
    }

    private static Location fix(LatLng at) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(at.latitude);
        here.setLongitude(at.longitude);
        // A current timestamp keeps the fix from looking stale.
        here.setTime(System.currentTimeMillis());
        return here;
    }

    /** Signed in at Taipei 101; returns once the page shows its address and the nearest driver. */
    private ResideMenuActivity home() {
        ResideMenuActivity home = signedInAt(TAIPEI_101);
        View nearest = view(home, R.id.txt_pickup_distance);
        TextView address = view(home, R.id.show_addr_text_view);
        // Waits for both the nearest driver and the address at TAIPEI_101, so tests start with
        // drivers and address loaded.
        StubServer.await(() -> nearest.getVisibility() == View.VISIBLE
                && Geo.line(TAIPEI_101).contentEquals(address.getText()));
        return home;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(ResideMenuActivity home, int id) {
        // The unchecked cast is to the caller's type; a wrong type fails with ClassCastException
        // where the result is used.
        return (T) Booking.homePage(home).getView().findViewById(id);
    }

    private static TouchableSupportMapFragment mapFragment(ResideMenuActivity home) {
        // The map is a child fragment of the home page fragment, found by its container id.
        return (TouchableSupportMapFragment) Booking.homePage(home).getChildFragmentManager().findFragmentById(R.id.map);
    }

    private static GoogleMap map(ResideMenuActivity home) {
        return mapFragment(home).getMap();
    }

    private List<String> serviceNames(ResideMenuActivity home) {
        ViewGroup buttons = view(home, R.id.container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++)
            names.add(((TextView) buttons.getChildAt(i)).getText().toString());
        return names;
    }

    private static Marker markerAt(GoogleMap map, LatLng position) {
        // Returns the first marker within 1e-6 degrees of the point, or null if none is there.
        for (Marker marker : MapMarkers.of(map))
            if (at(marker, position))
                return marker;
        return null;
    }

    private static boolean at(Marker marker, LatLng position) {
        return Math.abs(marker.getPosition().latitude - position.latitude) < 1e-6
                && Math.abs(marker.getPosition().longitude - position.longitude) < 1e-6;
    }

    /** The driver (played by the server) moves there: a:4 on its channel. */
    private static void move(String driver, LatLng to) {
        StubServer.control("move", "email", driver, "lat", String.valueOf(to.latitude), "lng", String.valueOf(to.longitude));
    }

    /** A finger drags the map by (dx, dy) pixels, starting left of and below the pin. */
    private static void drag(ResideMenuActivity home, float dx, float dy) {
        View map = mapFragment(home).getView();
        int[] at = new int[2];
        map.getLocationInWindow(at);
        // The finger starts a quarter of the way across and 60% of the way down; a 480×800 map
        // gives (120, 480) from its corner.
        float x = at[0] + map.getWidth() / 4f;
        float y = at[1] + map.getHeight() * 0.6f;
        long down = SystemClock.uptimeMillis();
        touch(home, down, MotionEvent.ACTION_DOWN, x, y);
        // Two moves, halfway then the full offset, before lifting at the end point.
        touch(home, down, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(home, down, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(home, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(Activity activity, long down, int action, float x, float y) {
        // Sharing the down time ties all of a drag's events into one gesture; the event is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String panelView(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static ListView type(SearchAddressGooglePlacesActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_text)).setText(text);
        return search.findViewById(R.id.prediction_list);
    }
}
