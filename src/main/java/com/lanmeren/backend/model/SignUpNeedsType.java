/*
 * Sign-up item type codes held as strings, one for each required item.
 */
package com.lanmeren.backend.model;

public interface SignUpNeedsType {
    String DRIVER_LICENCE = "1";
    String VEHICLE_REGISTRATION = "2";
    String BUSINESS_REGISTRATION_CERTIFICATE = "3";
    String BANK_ACCOUNT = "4";
    String DEALER = "5";
}
