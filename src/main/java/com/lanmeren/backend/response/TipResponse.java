package com.lanmeren.backend.response;

/**
 * Tip, new total and fare after updateTip, as the strings received. An empty tip means none.
 */
public class TipResponse extends Response {
    private String tip;
    private String amount;
    private String fare;

    public String getTip() {
        return tip;
    }

    public String getAmount() {
        return amount;
    }

    public String getFare() {
        return fare;
    }
}
