// Stand-in for Flurry's analytics SDK (com.flurry.android.FlurryAgent), which is not served. The
// analytics service can't be had here, so sessions are accepted and nothing is recorded or sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
