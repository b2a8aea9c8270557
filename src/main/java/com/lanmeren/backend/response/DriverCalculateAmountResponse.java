/*
 * Holds one DriverCalculateAmount object in data, read through getData, beside the error fields.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.DriverCalculateAmount;

public class DriverCalculateAmountResponse extends Response {

    private DriverCalculateAmount data;

    public DriverCalculateAmount getData() {
        return data;
    }
}
