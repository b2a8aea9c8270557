// Stand-in for Google Play services' com.google.android.gms.common.api.Status: the outcome of an
// API call (0 success; 17 API_NOT_CONNECTED as in CommonStatusCodes).
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int API_NOT_CONNECTED = 17;
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
