/*
 * Runs a booking screen where the user confirms a pickup, may add a drop-off or a charter package,
 * then picks a payment method and promo codes before sending a pickup request. onViewCreated reads
 * the pickup address, coordinates, later date and a Service from the fragment arguments.
 * setupConfirmPickup then decides which bars and payment options are shown. Child screens (address
 * search, fare quote, charter, card change and the request itself) are started with
 * startActivityForResult. Their results are written back into shared fields in onActivityResult,
 * and the intent builders read those fields later. paymentType stays null until cash or a card is
 * chosen, and a request cannot start before that.
 */
package com.lanmeren.appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanmeren.BaseApp;
import com.lanmeren.FareQuoteActivity;
import com.lanmeren.HomeChildFragment;
import com.lanmeren.R;
import com.lanmeren.SearchAddressGooglePlacesActivity;
import com.lanmeren.backend.CouponUtil;
import com.lanmeren.backend.model.Coupon;
import com.lanmeren.backend.model.ServicePaymentType;
import com.lanmeren.charter.CharterCar;
import com.lanmeren.core.Service;
import com.lanmeren.dialog.AlertDialogFragment;
import com.lanmeren.dialog.AlertDialogSupportFragment;
import com.lanmeren.dialog.PromoCodeDialogFragment;
import com.lanmeren.payment.ChangeCardActivity;
import com.lanmeren.utilities.CardManager;
import com.lanmeren.utilities.Utility;
import com.lanmeren.view.ConfirmPickupView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.bralavel.BaseApplication;
import com.bralavel.common.model.CreditCard;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hosted under a home page fragment reached through getHomePageFragment. It handles
 * ConfirmPickupView's bar and button callbacks, and plain clicks on the payment sheet and the
 * promo layout.
 */
