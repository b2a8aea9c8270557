/*
 * Pairs a numeric payment type id with its title.
 */
package com.lanmeren.backend.model;

public class PaymentType {
    public int paymentTypeID;
    public String paymentTitle;

}
