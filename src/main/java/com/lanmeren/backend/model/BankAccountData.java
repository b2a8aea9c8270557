/*
 * Payload of a bank-account response: the bank list, the BankAccount taken from the "driver" key,
 * the branch list and an update message. Gson fills each field from the key named in its
 * annotation.
 */
package com.lanmeren.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BankAccountData {
    @SerializedName("bankData")
    private ArrayList<Bank> banks;

    @SerializedName("driver")
    private BankAccount bankAccount;

    @SerializedName("bankBranch")
    private ArrayList<BankBranch> bankBranchs;

    @SerializedName("updateMessage")
    private String message;

    public ArrayList<Bank> getBanks() { return banks; }

    public BankAccount getBankAccount() { return bankAccount; }

    public ArrayList<BankBranch> getBankBranchs() { return bankBranchs; }

    public String getMessage() { return message; }

}
