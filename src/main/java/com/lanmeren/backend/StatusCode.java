/*
 * Passenger-side trip status codes as strings. LATER_BOOKING and LIVE_BOOKING here hold different
 * values from the DriverStatusCode constants of the same names.
 */
package com.lanmeren.backend;

public interface StatusCode {

  String STATUS_PASSENGER_CANCELED_APT = "4"; //乘客取消預約單

  String STATUS_DRIVER_CANCELED_APT = "5"; //司機取消預約單

  String STATUS_DRIVER_ON_WAY = "6"; //司機往路上

  String STATUS_DRIVER_ON_ARRIVED = "7"; //司機已到達上車點

  String STATUS_TRIP_BEGIN = "8"; //行程開始

  String STATUS_INVOICE_RAISED = "9"; // 行程結束

  String LATER_BOOKING = "78";
  //預訂車成功，尚未接單

  String LIVE_BOOKING = "39";
  //即時叫車成功，正在派單中
}
