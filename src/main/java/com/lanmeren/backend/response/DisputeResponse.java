/*
 * Carries a trade number and a skipCreditCard flag, beside the inherited error fields.
 */
package com.lanmeren.backend.response;

public class DisputeResponse extends Response {

	protected String tradeNo;
	private boolean skipCreditCard;

	public String getTradeNo() {
		return tradeNo;
	}

	public boolean isSkipCreditCard() {
		return skipCreditCard;
	}
}
