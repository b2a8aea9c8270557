/*
 * Holds one BankBranchData object in its data field, beside the inherited error fields.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.BankBranchData;

public class BankBranchResponse extends Response {
    private BankBranchData data;

    public BankBranchData getData() {
        return data;
    }
}