public class AppointmentEditorFragment extends HomeChildFragment implements
		ConfirmPickupView.OnViewClickListener, View.OnClickListener {

	private final String TAG = AppointmentEditorFragment.class.getSimpleName();

	/**
	 * Extra keys read from the address search and fare quote result intents in onActivityResult.
	 */
	public static final String EXTRA_TO_LATITUDE = "TO_LATITUDE";
	public static final String EXTRA_TO_LONGITUDE = "TO_LONGITUDE";
	public static final String EXTRA_FROM_LATITUDE = "FROM_LATITUDE";
	public static final String EXTRA_FROM_LONGITUDE = "FROM_LONGITUDE";
	public static final String EXTRA_FROM_SEARCH_ADDRESS = "from_SearchAddress";
	public static final String EXTRA_TO_SEARCH_ADDRESS = "to_SearchAddress";
	public static final String EXTRA_LATITUDE_SEARCH = "LATITUDE_SEARCH";
	public static final String EXTRA_LONGITUDE_SEARCH = "LONGITUDE_SEARCH";
	public static final String EXTRA_SEARCH_ADDRESS = "SearchAddress";
	public static final String EXTRA_ADDRESS_NAME = "ADDRESS_NAME";
	public static final String EXTRA_SEARCH_STREET = "SearchStreet";
	

	/**
	 * Argument keys. onViewCreated reads the pickup address, both pickup coordinates and the later
	 * date by these names, and the Service under the literal key "service".
	 */
	public static final String PICKUP_ADDRESS = "pickupAddress";
	public static final String FROM_LAT = "fromLat";
	public static final String FROM_LNG = "fromLng";
	public static final String NEAREST_DRIVERS = "nearestDrivers";
	public static final String LATER_BOOKING_DATE = "laterBookingDate";
	public static final String SERVICE_NAME = "requestText";
	public static final String MAX_SIZE = "maxSize";

	// ==================== Request Code =====================

	private final int REQUEST_PICKUP = 19;
	/**
	 * Request codes that route each child screen's result to its branch in onActivityResult, so
	 * they must stay distinct from one another.
	 */
	private final int REQUEST_SEARCH_DROP_LOCATION = 16;
	private final int REQUEST_CHANGE_CARD = 17;
	private final int REQUEST_FARE_QUOTE = 1;
	private final int REQUEST_PACKAGE_TOUR = 111;
	private static final int REQUEST_PICKUP_LOCATION = 18;
	
	public static final String CAR_TYPE_ID = "carTypeId";
    /**
     * Values sent as PAYMENT_TYPE to the request screen; paymentType holds one of these or null.
     */
    public static final String PAYMENT_CARD = "1";
	public static final String PAYMENT_CASH = "2";

	
	
	private ConfirmPickupView confirmPickupView;
	
	private RelativeLayout choosePaymentLayout;
	
	private LinearLayout showPromoLayout;
	
	/**
	 * Set once from the arguments. onViewCreated closes the screen when it is missing, so later
	 * methods use it without a null check.
	 */
	private Service service;
	private String pickupAddress;
	private String dropOffAddress;
	/**
	 * Coordinates are kept as the strings received from arguments and intents.
	 * openRequestPickupActivity parses the pickup pair with Double.parseDouble.
	 */
	private String fromLatitude;
	private String fromLongitude;
	private String toLatitude;
	private String toLongitude;
	private String dropStreet;
	private String laterBookingDate;
	/**
	 * Set from a charter result and cleared by clearCharter; sent as tripId to the request screen.
	 */
	private String tripId;
	
	/**
	 * Coupon codes from the promo dialog: each selection appends one and a cancel clears them all,
	 * so repeated picks accumulate.
	 */
	private ArrayList<String> promoCode;
	/**
	 * Driver list taken from the Service, sent as my_drivers and cleared after a successful
	 * request.
	 */
	private ArrayList<String> nearestDrivers;
	private ServicePaymentType servicePaymentType;
	/**
	 * Language code of the current locale, passed to CouponUtil when building the promo button
	 * text.
	 */
	private String language;
	
	/**
	 * True once a drop-off is known. onFareQuoteClick uses it to choose between opening the fare
	 * screen directly and opening the drop-off search first.
	 */
	private boolean isSetDropOffLocation = false;
	
	
	// =============== Fare Quote ============================ //
	
	private boolean isFareQuotePressed = false;
	
	/**
	 * Null until the user confirms cash or a card; while it is null, onRequestPickUp shows a
	 * prompt instead of requesting.
	 */
	private String paymentType;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pickup_screen, container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created before the arguments are checked, so the promo callbacks and
		// openRequestPickupActivity never see a null list.
		promoCode=new ArrayList<>();
		language = getResources().getConfiguration().locale.getLanguage();
		
		confirmPickupView = view.findViewById(R.id.pickup);
		confirmPickupView.setListener(this);
		
		choosePaymentLayout = view.findViewById(R.id.choose_payment_screen);
		
		// A tap on the sheet's background hides it, as handled in onClick.
		choosePaymentLayout.setOnClickListener(this);
		
		choosePaymentLayout.findViewById(R.id.payment_cash).setOnClickListener(this);
		choosePaymentLayout.findViewById(R.id.payment_card).setOnClickListener(this);
		choosePaymentLayout.findViewById(R.id.payment_cancel).setOnClickListener(this);

		showPromoLayout = view.findViewById(R.id.fare_promo_layouy);
		showPromoLayout.setOnClickListener(this);
		
		// The arguments are read without a null check, so the fragment must be created with a
		// Bundle.
		Bundle args = getArguments();
		
		pickupAddress = args.getString(PICKUP_ADDRESS);
		fromLatitude = args.getString(FROM_LAT);
		fromLongitude = args.getString(FROM_LNG);
		laterBookingDate = args.getString(LATER_BOOKING_DATE);
		service = args.getParcelable("service");
		
		// Nothing below can run without a Service, so the screen shows an error toast and closes
		// before touching any field that depends on it.
		if (service == null) {
			Toast.makeText(BaseApplication.getInstance(), R.string.error, Toast.LENGTH_SHORT).show();
			close();
			return;
		}
		
		// Holds one payment list per trip kind; onMetered, onChartered and onEstimated each pick
		// one of them.
		servicePaymentType = service.getAcceptedPayments();
		nearestDrivers = service.getAllDriverEmails();

		setupConfirmPickup(service);
		
		// Set after setupConfirmPickup, so the bar shows the address that came from the arguments.
		confirmPickupView.setPickupLocationAddress(pickupAddress);
		
	}

    // Chooses which bars (drop-off, charter or both) are shown, depending on the trip kinds the service offers
    private void setupConfirmPickup(Service service) {
        // Example: charteredLater and meteredNow both true take the first branch, which shows both
        // bars with metered payments. charteredLater alone takes the second branch. Metered or
        // estimated with no charter takes the third, where estimated wins over metered. With none
        // of these flags set no branch runs, and the payment rows keep their layout visibility.
        if((service.isCharteredNow() || service.isCharteredLater())
                && (service.isMeteredNow() || service.isMeteredLater())) {
            confirmPickupView.showDropOffAndCharter();
            onMetered();
        } else if(service.isCharteredNow() || (service.isCharteredLater()
                && (!service.isMeteredNow() || !service.isMeteredLater()))) {
            confirmPickupView.showCharterConentBarOnly();
            onChartered();
        } else if((!service.isCharteredNow() && !service.isCharteredLater())
                && (service.isMeteredNow() || service.isMeteredLater())
                || service.isEstimatedNow() || service.isEstimatedLatter()) {
            confirmPickupView.showDropOffLocationBarOnly();
            if (service.isEstimatedNow() || service.isEstimatedLatter()) {
                onEstimated();
            } else if(service.isMeteredNow() || service.isMeteredLater()) {
                onMetered();
            }
        }
    }

	/**
	 * Hides all three payment rows, then shows each row whose type is in the list. The checks are
	 * independent, so several rows can be visible, and an empty list leaves the sheet with no
	 * option.
	 */
	private void setupPaymentsTypeUI(ArrayList<Integer> acceptedPayments){
		choosePaymentLayout.findViewById(R.id.payment_card).setVisibility(View.GONE);
		choosePaymentLayout.findViewById(R.id.payment_cash).setVisibility(View.GONE);
		choosePaymentLayout.findViewById(R.id.payment_alipay).setVisibility(View.GONE);
		if (acceptedPayments.contains(Service.PAYMENT_TYPE_CREDIT_CARD)) {
			choosePaymentLayout.findViewById(R.id.payment_card).setVisibility(View.VISIBLE);
		}if (acceptedPayments.contains(Service.PAYMENT_TYPE_CASH)) {
			choosePaymentLayout.findViewById(R.id.payment_cash).setVisibility(View.VISIBLE);
		}if (acceptedPayments.contains(Service.PAYMENT_TYPE_ALIPAY)) {
			choosePaymentLayout.findViewById(R.id.payment_alipay).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears any charter. The booking date goes back to the one passed in the arguments.
	 */
	private void onMetered() {
		// Uses the metered-now list for later bookings as well.
		setupPaymentsTypeUI(servicePaymentType.getMeteredNow());
		clearCharter();
		updateBookingButtonText();
	}

	private void onChartered() {
		// Leaves any drop-off as it is; only the payment rows and the button text change.
		setupPaymentsTypeUI(servicePaymentType.getCharteredNow());
		updateBookingButtonText();
	}
	
	private void onEstimated() {
		setupPaymentsTypeUI(servicePaymentType.getEstimated_now());
		updateBookingButtonText();
	}
	
	/**
	 * Example: with a later date the text is request_on plus the formatted date, a space and the
	 * service description. Without one, a single space separates request_on from the description.
	 */
	private void updateBookingButtonText() {
		String text;
		// Both null and empty count as no later date, which matters because clearCharter can set
		// it to "".
		if (laterBookingDate != null && laterBookingDate.length() > 0) {
			String dateText = Utility.getBookingDateText(laterBookingDate);
			text = getString(R.string.request_on) + dateText + " " + service.getDesc();
		} else {
			text = getString(R.string.request_on) + " " + service.getDesc();
		}
		confirmPickupView.setRequestButtonText(text);
	}
	
	@Override
	public boolean onBackPressed() {
		// Back first dismisses an open payment sheet, and only a second press closes the screen.
		// Returning true tells the host the press was handled.
		if (choosePaymentLayout.getVisibility() == View.VISIBLE) {
			choosePaymentLayout.setVisibility(View.GONE);
		} else {
			close();
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For a pickup request the fragment always closes, showing any "LaterMsg" first. A non-OK
		// result tells the home page about a later request.
		if(requestCode == REQUEST_PICKUP){
			if((data != null) && (data.getStringExtra("LaterMsg")!= null)){
				Utility.ShowAlert(data.getStringExtra("LaterMsg"),getActivity());
			}
			if(resultCode == Activity.RESULT_OK){
				// Clears the stored driver list before closing.
				nearestDrivers.clear();
				close();
				return;
			}else{
				getHomePageFragment().onRequestLater();
				close();
			}
		}
		// The fare screen may change both ends: the addresses and the coordinates are taken over.
		if(requestCode == REQUEST_FARE_QUOTE && resultCode == Activity.RESULT_OK){
			// Replaces both coordinate pairs and both addresses, so a later request uses the ends
			// chosen on the fare screen.
			fromLatitude = data.getStringExtra(EXTRA_FROM_LATITUDE);
			fromLongitude = data.getStringExtra(EXTRA_FROM_LONGITUDE);
			toLatitude = data.getStringExtra(EXTRA_TO_LATITUDE);
			toLongitude = data.getStringExtra(EXTRA_TO_LONGITUDE);
			String from_searchAddress = data.getStringExtra(EXTRA_FROM_SEARCH_ADDRESS);
			String to_searchAddress = data.getStringExtra(EXTRA_TO_SEARCH_ADDRESS);
			pickupAddress = from_searchAddress;
			dropOffAddress = to_searchAddress;
			confirmPickupView.setPickupLocationAddress(from_searchAddress);
			confirmPickupView.setDropOffLocationAddress(to_searchAddress);
		}
		if(requestCode == REQUEST_SEARCH_DROP_LOCATION && resultCode == Activity.RESULT_OK){
			// isFareQuotePressed is set by a fare quote tap with no drop-off; only the drop-off
			// pick that follows opens the fare quote.
			if (isFareQuotePressed) {
				isFareQuotePressed = false;
				String latitudeString = data.getStringExtra(EXTRA_LATITUDE_SEARCH);
				String longitudeString = data.getStringExtra(EXTRA_LONGITUDE_SEARCH);
				String searchAddress = data.getStringExtra(EXTRA_SEARCH_ADDRESS);
				String locationName = data.getStringExtra(EXTRA_ADDRESS_NAME);

				toLatitude = latitudeString;
				toLongitude = longitudeString;

				if(searchAddress != null){
                    isSetDropOffLocation = true;

					if (locationName != null && !locationName.isEmpty()) {
						// Example: name "Central Station" and address "1 Main St" give "Central
						// Station 1 Main St".
						dropOffAddress = locationName + " " + searchAddress;
						confirmPickupView.setDropOffLocationAddress(locationName + " " + searchAddress);
					} else {
						dropOffAddress = searchAddress;
						confirmPickupView.setDropOffLocationAddress(searchAddress);
					}
				}
				openFareQuoteActivity();
			}
			// Runs for every drop-off result, including the fare-quote case above. It sets
			// dropOffAddress again to the search address alone, without the location name.
			String latitudeString = data.getStringExtra(EXTRA_LATITUDE_SEARCH);
			String longitudeString = data.getStringExtra(EXTRA_LONGITUDE_SEARCH);
			String searchAddress = data.getStringExtra(EXTRA_SEARCH_ADDRESS);
			// Kept for the request screen's DROPOFF_STREET extra.
			dropStreet = data.getStringExtra(EXTRA_SEARCH_STREET);

            toLatitude = latitudeString;
            toLongitude = longitudeString;

			if(searchAddress != null){
                isSetDropOffLocation = true;
                dropOffAddress = searchAddress;
                confirmPickupView.setDropOffLocationAddress(searchAddress);
                // Re-runs the payment setup; for a metered service this also clears any charter
                // and restores the argument date.
                if (service.isEstimatedNow() || service.isEstimatedLatter()) {
                    onEstimated();
				} else if(service.isMeteredNow() || service.isMeteredLater()) {
					onMetered();
				}
            }
		}else if(requestCode == REQUEST_PACKAGE_TOUR && resultCode == Activity.RESULT_OK){
			String content = data.getStringExtra("content");
			String backTripId = data.getStringExtra("tripId");
			String bookingTime = data.getStringExtra("booking_time");
            // Only a result carrying a tripId is applied. The charter text becomes the street sent
            // to the request screen, the drop-off is cleared, and the charter's booking time
            // becomes the later date.
            if (backTripId != null) {
                tripId = backTripId;
                confirmPickupView.setCharterContent(content);
				laterBookingDate = bookingTime;
                dropStreet = content;
                clearDropOffLocation();
                updateBookingButtonText();
				setupPaymentsTypeUI(service.getAcceptedPayments().getCharteredNow());
            }
		}else if(requestCode == REQUEST_PICKUP_LOCATION &&  resultCode == Activity.RESULT_OK){
			String latitudeString = data.getStringExtra(EXTRA_LATITUDE_SEARCH);
			String longitudeString = data.getStringExtra(EXTRA_LONGITUDE_SEARCH);
			String searchAddress = data.getStringExtra(EXTRA_SEARCH_ADDRESS);
			String locationName = data.getStringExtra(EXTRA_ADDRESS_NAME);
			
			if(searchAddress != null){
                if (locationName != null && !locationName.isEmpty()) {
                    pickupAddress = locationName + " " + searchAddress;
				} else {
                    pickupAddress = searchAddress;
				}
                confirmPickupView.setPickupLocationAddress(pickupAddress);
			}
			
			// Coordinates are taken even when no address came back, so a result without them sets
			// both to null.
			fromLatitude = latitudeString;
			fromLongitude = longitudeString;

			// The same result is also passed on to the home page fragment.
			getHomePageFragment().onActivityResult(requestCode, resultCode, data);
		}else if(requestCode == REQUEST_CHANGE_CARD && resultCode == Activity.RESULT_OK){
			
			// position defaults to 0 when absent and becomes the static selected-card index on
			// HomePageFragment.
			int select_card_position = data.getIntExtra("position", 0);
			String card_no = data.getStringExtra("NUMB");
			Bitmap bitmap  = data.getParcelableExtra("Image");
			confirmPickupView.setCardImage(bitmap);
			HomePageFragment.cardChecked = select_card_position;
			// setCardInfo also sets paymentType to card.
			setCardInfo(card_no);
		}
	}

	@Override
	public void onHomeClick(View view) {
		close();
	}

	@Override
	public void onPickupLocationBarClick(View view) {
		// Passes the current pickup address, and the result returns under REQUEST_PICKUP_LOCATION.
		Intent intent = new Intent(getActivity(), SearchAddressGooglePlacesActivity.class);
		intent.putExtra("chooser", getResources().getString(R.string.pickup_location));
		intent.putExtra("pickupAddress", pickupAddress);
		startActivityForResult(intent, REQUEST_PICKUP_LOCATION);
		getActivity().overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
	}

	@Override
	public void onDropdownLocationBarClick(View view) {
        openSelectDropLocationActivity();
		getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_down_acvtivity);
	}

	@Override
	public void onRemoveDropOffButtonClick(View view) {
        clearDropOffLocation();
	}

    /**
     * Resets every drop-off field, so onFareQuoteClick again treats the drop-off as unset.
     */
    private void clearDropOffLocation() {
        toLatitude = null;
        toLongitude = null;
        dropOffAddress = null;
		isSetDropOffLocation = false;
        confirmPickupView.setDropOffLocationAddress("");
    }

    @Override
	public void onRemoveCharterButtonClick(View view) {
		// Removing a charter switches to metered mode, which clears the charter and restores the
		// argument date.
		onMetered();
	}

    /**
     * laterBookingDate becomes the arguments' date, or "" without one, which
     * updateBookingButtonText treats like null.
     */
    private void clearCharter() {
        this.tripId = null;
        confirmPickupView.setCharterContent("");
		laterBookingDate = getArguments().getString(LATER_BOOKING_DATE, "");
    }

	@Override
	public void onCardInfoClick(View view) {
		showChoosePayment();
	}

	@Override
	public void onFareQuoteClick(View view) {
		Utility.printLog(TAG, "fare_quote before from_latitude=" + fromLatitude + " from_longitude="
				+ fromLongitude + " to_latitude=" + toLatitude + " to_longitude=" + toLongitude);
		// Sets the flag when a drop-off pair exists that differs from the pickup in latitude or
		// longitude; it is never reset to false here. Example: pickup 12.9,77.5 and drop-off
		// 12.9,77.6 differ in longitude, so the fare screen opens.
		if ((!fromLatitude.equals(toLatitude) || !fromLongitude.equals(toLongitude)) && toLatitude != null && toLongitude != null) {
			isSetDropOffLocation = true;
		}
		
		
		if (isSetDropOffLocation) {
			Intent fare_quote = new Intent(getActivity(), FareQuoteActivity.class);
			Utility.printLog(TAG, "fare_quote from_latitude=" + fromLatitude + " from_longitude="
					+ fromLongitude + " to_latitude=" + toLatitude + " to_longitude=" + toLongitude);
			Utility.printLog(TAG, "fare_quote pick_up add=" + pickupAddress + " drop_off="
					+ dropOffAddress);
			Utility.printLog(TAG, "fare_quote id=" + service.getId() + " "
					+ service.getId());
			fare_quote.putExtra("PICKUP_ADDRESS", pickupAddress);
			fare_quote.putExtra("DROPOFF_ADDRESS", dropOffAddress);
			fare_quote.putExtra("FromLatitude", fromLatitude);
			fare_quote.putExtra("FromLongitude", fromLongitude);
			fare_quote.putExtra("ToLatitude", toLatitude);
			fare_quote.putExtra("ToLongitude", toLongitude);
			fare_quote.putExtra("TypeId", service.getId());
			startActivityForResult(fare_quote, REQUEST_FARE_QUOTE);
			getActivity().overridePendingTransition(R.anim.mainfadein,R.anim.splashfadeout);
		} else {
			// With no drop-off, this flag makes the next drop-off result open the fare screen, as
			// handled in onActivityResult.
			isFareQuotePressed = true;
			Utility.printLog(TAG, "fare_quote pick_up onclick=" + fromLatitude + " "+ fromLongitude);
			openSelectDropLocationActivity();
			getActivity().overridePendingTransition(R.anim.mainfadein,R.anim.splashfadeout);
		}
	}

	@Override
	public void onPromoCodeClick(View view) {
		showPromoCodeAlert();
	}

	@Override
	public void onRequestPickUp(View view) {
		// The checks run in order: payment first, then the two ends, then the drop-off rule for
		// estimated trips.
		if (paymentType == null) {
			AlertDialogSupportFragment.newInstance(R.string.message, R.string.select_payment_type,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showChoosePayment();
						}
					}).show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
		} else if (!fromLatitude.equals(toLatitude) && !fromLongitude.equals(toLongitude)) {
			// An estimated trip needs a drop-off; the dialog's button opens the drop-off search by
			// clicking that bar.
			if ((service.isEstimatedNow() || service.isEstimatedLatter()) && dropOffAddress == null) {
				AlertDialogSupportFragment.newInstance(R.string.message, R.string.you_must_select_trip,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmPickupView.findViewById(R.id.dropoff_location_bar).performClick();
							}
						}).show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
			}
			else {
				openRequestPickupActivity();
			}
		}
	}

	@Override
	public void onCharterCarClick(View view) {
		Intent intent = new Intent(getActivity(), CharterCar.class);
		// Passes the Service under the key "service"; the chosen package returns under
		// REQUEST_PACKAGE_TOUR.
		intent.putExtra("service", service);
		startActivityForResult(intent, REQUEST_PACKAGE_TOUR);
		getActivity().overridePendingTransition(R.anim.mainfadein,R.anim.splashfadeout);
		
	}

	public void openRequestPickupActivity(){
		Intent intent = new Intent(getActivity(), RequestPickup.class);

		// Parsed only for the log, but a null or non-numeric pickup coordinate throws here before
		// the screen opens.
		double lat = Double.parseDouble(fromLatitude);
		double lon = Double.parseDouble(fromLongitude);
		Utility.printLog(TAG, "request_pick_up_here lat=" + lat + " " + lon);
		String zipcode = getZip();
		Utility.printLog(TAG, "zip=" + zipcode);
		// An address without leading digits gives an empty zip, which is replaced by a fixed
		// default.
		if (zipcode.isEmpty()) {
			zipcode = "560024";
		}

		intent.putExtra("PICKUP_ADDRESS", pickupAddress);
		intent.putExtra("DROPOFF_STREET", dropStreet);

		intent.putExtra("FromLatitude", fromLatitude);
		intent.putExtra("FromLongitude", fromLongitude);
		// Drop-off extras are sent only with a non-empty address, so a charter trip, whose
		// drop-off was cleared, sends none.
		if (dropOffAddress != null && !dropOffAddress.isEmpty()) {
			intent.putExtra("DROPOFF_ADDRESS", dropOffAddress);

			intent.putExtra("ToLatitude", toLatitude);
			intent.putExtra("ToLongitude", toLongitude);
		}
		intent.putExtra("my_drivers", nearestDrivers);
		intent.putExtra("Zipcode", zipcode);
		intent.putExtra("Car_Type", service.getId());
		intent.putExtra("PAYMENT_TYPE", paymentType);
		intent.putExtra("Later_Booking_Date", laterBookingDate);
		// Coupons are attached only for card payment and only when at least one code was chosen.
		if(paymentType==PAYMENT_CARD && !promoCode.isEmpty())
			intent.putExtra("coupon",promoCode);
		// Null unless a charter was picked.
		intent.putExtra("tripId", tripId);
		startActivityForResult(intent, REQUEST_PICKUP);
	}

	public String getZip(){
		// Example: "221 Baker St" matches and group 1 is "221", while "Baker St 221" has no
		// leading digits and gives "". This pattern always has one group.
		Pattern p = Pattern.compile("^(\\d+).*");
		Matcher m = p.matcher(pickupAddress);
		if (m.find() == true && m.groupCount() > 0) {
			return m.group(1);
		}
		return "";
	}

	private void openSelectDropLocationActivity() {
		Intent intent = new Intent(getActivity(), SearchAddressGooglePlacesActivity.class);
		intent.putExtra("chooser", getResources().getString(R.string.drop_location));
		// Passes the current drop-off, which may be null, under dropoffAddress.
		intent.putExtra("dropoffAddress", dropOffAddress);
		startActivityForResult(intent, REQUEST_SEARCH_DROP_LOCATION);
	}

	private void showPromoCodeAlert() {
		PromoCodeDialogFragment fragment = PromoCodeDialogFragment.newInstance();
		fragment.setSelectedListener(new PromoCodeDialogFragment.OnCouponSelectedListener() {
			@Override
			public void onSelected(Coupon coupon) {
				// Each selection appends, so picking twice sends two codes, while the button shows
				// only the latest coupon's message.
				promoCode.add(coupon.getCode());
				confirmPickupView.setPromoCodeButtonText(CouponUtil.getModeMessage(getActivity(), coupon, language));
			}

			@Override
			public void onCancel() {
				// Cancel drops every chosen code and restores the default button text.
				promoCode.clear();
				confirmPickupView.setPromoCodeButtonText(getString(R.string.promo_code));
			}
		});
		fragment.show(getFragmentManager(), PromoCodeDialogFragment.class.getSimpleName());
	}

	private void showChoosePayment(){
		// Made visible before the slide-in starts, so the animation plays on a shown view.
		choosePaymentLayout.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.SlideInUp).duration(700)
		.playOn(choosePaymentLayout);
	}

	public void openFareQuoteActivity() {
		Intent intent = new Intent(getActivity(), FareQuoteActivity.class);

		intent.putExtra("PICKUP_ADDRESS", pickupAddress);
		intent.putExtra("DROPOFF_ADDRESS", dropOffAddress);

		intent.putExtra("FromLatitude", fromLatitude);
		intent.putExtra("FromLongitude", fromLongitude);
		intent.putExtra("ToLatitude", toLatitude);
		intent.putExtra("ToLongitude", toLongitude);
		intent.putExtra("TypeId", service.getId());

		startActivityForResult(intent, REQUEST_FARE_QUOTE);
		getActivity().overridePendingTransition(R.anim.mainfadein,R.anim.splashfadeout);
	}

	@Override
	public void onClick(View view) {
		// One handler serves the sheet, its rows and the promo layout, telling the views apart by
		// id.
		if (view.getId() == R.id.choose_payment_screen) {
			choosePaymentLayout.setVisibility(View.GONE);
			showPromoLayout.setVisibility(View.GONE);
		} else if(view.getId() == R.id.payment_cash){
			closeChoosePayment();
			// Cash hides the promo layout and removes the card image. Codes already chosen stay in
			// the list but are not sent with cash.
			paymentType = PAYMENT_CASH;
			confirmPickupView.setCardInfo(getString(R.string.cash));
			confirmPickupView.setCardImage(null);
			showPromoLayout.setVisibility(View.GONE);
		} else if(view.getId() == R.id.payment_card){
			closeChoosePayment();
            // With no default card the card screen opens; with exactly one card it is used
            // directly; with several, a dialog asks whether to use the default. paymentType
            // becomes card only once setCardInfo runs.
            final CardManager cardManager = BaseApp.getCardManager();
            final CreditCard defaultCard = cardManager.getDefaultCard();
            if (defaultCard == null) {
                openChangeCardActivity();
            } else {
                if (cardManager.getCards().size() == 1) {
                    setCardInfo(defaultCard.getLast4());
                } else {
                    askDefaultOrChoose(defaultCard);
                }
            }
			// The promo layout is shown at once, even while the card dialog or the card screen is
			// still open.
			showPromoLayout();
		} else if(view.getId() == R.id.payment_cancel){
			closeChoosePayment();
		} else if(view.getId() == R.id.fare_promo_layouy){
			// Tapping the promo layout opens the fare quote.
			onFareQuoteClick(view);
		}
	}

    private void askDefaultOrChoose(final CreditCard defaultCard) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Positive keeps the default card and negative opens the card chooser. The dialog
                // is not cancelable, so one of the two buttons must be pressed.
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    setCardInfo(defaultCard.getLast4());
                } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                    openChangeCardActivity();
                }
                dialogInterface.dismiss();
            }
        };

        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.sure_you_want_to_use) + getString(R.string.credit_card_num) + " " + defaultCard.getLast4() + "?")
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.no, listener)
                .setCancelable(false)
                .create().show();
    }

    private void setCardInfo(String last4CardNumber) {
        // Example: last4 "4242" shows "**** **** **** 4242".
        confirmPickupView.setCardInfo("**** **** **** " + last4CardNumber);
        paymentType = PAYMENT_CARD;
    }

    public void openChangeCardActivity() {
        Intent intent = new Intent(getActivity(), ChangeCardActivity.class);
        // The chosen card returns under REQUEST_CHANGE_CARD and is applied in onActivityResult.
        startActivityForResult(intent, REQUEST_CHANGE_CARD);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up);
    }

	public void closeChoosePayment(){
		YoYo.with(Techniques.SlideOutDown).duration(700)
		.playOn(choosePaymentLayout);
		// Visibility goes to GONE in the same call, without waiting for the 700 ms slide-out.
		choosePaymentLayout.setVisibility(View.GONE);
	}

	public void showPromoLayout(){
		showPromoLayout.setVisibility(View.VISIBLE);
	}

}
