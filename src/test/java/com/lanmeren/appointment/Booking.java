package com.lanmeren.appointment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavel.common.model.CreditCard;
import com.google.android.gms.maps.model.LatLng;
import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.SearchAddressGooglePlacesActivity;
import com.lanmeren.StubServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * What the booking and home page tests share: the device's geocoder as a test gives it, the
 * signed-in home page at Taipei 101, and running a screen the app started for a result, then
 * handing its result back as Android would.
 */
public final class Booking {

    private Booking() {
    }

    /** The device's geocoding service, plainly: a point's address line is its coordinates. */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ROOT);
            address.setAddressLine(0, line(new LatLng(latitude, longitude)));
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }

        static String line(LatLng at) {
            return String.format(Locale.ROOT, "%.5f, %.5f", at.latitude, at.longitude);
        }

        static LatLng point(CharSequence line) {
            String[] parts = line.toString().split(", ");
            return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        }
    }

    /** Signs in at Taipei 101; returns once the home page shows its address and the nearest driver. */
    public static ResideMenuActivity home() {
        Context app = RuntimeEnvironment.getApplication();
        LatLng taipei101 = new LatLng(25.0339, 121.5645);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(taipei101.latitude);
        here.setLongitude(taipei101.longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ResideMenuActivity activity = Robolectric.buildActivity(ResideMenuActivity.class, StubServer.signIn()).setup().get();
        // the home page looks for the first fix 500 ms after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View page = homePage(activity).getView();
        View nearest = page.findViewById(R.id.txt_pickup_distance);
        TextView address = page.findViewById(R.id.show_addr_text_view);
        StubServer.await(() -> nearest.getVisibility() == View.VISIBLE && Geo.line(taipei101).contentEquals(address.getText()));
        return activity;
    }

    public static HomePageFragment homePage(ResideMenuActivity activity) {
        return (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag(HomePageFragment.class.getSimpleName());
    }

    /** Taps the service named on the home page's service bar. */
    public static void chooseService(ResideMenuActivity activity, String name) {
        ArrayList<View> buttons = new ArrayList<>();
        homePage(activity).getView().findViewById(R.id.service_bar).findViewsWithText(buttons, name, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the pickup bar: the booking panel opens over the map. */
    public static AppointmentEditorFragment panel(ResideMenuActivity activity) {
        homePage(activity).getView().findViewById(R.id.pickup_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AppointmentEditorFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AppointmentEditorFragment.class.getSimpleName());
    }

    /** Runs the screen the host started last, which must be of the given class. */
    public static <T extends Activity> T open(Activity host, Class<T> type) {
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands a finished screen's result back to the host that started it. */
    public static void giveBack(Activity host, Activity screen) {
        shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the address search the host started last: types the text and picks the first place. */
    public static void search(Activity host, String text) {
        SearchAddressGooglePlacesActivity search = open(host, SearchAddressGooglePlacesActivity.class);
        ((EditText) search.findViewById(R.id.search_text)).setText(text);
        ListView places = search.findViewById(R.id.prediction_list);
        StubServer.await(() -> places.getCount() > 0);
        places.performItemClick(null, 0, 0);
        StubServer.await(search::isFinishing);
        giveBack(host, search);
    }

    /** Saves a card on this device, as the payment page does. */
    public static void saveCard(String number, boolean asDefault) {
        CreditCard card = new CreditCard(number, "12", "2030", "123");
        BaseApp.getCardManager().addCard(card);
        if (asDefault)
            BaseApp.getCardManager().setDefaultCard(card);
    }

    /** Lays a list out as a screen would, so that its rows exist to be tapped. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    /** The server's stored bookings (control call "state"), oldest first. */
    public static JSONArray bookings() throws JSONException {
        return new JSONObject(StubServer.control("state")).getJSONArray("bookings");
    }

    public static JSONObject lastBooking() throws JSONException {
        JSONArray all = bookings();
        return all.getJSONObject(all.length() - 1);
    }
}
