/*
 * Holds only the branch list from the "bankBranch" key, the same key that BankAccountData reads.
 */
package com.lanmeren.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BankBranchData {

    @SerializedName("bankBranch")
    private ArrayList<BankBranch> bankBranches;

    public ArrayList<BankBranch> getBankBranches() { return bankBranches; }

}
