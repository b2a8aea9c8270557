/*
 * Tests the main screen's tracking of a booked trip, with the stub server sending the driver's
 * events. These events are set off, arrive, start, move and cancel, and the tracking card shows
 * each one. In setUp, RxJava's computation scheduler is replaced with a TestScheduler, so the
 * card's periodic distance requests fire only when a test advances that clock. Each request
 * appears as a started service intent, and the test runs it itself through
 * DistanceCalculatorService. driverSetsOff fills the shared bid, screen and main fields, and most
 * tests rely on them. Tests poll HomePageFragment.appointment to know when the home page has
 * loaded the booking.
 */
package com.lanmeren.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.StubServer;
import com.lanmeren.dialog.AlertDialogSupportFragment;
import com.lanmeren.socket.AppointmentStatusListener;
import com.lanmeren.utils.DistanceCalculatorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * Issue 7's jobs, each on the main screen following a ride the nearest taxi (Chen Da-Wei, Toyota
 * Wish TAX-1001) accepted, with the server playing the driver. The tracking card asks for the
 * distance every 10 s of RxJava's computation clock, which the test moves on itself.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTrackingTest {

    /** 1.2 km north of the pickup, then 300 m. */
    private static final String FAR_LAT = "25.0447", NEAR_LAT = "25.0366", LNG = "121.5645";

    /**
     * Virtual time: nothing scheduled on it runs until advanceTimeBy is called.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Booking id from Trip.book; it addresses the stub's control calls and finds the stored record
     * in stored().
     */
    private String bid;
    /**
     * The controller is kept so a test can drive the activity's lifecycle; driverSetsOff is the
     * only place that sets it.
     */
    private ActivityController<ResideMenuActivity> screen;
    private ResideMenuActivity main;

    @Before
    public void setUp() {
        StubServer.start();
        // The hook must be in place before the main screen is built so the card's timer is created
        // on the test clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
    }

    @After
    public void tearDown() {
        // Resetting keeps the replaced scheduler from reaching later tests.
        RxJavaHooks.reset();
    }

    @Test
    public void theCardFollowsTheDriverFromSettingOffToTheJourney() {
        View card = driverSetsOff();
        assertEquals(status(R.string.driver_on_the_way), text(card, R.id.driver_status));
        // First and last name are joined with no space between them.
        assertEquals("Da-WeiChen", text(card, R.id.driver_name));
        // rated 4.8: five stars in half-star steps
        assertEquals(5f, ((RatingBar) card.findViewById(R.id.driver_rating)).getRating(), 0f);
        assertEquals("Toyota Wish", text(card, R.id.driver_car_type));
        assertEquals("TAX-1001", text(card, R.id.driver_car_plate_no));
        // The pickup bar is hidden while the trip card is showing.
        assertEquals(View.GONE, homePage().findViewById(R.id.pickup_bar).getVisibility());

        StubServer.control("arrive", "bid", bid);
        // Each event reaches the card asynchronously, so the status is awaited rather than
        // asserted at once.
        StubServer.await(() -> status(R.string.dirver_reached).equals(text(card, R.id.driver_status)));
        StubServer.control("start", "bid", bid);
        StubServer.await(() -> status(R.string.journey_started).equals(text(card, R.id.driver_status)));
        // Once the journey has started, the cancel option stays in the layout but is invisible.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.cancel_trip).getVisibility());
    }

    @Test
    public void reopeningTheMainScreenMidTripRestoresTheCard() {
        // All three events are sent before the main screen exists, so the card must be rebuilt
        // from the stored trip rather than from live news.
        bid = Trip.book(Trip.CASH);
        StubServer.control("setoff", "bid", bid);
        StubServer.control("arrive", "bid", bid);
        StubServer.control("start", "bid", bid);

        main = Trip.main().get();
        View card = awaitCard();
        assertEquals(status(R.string.journey_started), text(card, R.id.driver_status));
        assertEquals("TAX-1001", text(card, R.id.driver_car_plate_no));
    }

    @Test
    public void distanceAndEtaFollowTheDriversMovesAndWarnUnder500m() {
        View card = driverSetsOff();
        // a:6: the first request starts from where the driver set off
        runDistanceRequest(FAR_LAT);
        StubServer.await(() -> text(card, R.id.driver_distance).endsWith("1.2 km"));
        assertEquals(main.getString(R.string.dist) + "1.2 km", text(card, R.id.driver_distance));
        assertEquals(main.getString(R.string.eta) + "2 mins", text(card, R.id.driver_time));
        // At 1.2 km, above 500 m, no notification has been posted.
        assertNull(notifications().getNotification(0));

        // a:4: the next request starts from where the driver is now
        StubServer.control("move", "bid", bid, "lat", NEAR_LAT, "lng", LNG);
        // NEAR_LAT gives 25.0366 − 25.0339 = 0.0027°, about 300 m, which is under the 500 m
        // threshold.
        runDistanceRequest(NEAR_LAT);
        StubServer.await(() -> text(card, R.id.driver_distance).endsWith("300 m"));
        assertEquals(main.getString(R.string.eta) + "1 min", text(card, R.id.driver_time));
        String soon = main.getString(R.string.driver_will_arrive_your_pickup_location_soon);
        // The same arrival text appears both as notification 0 and as a dialog fragment on the
        // main screen.
        Notification notification = notifications().getNotification(0);
        assertEquals(soon, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(soon, message(shown(AlertDialogSupportFragment.class)));
    }

    @Test
    public void theDriverCanBeCalledAndTheTripShared() {
        View card = driverSetsOff();
        // The shared text is the track-my-journey string, a newline, and a share address that ends
        // in this booking's id.
        String shareText = main.getString(R.string.track_my_journey) + "\n" + "http://127.0.0.1:8089/share/" + bid;

        option(card, R.id.contact_driver);
        Intent call = shadowOf(main).getNextStartedActivity();
        // The driver option starts a direct call, not a dialer, with the driver's number as a tel:
        // URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0933111222", call.getDataString());

        option(card, R.id.contact_us);
        // Contact-us only opens the dialer.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());

        option(card, R.id.share_eta);
        shareBy(R.id.message_share);
        Intent sms = shadowOf(main).getNextStartedActivity();
        // The SMS has no recipient, and its body travels in the sms_body extra.
        assertEquals("sms:", sms.getDataString());
        assertEquals(shareText, sms.getStringExtra("sms_body"));

        option(card, R.id.share_eta);
        shareBy(R.id.email_share);
        // The email goes through a chooser, so the real send intent is wrapped in EXTRA_INTENT.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(shareText, email.getStringExtra(Intent.EXTRA_TEXT));

        option(card, R.id.share_eta);
        shareBy(R.id.whatsapp_share);
        // With that messaging app absent, the share ends in a toast rather than a started
        // activity.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoStorageTheTripIsStillSharedByEmail() throws Exception {
        View card = driverSetsOff();
        // the storage path leads through a plain file, so no image file can be written
        File plain = File.createTempFile("storage", null);
        plain.deleteOnExit();
        // Resolving under a regular file gives a path whose parent is not a directory, so nothing
        // can be created under it.
        ShadowEnvironment.setExternalStorageDirectory(plain.toPath().resolve("sdcard"));
        option(card, R.id.share_eta);
        shareBy(R.id.email_share);
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The email text is still the same without an image.
        assertEquals(main.getString(R.string.track_my_journey) + "\n" + "http://127.0.0.1:8089/share/" + bid,
                email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backOnTheCardItAsksOnceATickAndStillSpeaks() {
        View card = driverSetsOff();
        StubServer.control("move", "bid", bid, "lat", NEAR_LAT, "lng", LNG);
        // Waits until the home page's copy of the trip shows the move, so later requests can start
        // from NEAR_LAT.
        StubServer.await(() -> NEAR_LAT.equals(HomePageFragment.appointment.getDriver().getLat()));
        // the passenger leaves the app and comes back
        Object before = HomePageFragment.appointment;
        // A full leave-and-return cycle, which shows the card again on resume.
        screen.pause().stop().restart().start().resume();
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Stopping the screen did not shut the speech engine down; onInit is called by hand
        // because the shadow does not report it.
        assertFalse(shadowOf(voice).isShutdown());
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        while (shadowOf(main).getNextStartedService() != null) ;
        // one request a tick, not one for each time the card was shown
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        // Earlier service starts were drained above, so exactly one request after a single 10 s
        // tick shows the card did not subscribe a second time.
        Intent request = shadowOf(main).getNextStartedService();
        assertNull(shadowOf(main).getNextStartedService());
        // The service runs synchronously on the test thread, as Android would run it in the
        // background.
        Robolectric.buildIntentService(DistanceCalculatorService.class, request).create().handleIntent();
        StubServer.await(() -> text(card, R.id.driver_distance).endsWith("300 m"));
        // The arrival warning is spoken through the engine kept alive across the restart.
        assertEquals(main.getString(R.string.driver_will_arrive_your_pickup_location_soon), shadowOf(voice).getLastSpokenText());

        // once the home page has read the trip again, the card asks from where the driver moves next
        StubServer.await(() -> HomePageFragment.appointment != before);
        // runDistanceRequest only stops polling when a request carries FAR_LAT, so it does not
        // complete while the card still asks from the old position.
        StubServer.control("move", "bid", bid, "lat", FAR_LAT, "lng", LNG);
        runDistanceRequest(FAR_LAT);
    }

    @Test
    public void newsArrivingTogetherIsEachHandled() {
        bid = Trip.book(Trip.CASH);
        main = Trip.main().get();
        // The listener is built on the home page's trip, so that trip must have loaded first.
        StubServer.await(() -> HomePageFragment.appointment != null);
        List<String> heard = new ArrayList<>();
        // A dynamic proxy records each listener method's name in call order without writing an
        // implementation.
        AppointmentStatusListener.StatusListener listener = (AppointmentStatusListener.StatusListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AppointmentStatusListener.StatusListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                });
        AppointmentStatusListener socket = new AppointmentStatusListener(HomePageFragment.appointment, listener);
        // the driver sets off and arrives before the main thread has run the first
        socket.successCallback("p", "{\"a\":6,\"bid\":\"" + bid + "\",\"lt\":\"" + FAR_LAT + "\",\"lg\":\"" + LNG + "\"}");
        // Both messages are delivered before the main looper runs, so their handlers are queued
        // together.
        socket.successCallback("p", "{\"a\":7,\"bid\":\"" + bid + "\"}");
        // Running the queue shows both events were handled, in arrival order, with neither
        // dropped.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onDriverOnTheWay", "onDriverArrived"), heard);
    }

    @Test
    public void cancellingTheTripReturnsToAMainScreenWithoutTheBooking() throws Exception {
        View card = driverSetsOff();
        option(card, R.id.cancel_trip);

        // Waits until the cancel has finished and the main screen has started its successor.
        Intent next = StubServer.awaitNextActivity(main);
        assertEquals(main.getString(R.string.cancelling_trip),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(ResideMenuActivity.class.getName(), next.getComponent().getClassName());
        // The stored record for this booking carries status "4", compared with "8" when the server
        // refuses the cancel.
        assertEquals("4", stored().getString("status"));
        // the passenger's own cancel is not taken for the driver's on the next main screen
        assertNull(BaseApp.getPassenger().getCurrentAppointment());
    }

    @Test
    public void aCancelTheServerRefusesKeepsTheTrip() throws Exception {
        View card = driverSetsOff();
        // the driver starts the journey just before the passenger's cancel reaches the server
        StubServer.control("start", "bid", bid);
        // The journey has already started when the cancel is sent, so the server refuses it.
        option(card, R.id.cancel_trip);

        Intent next = StubServer.awaitNextActivity(main);
        assertEquals("8", stored().getString("status"));
        assertNotNull(BaseApp.getPassenger().getCurrentAppointment());
        // Building the next screen from the returned intent shows that the kept trip is restored,
        // with the journey started.
        main = Robolectric.buildActivity(ResideMenuActivity.class, next).setup().get();
        assertEquals(status(R.string.journey_started), text(awaitCard(), R.id.driver_status));
    }

    @Test
    public void theDriverCancellingShowsItAndReturnsToThePickupScreen() throws Exception {
        driverSetsOff();
        StubServer.control("cancel", "bid", bid);

        // The driver's cancel arrives asynchronously as a dialog fragment, so the test waits for
        // it to be added.
        StubServer.await(() -> shown(AlertDialogSupportFragment.class) != null);
        assertEquals(main.getString(R.string.driver_cancelled_this_booking), message(shown(AlertDialogSupportFragment.class)));
        // The card fragment is removed and the pickup bar returns.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(AppointmentFragment.class.getSimpleName()));
        assertEquals(View.VISIBLE, homePage().findViewById(R.id.pickup_bar).getVisibility());
        assertNull(BaseApp.getPassenger().getCurrentAppointment());
    }

    /**
     * Books the driver where the seed has him, opens the main screen, and has the driver set off
     * 1.2 km away: returns the card.
     */
    private View driverSetsOff() {
        // Sets bid, screen and main, which callers read afterwards.
        bid = Trip.book(Trip.CASH);
        main = (screen = Trip.main()).get();
        // the home page has looked the booking up and listens for its news
        StubServer.await(() -> HomePageFragment.appointment != null);
        // The driver sets off at FAR_LAT, 1.2 km north of the pickup.
        StubServer.control("setoff", "bid", bid, "lat", FAR_LAT, "lng", LNG);
        return awaitCard();
    }

    private View awaitCard() {
        // The card counts as ready only when found by tag, resumed, and showing a non-empty
        // status, so its view exists and has received news.
        StubServer.await(() -> {
            Fragment card = main.getSupportFragmentManager().findFragmentByTag(AppointmentFragment.class.getSimpleName());
            return card != null && card.isResumed() && text(card.getView(), R.id.driver_status).length() > 0;
        });
        return main.getSupportFragmentManager().findFragmentByTag(AppointmentFragment.class.getSimpleName()).getView();
    }

    /**
     * Moves the clock on by 10 s until the card asks for the distance from the driver at that
     * latitude, then runs DistanceCalculatorService as Android would.
     */
    private void runDistanceRequest(String driverLat) {
        // A one-element array lets the polled lambda keep the latest intent between polls.
        Intent[] request = new Intent[1];
        StubServer.await(() -> {
            // Each poll is one 10 s tick that keeps only the last started service. For example, if
            // a move to NEAR_LAT has not yet reached the card, the request still says FAR_LAT and
            // another tick follows.
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            Intent started;
            while ((started = shadowOf(main).getNextStartedService()) != null)
                request[0] = started;
            return request[0] != null && driverLat.equals(request[0].getStringExtra("driverLat"));
        });
        assertEquals(DistanceCalculatorService.class.getName(), request[0].getComponent().getClassName());
        // The destination is the pickup: String.valueOf(25.0339) gives "25.0339".
        assertEquals(String.valueOf(Trip.PICKUP_LAT), request[0].getStringExtra("desLat"));
        Robolectric.buildIntentService(DistanceCalculatorService.class, request[0]).create().handleIntent();
    }

    /** Opens the driver options under the card's arrow and taps one. */
    private void option(View card, int id) {
        // The arrow opens the options panel, which must be visible before an option is tapped.
        card.findViewById(R.id.driver_arrow).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.driver_parent).getVisibility());
        card.findViewById(id).performClick();
        // Lets the work posted by the tap run before the caller checks its effects.
        StubServer.settle(0);
    }

    private void shareBy(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
    }

    private View homePage() {
        return Booking.homePage(main).getView();
    }

    private <T extends DialogFragment> T shown(Class<T> type) {
        // Returns the first added fragment of the type, or null, so callers can poll until a
        // dialog appears.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isAdded())
                return type.cast(fragment);
        return null;
    }

    private static String message(DialogFragment dialog) {
        assertNotNull(dialog);
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String status(int text) {
        // Status text is the status string, a space, the plate label, a colon, then the plate, as
        // in "<status> <label>:TAX-1001".
        return main.getString(text) + " " + main.getString(R.string.plate_no) + ":TAX-1001";
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private JSONObject stored() throws JSONException {
        JSONArray all = Booking.bookings();
        // The loop has no bound: it returns on the record whose bid matches, and if none matches,
        // getJSONObject throws once i passes the array's end.
        for (int i = 0; ; i++)
            if (all.getJSONObject(i).getString("bid").equals(bid))
                return all.getJSONObject(i);
    }
}
