/*
 * Callback that receives an API_Base result when a background task finishes.
 */
package com.torritor.tw.mobilesdk;

public interface AllpayBackgroundTaskCompleted {
    void onAllpayBackgroundTaskCompleted(API_Base result);
}
