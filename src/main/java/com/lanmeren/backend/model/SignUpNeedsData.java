/*
 * Sign-up checklist response: an overall status message and one SignUpNeedsEntry per required
 * item.
 */
package com.lanmeren.backend.model;

import java.util.ArrayList;

public class SignUpNeedsData {
    private String statusMessage;

    private ArrayList<SignUpNeedsEntry> status;

    public String getStatusMessage() { return statusMessage; }

    public ArrayList<SignUpNeedsEntry> getStatus() { return status; }

}
