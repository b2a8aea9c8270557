package com.lanmeren.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmeren.utilities.NetworkUtil;

/************************************************************************************************************

 Class Name :   NetworkChangeReceiver
 Use        :   This class is used to detect network changes and broadcast the connectivity status
 ************************************************************************************************************/
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The status text must contain a comma. The part between the first and second comma
        // becomes the STATUS extra.
        String status = NetworkUtil.getConnectivityStatusString(context);
        String parts[] = status.split(",");
        Intent statusIntent = new Intent("com.lanmeren.internetStatus");
        statusIntent.putExtra("STATUS",parts[1]);
        // This is sent as a global broadcast, not a local one, under the action
        // com.lanmeren.internetStatus.
        context.sendBroadcast(statusIntent);

    }
}
