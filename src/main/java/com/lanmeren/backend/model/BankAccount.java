/*
 * Gson-mapped bank details holding the current bank code, account number and branch code, plus a
 * second set of modify_* fields that also carry a bank name and a branch name. Gson fills every
 * field from the JSON key named in its annotation. The fields are read only through getters, and
 * none has a setter.
 */
package com.lanmeren.backend.model;

import com.google.gson.annotations.SerializedName;

public class BankAccount {
    @SerializedName("bank_code")
    private String bankCode;

    @SerializedName("bank_account")
    private String accountNumber;

    @SerializedName("bank_branch")
    private String bankBranchCode;

    /**
     * The modify_* group is kept apart from the three current-value fields above. A field stays
     * null when its JSON key is absent.
     */
    @SerializedName("modify_bank_code")
    private String modifyBankCode;

    @SerializedName("modify_bank_account")
    private String modifyBankAccount;

    @SerializedName("modify_bank_branch")
    private String modifyBankBranch;

    @SerializedName("modify_bank_name")
    private String modifyBankName;

    @SerializedName("modify_bank_branch_name")
    private String modifyBankBranchName;

    public String getBankCode() { return bankCode; }

    public String getAccountNumber() { return accountNumber; }

    public String getBankBranchCode() { return bankBranchCode; }

    public String getModifyBankCode() { return modifyBankCode; }

    public String getModifyBankAccount() { return modifyBankAccount; }

    public String getModifyBankBranch() { return modifyBankBranch; }

    public String getModifyBankName() { return modifyBankName; }

    public String getModifyBankBranchName() { return modifyBankBranchName; }

}
