/*
 * Keeps a saved list of credit cards plus a separate default card in a private preferences file,
 * each value turned into JSON with Gson, encrypted by Utility.encryptAES using the
 * password-derived key, and stored as Base64 text. Reads run the reverse path through decrypt, and
 * any failure along it comes back as an empty list or null rather than an exception. getCards
 * drops cards whose validateCard fails, and addCard and deleteCard read through getCards and
 * rewrite the whole list, so each write also discards those cards for good.
 */
package com.lanmeren.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralavel.common.model.CreditCard;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class CardManager
{
	private static final Charset	CHARSET	= Charset.forName("UTF-8");

	private SharedPreferences		pref;
	/**
	 * Passed with key to every encrypt and decrypt call, so both directions must keep using the
	 * same bytes or stored data can no longer be read.
	 */
	private byte					iv[]	= new byte[] { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 };
	private byte					key[];
	private Gson					gson;

	private static final String		CARDS			= "cards";
	private static final String		DEFAULT_CARD	= "default_card";

	public void deleteCard(CreditCard card)
	{
		// Nothing is stored yet, so there is nothing to remove and no default to clear.
		String cardsText = pref.getString(CARDS, "");
		if (cardsText.length() == 0)
		{
			return;
		}

		ArrayList<CreditCard> cards = getCards();
		CreditCard defaultCard = getDefaultCard();
		// Checked before removal so the stored default never outlives the card it points to.
		if (defaultCard != null && card.equals(defaultCard))
		{
			setDefaultCard(null);
		}
		// Removes only the first card equal to the argument; if none matches, the list is still
		// saved, now without any invalid cards.
		cards.remove(card);
		saveCards(cards);
	}

	public void addCard(CreditCard card)
    {
		ArrayList<CreditCard> cards = getCards();
		cards.add(card);
		saveCards(cards);
	}

	private void saveCards(ArrayList<CreditCard> cards)
    {
		String jsonText = gson.toJson(cards);
		String encryptText = encrypt(jsonText);
		// A failed encryption writes nothing, leaving the previously stored list in place.
		if(encryptText != null) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(CARDS, encryptText);
			editor.apply();
		}
	}

	private String encrypt(String text)
    {
		byte[] encodedBytes = Utility.encryptAES(iv, key, text.getBytes(CHARSET));
		return encodedBytes == null ? null : Base64.encodeToString(encodedBytes, Base64.DEFAULT);
	}

	private String decrypt(String encryptText)
    {
		byte[] decodeBytes = Utility.decryptAES(iv, key, Base64.decode(encryptText.getBytes(CHARSET), Base64.DEFAULT));
		return decodeBytes == null ? null : new String(decodeBytes, CHARSET);
	}

	private ArrayList<CreditCard> loadCards() throws Exception
    {
		ArrayList<CreditCard> cards;
		String cardEncodedText = pref.getString(CARDS, "");
		// An empty value, a failed decryption and a null parse all throw, and getCards turns each
		// of them into an empty list.
		if (cardEncodedText.length() == 0) {
			throw new Exception();
		}
		String cardDecoded = decrypt(cardEncodedText);
		if (cardDecoded == null) {
			throw new Exception();
		}
		cards = gson.fromJson(cardDecoded, new TypeToken<ArrayList<CreditCard>>(){}.getType());
		if (cards == null) {
			throw new Exception();
		}
		return cards;
	}

	public ArrayList<CreditCard> getCards()
    {
		ArrayList<CreditCard> cards;
		try
		{
			cards = loadCards();
		} catch (Exception e) {
			return new ArrayList<>();
		}

		Iterator<CreditCard> i = cards.iterator();
		while (i.hasNext())
		{
			CreditCard card = i.next();
			// Invalid cards are filtered on every read, but the stored text keeps them until the
			// next save.
			if (!card.validateCard())
				i.remove();
		}

		return cards;
	}

	public void setDefaultCard(CreditCard card)
    {
		SharedPreferences.Editor editor = pref.edit();
		if (card == null)
		{
			editor.remove(DEFAULT_CARD);
			editor.apply();
		}
		else
		{
			String text = gson.toJson(card);
			String encryptText = encrypt(text);
			editor.putString(DEFAULT_CARD, encryptText);
			editor.apply();
		}
	}

	@Nullable
	public CreditCard getDefaultCard()
    {
		String encryptText = pref.getString(DEFAULT_CARD, "");
		if (encryptText.length() == 0)
		{
			return null;
		}
		String decryptText = decrypt(encryptText);
		if (decryptText != null)
		{
			// Unlike getCards, the default card is returned without a validateCard check.
			return gson.fromJson(decryptText, CreditCard.class);
		}
		else
		{
			return null;
		}
	}

	public void clear()
    {
		// Wipes both the card list and the default card, along with anything else in this file.
		pref.edit().clear().apply();
	}

	public CardManager(Context context, String password)
    {
		// Pads with zero bytes or truncates to exactly 32 bytes; a 5-byte password gives 5
		// password bytes followed by 27 zeros.
		key = Arrays.copyOf(password.getBytes(CHARSET), 32);
		pref = context.getSharedPreferences("carbar_card", Context.MODE_PRIVATE);
		gson = new  Gson();
	}
}
