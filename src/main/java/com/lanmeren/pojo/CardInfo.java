package com.lanmeren.pojo;

import android.graphics.Bitmap;

import com.bralavel.common.model.CreditCard;

/**
 * One row of the stored-card list: the brand logo, the row's ID and displayed number, the expiry
 * and the card itself.
 */
public class CardInfo {

	private Bitmap card_image;
	private String card_id;
	private String expiryMonth;
	private String expiryYear;
	private String card_numb;
	private CreditCard card;

	public CardInfo(Bitmap card_image, String card_id, String expiryMonth,
			String expiryYear, String card_numb, CreditCard card) {
		this.card_image = card_image;
		this.card_id = card_id;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.card_numb = card_numb;
		this.card = card;
	}

	public Bitmap getCard_image() {
		return card_image;
	}

	public String getCard_id() {
		return card_id;
	}

	public String getCard_numb() {
		return card_numb;
	}

	public CreditCard getCard() {
		return card;
	}
}
