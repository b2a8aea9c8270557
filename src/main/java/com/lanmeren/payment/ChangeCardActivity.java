/*
 * Lists the cards held by the shared CardManager, each row showing a logo and the last four
 * digits, with a footer row for adding a card. Tapping the footer starts AddCardActivity with
 * request code 1, and a RESULT_OK reply makes the list rebuild from the manager. Tapping a card
 * makes it the manager's default and returns its image, id and number as extras with RESULT_OK.
 * The back button, the outer layout and system back all close the screen with a fade and
 * slide-down transition.
 */
package com.lanmeren.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.pojo.CardInfo;
import com.lanmeren.utilities.CardManager;
import com.lanmeren.utils.CardUtil;
import com.bralavel.FlurryAgentFragment;
import com.bralavel.common.model.CreditCard;

import java.util.ArrayList;
import java.util.List;

public class ChangeCardActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView card_list;
	private CustomListViewAdapter adapter;
	private List<CardInfo> rowItems;
	private CardManager cardManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_card);

		// initializeVariables must come before loadCardData, because it finds card_list and
		// creates rowItems, and loadCardData uses both.
		initializeVariables();
		cardManager = BaseApp.getCardManager();
		loadCardData();
		getFragmentManager()
		.beginTransaction()
		.add(new FlurryAgentFragment(), FlurryAgentFragment.class.getSimpleName())
		.commit();
	}
	
	/**
	 * Rebuilds rowItems from the manager's current cards and sets a new adapter each time. With no
	 * saved cards, only the footer row is shown.
	 */
	private void loadCardData() {

		ArrayList<CreditCard> cards = cardManager.getCards();

		rowItems.clear();

		for (int i = 0; i < cards.size(); i++) {
			CreditCard currCard = cards.get(i);
			
			Bitmap bitmap = CardUtil.getCreditCardLogo(currCard.getType(), this);
			// The CreditCard itself is stored in the row, so onItemClick can pass it to
			// setDefaultCard.
			CardInfo item = new CardInfo(bitmap, currCard.getLast4(),
						currCard.getExpiryMonth(), currCard.getExpiryYear(),
						currCard.getLast4() , currCard);
			rowItems.add(item);
		}

		adapter = new CustomListViewAdapter(this, R.layout.change_card_list_row,
				rowItems);
		card_list.setAdapter(adapter);
	}

	private void initializeVariables() {

		card_list = findViewById(R.id.change_cards_list_view);
		RelativeLayout rl_change_card = findViewById(R.id.rl_change_card);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The footer is inflated without a parent and added here, before loadCardData calls
		// setAdapter; older Android versions reject addFooterView after an adapter has been set.
		View fotter_view = inflater.inflate(R.layout.add_card_fotter, null);
		card_list.addFooterView(fotter_view);
		RelativeLayout add_cc_bt = fotter_view.findViewById(R.id.add_card_rel_fotter);

		ImageButton back_btn = findViewById(R.id.login_back_button);
		
		TextView txt_Select_Payment = findViewById(R.id.txt_select_payment);
		txt_Select_Payment.setPaintFlags(txt_Select_Payment.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);

		back_btn.setOnClickListener(this);
		add_cc_bt.setOnClickListener(this);
		card_list.setOnItemClickListener(this);
		rl_change_card.setOnClickListener(this);

		// Created once here; later loads clear and refill this same list instead of replacing it.
		rowItems = new ArrayList<CardInfo>();

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 matches the one used when the footer starts AddCardActivity, so only a
		// saved card triggers a reload.
		if (requestCode == 1 &&  resultCode == Activity.RESULT_OK) {
			loadCardData();
		}
	}

	@Override
	public void onClick(View v) {


		if (v.getId() == R.id.add_card_rel_fotter) {

			Intent intent = new Intent(this, AddCardActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.anim_two, R.anim.anim_one);
		}
		if (v.getId() == R.id.login_back_button) {
			closeThisActivity();
		}
		if (v.getId() == R.id.rl_change_card) {
			closeThisActivity();
		}
	}
	
	public void closeThisActivity() {
		this.finish();
		overridePendingTransition(R.anim.mainfadein, R.anim.slide_down_acvtivity);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {


		CardInfo cardInfo = (CardInfo) adapterView.getItemAtPosition(pos);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("Image",cardInfo.getCard_image());
		returnIntent.putExtra("ID",cardInfo.getCard_id());
		returnIntent.putExtra("NUMB",cardInfo.getCard_numb());
		
		// The chosen card becomes the manager's default before the result is returned;
		// PayBillByCardService later charges getDefaultCard, so this choice decides which card is
		// billed.
		cardManager.setDefaultCard(cardInfo.getCard());
		setResult(Activity.RESULT_OK, returnIntent);
		closeThisActivity();
	}
	
	@Override
	public void onBackPressed() {
		closeThisActivity();
		
	}
	
/**
 * Binds each CardInfo to a row showing its logo bitmap and its number text, using the ViewHolder
 * pattern.
 */
class CustomListViewAdapter extends ArrayAdapter<CardInfo>{

		Context context;
	
		public CustomListViewAdapter(Context context, int resourceId,
				List<CardInfo> items) {
			super(context, resourceId, items);
			this.context = context;
		}
		
		private class ViewHolder {
			RelativeLayout change_card_relative;
			ImageView card_image;
			TextView card_numb;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			CardInfo cardInfo = getItem(position);

			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			
			// A new row is inflated only when there is no recycled view to reuse. Its looked-up
			// child views are then kept in the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.change_card_list_row, null);
				holder = new ViewHolder();
				
				holder.card_numb = convertView.findViewById(R.id.card_numb_row_change);
				holder.card_image = convertView.findViewById(R.id.card_img_row_change);
				holder.change_card_relative = convertView.findViewById(R.id.change_card_relative);
				
				convertView.setTag(holder);
				
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
			// The background, image and text are set on every bind, because a recycled row still
			// holds the previous card's values.
			holder.change_card_relative.setBackgroundResource(R.drawable.fotter_payment_selector);
			holder.card_image.setImageBitmap((cardInfo.getCard_image()));
			holder.card_numb.setText(cardInfo.getCard_numb());
			
		return convertView;
	}
		
}

}
