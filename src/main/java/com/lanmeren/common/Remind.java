/*
 * Schedules and cancels trip reminder alarms with AlarmManager. add skips trips that have already
 * started and sets one alarm a given number of hours before departure. When the trip is not today,
 * it also sets a second alarm at noon the day before. Both alarms broadcast the package-specific
 * remind action with a title, message and booking id for RemindReceiver. Each booking uses two
 * request codes, id and id + 10000, which remove cancels together, and the current time comes from
 * a replaceable NowProvider.
 */
package com.lanmeren.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/**
 * <h1>行程提醒服務</h1>
 * 註冊與移除提醒功能
 * <br><Br><b>註冊範例：</b><br>
 * <code>
 * Remind remind=new Remind(this);<br>
 * remind.add("2016-08-21T00:00:00",1,1);
 * </code>
 * <br>
 * <br>
 * <b>取消範例：</b><br><br>
 * <code>
 * Remind remind=new Remind(this);<br>
 * remind.remove(1);
 * </code>
 */
public class Remind {

    /**
     * Device default zone, used both to read the current time and to turn the zone-less date-times
     * into epoch milliseconds.
     */
    public static final TimeZone TIME_ZONE = TimeZone.getDefault();
    private final AlarmManager alarmManager;
    private Context context;
    /**
     * Clock source; it is protected so a subclass can swap it and control what counts as past or
     * today.
     */
    protected NowProvider nowProvider;

    public Remind(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.nowProvider = new DefaultNowProvider();
    }

    /**
     * 設定一組行程提醒
     *
     * @param time         行程出發時間
     * @param hoursBefore  在幾小時前進行提醒
     * @param idForCancels 當中止提醒時用來識別的數字
     */
    public void add(String time, int hoursBefore, int idForCancels) {

        // time is date-time text in the form shown in the class example; it is parsed again by the
        // date helpers below.
        DateTime startTrip = new DateTime(time);

        if (isInThePast(startTrip)) {
            return;
        }

        try {
            this.addAlarm(
                    getDateBeforeHour(time, hoursBefore),
                    String.format(context.getString(R.string.you_have_an_appointment_trip_will_begin_in_hour_after), hoursBefore, context.getString(R.string.hour)),
                    idForCancels,
                    idForCancels);

            // A trip departing today gets no day-before alarm, since noon of the previous day has
            // already passed.
            if (notSameDay(startTrip)) {
                // The + 10000 offset keeps the day-before alarm's request code apart from the
                // hour-before one, and remove uses the same offset.
                this.addAlarm(
                        getDateBeforeDay(time, 1),
                        String.format(context.getString(R.string.you_have_an_appointment_trip_will_begin_in_tomorrow), time),
                        idForCancels,
                        idForCancels + 10000);
            }
        } catch (Exception e) {
            // Any failure in formatting or scheduling shows a toast instead of throwing; an alarm
            // set before the failure stays set.
            Toast.makeText(context, R.string.set_remind_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInThePast(DateTime startTrip) {
        return nowProvider.getNow(TIME_ZONE).gt(startTrip);
    }

    private boolean notSameDay(DateTime startTrip) {
        return !nowProvider.getNow(TIME_ZONE).isSameDayAs(startTrip);
    }

    /**
     * 移除已註冊的單一行程提醒
     *
     * @param idForCancels 當新增提醒時所給予的識別碼
     */
    public void remove(int idForCancels) {

        try {
            // Cancels both request codes that add may have used.
            this.removeAlarm(idForCancels);
            this.removeAlarm(idForCancels + 10000);
        } catch (Exception e) {
            Toast.makeText(context, R.string.remove_remind_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void addAlarm(long startDate, String message, int bookingId, int alarmId) {

        Intent notifyIntent = new Intent(getIntentAction(context));
        notifyIntent.putExtra("title", context.getString(R.string.appointment_reminder));
        notifyIntent.putExtra("message", message);
        notifyIntent.putExtra("bookingId", bookingId);

        // alarmId is the request code that tells each alarm's PendingIntent apart; FLAG_ONE_SHOT
        // lets it be used only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, notifyIntent,
                PendingIntent.FLAG_ONE_SHOT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, startDate, pendingIntent);
    }

    private void removeAlarm(int alarmId) {
        // Android matches PendingIntents by action and request code, not extras, so a bare intent
        // with the same action finds the alarm set by addAlarm.
        Intent notifyIntent = new Intent(getIntentAction(context));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, notifyIntent,
                PendingIntent.FLAG_ONE_SHOT);
        alarmManager.cancel(pendingIntent);
    }

    private long getDateBeforeHour(String time, int hour) {

        DateTime departure = new DateTime(time);
        // Subtracts hours only; for example, a 09:00 departure with hour = 1 gives 08:00.
        DateTime newDateTime = departure.minus(0, 0, 0, hour, 0, 0, 0, DateTime.DayOverflow.LastDay);
        return newDateTime.getMilliseconds(TIME_ZONE);
    }

    private long getDateBeforeDay(String time, int day) {

        DateTime departure = new DateTime(time);
        DateTime newDateTime = departure.minus(0, 0, day, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);

        // Keeps the date but sets the time to 12:00:00, so the alarm fires at noon of the previous
        // day whatever the departure time.
        DateTime resultDateTime = new DateTime(newDateTime.getYear(), newDateTime.getMonth(), newDateTime.getDay(), 12, 0, 0, null);

        return resultDateTime.getMilliseconds(TIME_ZONE);
    }

    public static String getIntentAction(Context context) {
        // RemindReceiver accepts only broadcasts with this action.
        return context.getApplicationContext().getPackageName() + ".remind";
    }

    protected interface NowProvider {

        DateTime getNow(TimeZone timeZone);
    }

    private class DefaultNowProvider implements NowProvider {

        public DefaultNowProvider() {
        }

        @Override
        public DateTime getNow(TimeZone timeZone) {
            return DateTime.now(timeZone);
        }
    }
}
