/*
 * Robolectric tests of appointment reminders and of push messages, each driven through the
 * broadcasts, alarms and notifications Android would use. Reminders are added with `Remind.add`
 * for bookings the stub server holds. `fire` runs one through the shadow alarm manager, and `tap`
 * opens the RemindActivity that its notification points to. Pushes come from the server's outbox:
 * `pushes` turns each into a Bundle of string extras, and `deliver` sends it as a GCM receive
 * broadcast. Every helper idles the main looper so receivers and transactions have run before the
 * test asserts. `setUp` starts the stub server first and then takes the shadow alarm manager,
 * which all tests share for counting and firing alarms.
 */
package com.lanmeren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lanmeren.BaseApp;
import com.lanmeren.GcmIntentService;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.SplashActivity;
import com.lanmeren.StubServer;
import com.lanmeren.appointment.Booking;
import com.lanmeren.appointment.Trip;
import com.lanmeren.common.charter.CharterCarContent;
import com.lanmeren.common.remind.RemindActivity;
import com.lanmeren.common.remind.RemindCab;
import com.lanmeren.core.Passenger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Issue 11's jobs, each through the receivers and RemindActivity as Android starts them, for the
 * passenger's later bookings the server holds: 107 a cab two days ahead, 108 a charter trip
 * ("Jiufen and Shifen day trip") three days ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersAndPushTest {

    /**
     * The application Robolectric runs; it sends broadcasts and provides the alarm and
     * notification services.
     */
    private Application app;
    /**
     * The shadow of the app's AlarmManager; it lists scheduled alarms and can fire one.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theReminderAlarmNotifiesAndOpensTheBookingsTimeAndAddresses() throws Exception {
        StubServer.signIn();
        // The cab booking's server record; its appointment time, pickup address and drop-off
        // address are compared with the reminder screen.
        JSONObject cab = booking("107");
        // the reminders the booking screen sets for a later booking (RequestPickup.onLaterBookingSuccess)
        new Remind(app).add(cab.getString("apptDt"), 1, 107);

        // Runs the first alarm whose request code is 107, which makes the reminder notification
        // under id 1.
        fire(107);
        Notification reminder = notifications().getNotification(1);
        assertEquals(app.getString(R.string.appointment_reminder), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text is filled with 1 and the word for hour, matching the one hour passed to `add`.
        assertEquals(String.format(app.getString(R.string.you_have_an_appointment_trip_will_begin_in_hour_after), 1, app.getString(R.string.hour)),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        RemindActivity remind = tap(reminder);
        // The cab details load from the server, so the test waits until the RemindCab fragment
        // exists before reading its views.
        StubServer.await(() -> remind.getSupportFragmentManager().findFragmentByTag(RemindCab.class.getSimpleName()) != null);
        View shown = remind.getSupportFragmentManager().findFragmentByTag(RemindCab.class.getSimpleName()).getView();
        assertEquals(cab.getString("apptDt"), text(shown, R.id.time));
        assertEquals(cab.getString("addr1"), text(shown, R.id.invoice_pickup_location));
        assertEquals(cab.getString("dropAddr1"), text(shown, R.id.invoice_dropoff_location));

        // Tapping the home-page row closes the reminder screen.
        remind.findViewById(R.id.rl_homepage).performClick();
        assertTrue(remind.isFinishing());
    }

    @Test
    public void aLaterReminderOpensItsOwnBookingTheCharterTrip() throws Exception {
        StubServer.signIn();
        new Remind(app).add(booking("107").getString("apptDt"), 1, 107);
        // Both bookings get reminders, so this checks that notification id 1 opens the booking of
        // the alarm that fired last.
        new Remind(app).add(booking("108").getString("apptDt"), 1, 108);

        fire(107);
        // Firing 108 after 107 posts again under id 1; Android replaces a notification posted
        // under the same id, so the tapped one is 108's.
        fire(108);
        RemindActivity remind = tap(notifications().getNotification(1));
        StubServer.await(() -> remind.getSupportFragmentManager().findFragmentByTag(CharterCarContent.class.getSimpleName()) != null);
        ArrayList<View> title = new ArrayList<>();
        // The charter trip's title appears somewhere in the window, showing that 108's trip was
        // loaded rather than the cab.
        remind.getWindow().getDecorView().findViewsWithText(title, "Jiufen and Shifen day trip", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(title.isEmpty());
    }

    @Test
    public void afterARebootTheSignedInPassengersLaterBookingsAreRemindedAgain() throws Exception {
        // nobody signed in: nothing to rebuild
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is handled on the main looper; idling runs it, so an empty alarm list
        // means nothing was scheduled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        StubServer.signIn();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Two later bookings, with two reminders each, make four alarms.
        StubServer.await(() -> alarms.getScheduledAlarms().size() == 4);

        // an hour before each, and at noon the day before
        TreeSet<Long> expected = new TreeSet<>();
        // For example, an appointment at 14:30 expects alarms at 13:30 that day and at 12:00 the
        // day before.
        for (String bid : new String[]{"107", "108"}) {
            // The server writes "date time" with a space; swapping in 'T' gives the ISO form that
            // `LocalDateTime.parse` accepts.
            LocalDateTime at = LocalDateTime.parse(booking(bid).getString("apptDt").replace(' ', 'T'));
            expected.add(millis(at.minusHours(1)));
            expected.add(millis(at.minusDays(1).toLocalDate().atTime(12, 0)));
        }
        // Both sides are sets, so the comparison ignores the order alarms were scheduled in.
        TreeSet<Long> set = new TreeSet<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            set.add(alarm.triggerAtTime);
        assertEquals(expected, set);
    }

    @Test
    public void aPushIsLeftToTheHomePageOtherwiseItsNotificationOpensTheApp() throws Exception {
        // A cash booking is made, and its booking id lets the server be told that this booking's
        // driver has set off.
        String bid = Trip.book(Trip.CASH);
        ActivityController<ResideMenuActivity> main = Trip.main();
        StubServer.control("setoff", "bid", bid);
        List<Bundle> pushes = pushes();
        // The first push in the outbox is the set-off one, with action "6".
        assertEquals("6", pushes.get(0).getString("action"));

        // While the home screen is resumed, the push is left to it, so no service is started.
        deliver(pushes.get(0));
        assertNull(shadowOf(app).getNextStartedService());

        // Once the home screen is paused, the same push must be handed to GcmIntentService.
        main.pause();
        deliver(pushes.get(0));
        Intent handle = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handle.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the captured intent is handled
        // here to post the notification.
        Robolectric.buildIntentService(GcmIntentService.class, handle).create().handleIntent();
        // The driver-on-the-way notification is posted under id 0, apart from the reminder id 1
        // used above.
        Notification notification = notifications().getNotification(0);
        assertEquals("Driver is on the way", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification reopens the app through its splash screen, not straight into a booking
        // screen.
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aPushOfAction10RemovesThatBookingsReminder() throws Exception {
        StubServer.signIn();
        new Remind(app).add(booking("107").getString("apptDt"), 1, 107);
        new Remind(app).add(booking("108").getString("apptDt"), 1, 108);
        // Two bookings with two reminders each.
        assertEquals(4, alarms.getScheduledAlarms().size());

        // the driver drops later booking 107: its push tells the app to forget the reminder
        StubServer.control("cancel", "bid", "107");
        List<Bundle> pushes = pushes();
        // The cancel push carries action "10", the action that removes a reminder.
        assertEquals("10", pushes.get(0).getString("action"));
        deliver(pushes.get(0));

        // Only 108's two alarms remain; each alarm's saved intent names the booking it belongs to.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            assertEquals(108, shadowOf(alarm.operation).getSavedIntent().getIntExtra("bookingId", 0));
    }

    /** The booking's details come after the passenger has left the screen: it shows them on return. */
    @Test
    public void aReminderScreenLeftWhileLoadingShowsTheBookingOnReturn() {
        StubServer.signIn();
        Passenger passenger = BaseApp.getPassenger();
        // The screen is opened as a notification tap would open it: the booking id, plus the
        // passenger's backend token, device id and email taken from the signed-in passenger.
        Intent opens = new Intent(app, RemindActivity.class).putExtra("bookingId", 107)
                .putExtra(RemindActivity.EXTRA_TOKEN, passenger.getBackendToken())
                .putExtra(RemindActivity.EXTRA_DEVICE_ID, passenger.getDeviceId())
                .putExtra(RemindActivity.EXTRA_EMAIL, passenger.getEmail());
        // the request waits in a queue that starts only once the screen is left
        RequestQueue slow = StubServer.holdRequests();
        ActivityController<RemindActivity> screen = Robolectric.buildActivity(RemindActivity.class, opens).setup();
        // Pausing, saving state and stopping before the queue starts means the booking details
        // arrive while the screen is stopped, after its state was saved.
        screen.pause().saveInstanceState(new Bundle()).stop();
        slow.start();
        RemindActivity remind = screen.get();
        // The RemindCab fragment must still be added while the screen is stopped.
        StubServer.await(() -> remind.getSupportFragmentManager().findFragmentByTag(RemindCab.class.getSimpleName()) != null);

        // On return the fragment added during the stop must be visible, not lost.
        screen.restart().resume();
        assertTrue(remind.getSupportFragmentManager().findFragmentByTag(RemindCab.class.getSimpleName()).isVisible());
    }

    /** Fires the hour-before alarm of the booking, as AlarmManager would. */
    private void fire(int bookingId) {
        // Finds the first scheduled alarm whose pending intent has the booking id as its request
        // code.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == bookingId) {
                alarms.fireAlarm(alarm);
                // Idling runs the alarm's receiver and whatever it posts, so its notification
                // exists when this returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no alarm carries the booking id.
        throw new AssertionError("no alarm for " + bookingId);
    }

    /** Taps the notification: runs the screen it opens. */
    private static RemindActivity tap(Notification notification) {
        // The PendingIntent's saved intent is the one Android would start when the notification is
        // tapped.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(RemindActivity.class, opens).setup().get();
    }

    /** The pushes the server sent the passenger (its GCM outbox), as the extras GCM delivers. */
    private static List<Bundle> pushes() throws JSONException {
        // The server's control call returns a JSON object whose "pushes" array lists what was sent
        // to the signed-in passenger's email, oldest first as indexed by the tests.
        JSONArray sent = new JSONObject(StubServer.control("pushes", "email", StubServer.EMAIL)).getJSONArray("pushes");
        List<Bundle> pushes = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) {
            Bundle extras = new Bundle();
            JSONObject push = sent.getJSONObject(i);
            for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value becomes a string extra; `getString` turns a number into its text, so
                // action 6 arrives as "6".
                extras.putString(key, push.getString(key));
            }
            pushes.add(extras);
        }
        return pushes;
    }

    /** Delivers a push as GCM does: an ordered c2dm RECEIVE broadcast to the app. */
    private void deliver(Bundle extras) {
        // The category is the app's package name, so the broadcast is matched by the app's own GCM
        // receiver.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtras(extras);
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the server's booking record with this bid.
     */
    private static JSONObject booking(String bid) throws JSONException {
        JSONArray all = Booking.bookings();
        // The loop has no end test: a bid not in the list runs past the end, and `getJSONObject`
        // then throws JSONException.
        for (int i = 0; ; i++)
            if (all.getJSONObject(i).getString("bid").equals(bid))
                return all.getJSONObject(i);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static long millis(LocalDateTime at) {
        // Reads the date-time in the JVM's default zone and gives epoch milliseconds, the unit
        // alarm trigger times use.
        return at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
