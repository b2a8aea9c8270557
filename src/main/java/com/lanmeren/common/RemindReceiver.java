/*
 * Base receiver for reminder alarms. For broadcasts with Remind's action, it reads the title,
 * message and booking id; missing strings become empty and a missing id becomes 0. It passes the
 * id to the subclass's onRemindReceive, then posts a notification that opens the subclass's chosen
 * screen when tapped.
 */
package com.lanmeren.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

/**
 * 設定提醒事件所要接收到的事件<br>
 *
 * @see Remind
 */
public abstract class RemindReceiver extends BroadcastReceiver {

    protected Remind remind;

    /**
     * 處理提醒事件
     *
     * @param id 請參考 addAlarm 的 bookingId 參數
     */
    protected abstract void onRemindReceive(int id);

    /**
     * 覆寫成提醒所要跳出的畫面
     *
     * @return Intent
     */
    protected abstract Intent getNotificationClickIntent(Context context);

    /**
     * 通知欄所要顯示的圖示 Resource ID
     */
    @DrawableRes
    protected abstract int getNotificationIcon();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == remind) {
            remind = new Remind(context);
        }

        if (Remind.getIntentAction(context).equals(intent.getAction())) {

            String title = (null == intent.getStringExtra("title")
                    ? ""
                    : intent.getStringExtra("title"));
            String message = (null == intent.getStringExtra("message")
                    ? ""
                    : intent.getStringExtra("message"));
            // Remind.addAlarm always puts this extra; 0 applies only if it is absent.
            int bookingId = intent.getIntExtra("bookingId", 0);

            onRemindReceive(bookingId);
            this.sendNotification(context, title, message);
        }
    }

    protected void sendNotification(Context context, String title, String message) {

        Intent intent = getNotificationClickIntent(context);
        // Every notification reuses one PendingIntent (request code 0); FLAG_UPDATE_CURRENT gives it
        // this reminder's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Vibrates for one second after a one-second delay and flashes the red light three seconds
        // on, three seconds off.
        Notification notification = builder
                .setSmallIcon(getNotificationIcon())
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .build();

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification is dismissed when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id of 1 means a new reminder replaces any reminder notification still showing.
        manager.notify(1, notification);
    }


}
