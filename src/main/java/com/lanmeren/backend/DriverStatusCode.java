/*
 * Driver-side status codes held as strings, so they must be compared with equals rather than ==.
 */
package com.lanmeren.backend;

public interface DriverStatusCode {

  String LIVE_BOOKING = "7";
  String CANCEL_BOOKING = "10";
  String PAY_DONE = "11";
  String DISPUTE_REPORT = "12";
  String LATER_BOOKING = "51";


}
