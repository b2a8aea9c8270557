/*
 * Extends the shared Response with a data field that Gson fills with the BankAccountData payload.
 */
package com.lanmeren.backend.model;

import com.lanmeren.backend.response.Response;

public class BankAccountResponse extends Response {
    private BankAccountData data;

    public BankAccountData getData() { return data; }

}
