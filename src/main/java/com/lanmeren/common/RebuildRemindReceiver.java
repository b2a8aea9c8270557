/*
 * Restores trip reminders after the device boots. onReceive creates a Remind when none exists yet
 * and calls the subclass's onRebuildRemind only for the boot-completed action. rebuild is the
 * shared helper: it fetches the user's bookings with a token and device id and schedules a
 * reminder one hour before each.
 */
package com.lanmeren.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.model.BookingEntry;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 從伺服器下載行程至提醒服務
 */
public abstract class RebuildRemindReceiver extends BroadcastReceiver {

    protected Remind remind;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (null == remind) {
            remind = new Remind(context);
        }

        // 開機事件
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // Alarms set through AlarmManager are cleared on reboot, so they have to be scheduled
            // again here.
            onRebuildRemind(context);
        }
    }

    /**
     * 開機完成時觸發，由子類別實作重建提醒
     */
    protected abstract void onRebuildRemind(Context context);

    /**
     * 透過登入資訊，從伺服器中下載待出發的行程，並註冊到 AlarmManager 中進行提醒。
     */
    public static void rebuild(final Context context, String token, String deviceId) {

        AuthParams authParams = new AuthParams(token, deviceId);

        Backend.getBookingId(authParams)
                .flatMap(new Func1<ArrayList<BookingEntry>, Observable<BookingEntry>>() {
                    @Override
                    public Observable<BookingEntry> call(ArrayList<BookingEntry> bookingEntries) {
                        // Turns the fetched list into one emission per booking, so the subscriber
                        // below handles entries one at a time.
                        return Observable.from(bookingEntries);
                    }
                })
                .subscribe(new Action1<BookingEntry>() {
                    @Override
                    public void call(BookingEntry bookingEntry) {
                        // The numeric booking id becomes the alarm's request code, so
                        // Remind.remove with the same id cancels this reminder.
                        int requestCode = Integer.parseInt(bookingEntry.bookingId);
                        new Remind(context).add(bookingEntry.datetime, 1, requestCode);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

}
