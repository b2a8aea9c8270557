package com.lanmeren.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * "&lt;network type&gt;,1" when a network is connected, "Not connected,0" otherwise: the part
     * after the comma is the STATUS that NetworkChangeReceiver broadcasts.
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return activeNetwork.getTypeName() + ",1";
        }
        return "Not connected,0";
    }
}
