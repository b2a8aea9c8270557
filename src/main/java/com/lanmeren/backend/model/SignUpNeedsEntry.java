/*
 * One sign-up item: its type, status and message, all as strings.
 */
package com.lanmeren.backend.model;

public class SignUpNeedsEntry {
    public String type;
    public String status;
    public String message;

}
