/*
 * Adds nothing to Response, so the reply is read only through the inherited error number, flag and
 * message.
 */
package com.lanmeren.backend.response;

public class BookAppointmentResponse extends Response {

}
