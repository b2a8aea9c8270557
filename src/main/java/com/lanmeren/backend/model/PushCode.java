/*
 * String push codes split into Type and Action groups, plus an intent action string.
 */
package com.lanmeren.backend.model;

public interface PushCode {

    /**
     * Nested interfaces keep each group's codes apart. The codes are strings, so compare them with
     * equals.
     */
    interface Type {
        String NOW      = "1";
        String LATER    = "2";
    }

    interface Action {
        String DRIVER_ON_THE_WAY            = "6";
        String DRIVER_REACHED               = "7";
        String DRIVER_JOURNEY_BEGIN         = "8";
        String DRIVER_INVOICE_RAISED        = "9";
        String DRIVER_CANCELED_APPOINTMENT  = "10";
    }

    String INTENT_ACTION    = "com.lanmeren.driver.activity.push.popup";

}
