package com.lanmeren.backend.model;

/**
 * One booking of the history list. statCode is the status code ("9" invoice raised, "4" and "5"
 * cancelled), status its display text and email the driver's. payStatus is "1" when paid and "2"
 * when the payment was cancelled with the booking; anything else means not paid.
 */
public class AppointmentDetail {
    private String statCode;
    private String status;
    private String apntDt;
    private String email;
    private String payStatus;

    public String getStatCode() {
        return statCode;
    }

    public String getStatus() {
        return status;
    }

    public String getApntDt() {
        return apntDt;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPayDone() {
        return "1".equals(payStatus);
    }

    public boolean isPayCanceled() {
        return "2".equals(payStatus);
    }
}
