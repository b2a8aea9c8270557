package com.lanmeren.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.utilities.CardManager;
import com.bralavel.common.model.CreditCard;

/**
 * Menu page of the cards saved on this device: each card's brand and last four digits, with the
 * default one marked. Cards are added through AddCardActivity and the default is chosen through
 * ChangeCardActivity. The list is rebuilt in onResume, so it shows what those screens stored.
 */
public class PaymentFragment extends Fragment implements View.OnClickListener {

	private ArrayAdapter<String> adapter;
	private View change_default;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.payment_page, container, false);

		ListView card_list = view.findViewById(R.id.payment_cards_list);
		// With no cards the list is hidden and the "no cards" text shows instead.
		card_list.setEmptyView(view.findViewById(R.id.payment_no_cards));
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		card_list.setAdapter(adapter);

		change_default = view.findViewById(R.id.payment_change_default);
		change_default.setOnClickListener(this);
		view.findViewById(R.id.payment_add_card).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadCardData();
	}

	private void loadCardData() {
		CardManager cardManager = BaseApp.getCardManager();
		CreditCard defaultCard = cardManager.getDefaultCard();

		adapter.clear();
		for (CreditCard card : cardManager.getCards()) {
			String row = getString(R.string.payment_page_card_row, getBrand(card.getType()), card.getLast4());
			// Cards are equal by number, so the default card matches its stored copy.
			if (card.equals(defaultCard)) {
				row = row + "  " + getString(R.string.payment_page_default_card);
			}
			adapter.add(row);
		}
		// A default can only be chosen once there is a card.
		change_default.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private String getBrand(CreditCard.CardType type) {
		switch (type) {
			case VISA:
				return getString(R.string.payment_page_brand_visa);
			case MASTER_CARD:
				return getString(R.string.payment_page_brand_master_card);
			case JCB:
				return getString(R.string.payment_page_brand_jcb);
			case UNIONPAY:
				return getString(R.string.payment_page_brand_unionpay);
			default:
				return getString(R.string.payment_page_brand_unknown);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.payment_add_card) {
			startActivity(new Intent(getActivity(), AddCardActivity.class));
			getActivity().overridePendingTransition(R.anim.anim_two, R.anim.anim_one);
		}
		if (v.getId() == R.id.payment_change_default) {
			startActivity(new Intent(getActivity(), ChangeCardActivity.class));
			getActivity().overridePendingTransition(R.anim.anim_two, R.anim.anim_one);
		}
	}
}
