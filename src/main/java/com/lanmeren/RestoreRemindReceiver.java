/*
 * On a rebuild-remind callback, passes the stored passenger's backend token and device id to the
 * inherited rebuild, skipping it when either is null.
 */
package com.lanmeren;

import android.content.Context;

import com.lanmeren.common.RebuildRemindReceiver;
import com.lanmeren.core.Passenger;

public class RestoreRemindReceiver extends RebuildRemindReceiver {
    @Override
    protected void onRebuildRemind(Context context) {
        Passenger passenger = BaseApp.getPassenger();
        if (passenger.getBackendToken() != null && passenger.getDeviceId() != null) {
            rebuild(context, passenger.getBackendToken(), passenger.getDeviceId());
        }
    }
}
