/*
 * A RelativeLayout that inflates the confirm-pickup screen into itself and keeps references to its
 * text views, bars and buttons. Every click goes to one OnViewClickListener, with the callback
 * picked by the clicked view's id. Until setListener is called, and again after a detach, a no-op
 * listener absorbs the clicks, so onClick needs no null check. The setters fill in addresses,
 * charter text, card info and button labels, and setting drop-off or charter text also shows or
 * hides its remove button. Three show methods choose whether the drop-off bar, the charter bar, or
 * both joined by the "or" view are visible.
 */
package com.lanmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeren.R;

public class ConfirmPickupView extends RelativeLayout implements View.OnClickListener {
    private TextView pickupLocationAddress;
    private TextView dropOffLocationAddress;
    private TextView charterContent;
    private View dropOffLocationBar;
    private View charterContentBar;
    private View orView;
    private Button removeDropOffButton;
    private Button removeCharterButton;
    private ImageView cardImage;
    private TextView cardInfo;
    private Button promoCodeButton;
    private Button requestPickUpButton;
    /**
     * Starts as the no-op listener, so clicks that arrive before setListener is called do nothing.
     */
    private OnViewClickListener listener = new DummyOnViewClickListener();

    public ConfirmPickupView(Context context) {
        super(context);
        initContentView();
    }

    public ConfirmPickupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    public ConfirmPickupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentView();
    }

    /**
     * Called from every constructor after super. inflate with this as root attaches the layout as
     * children and returns this view, so the lookups below search the inflated tree; each id must
     * exist in confirm_pickup_screen or the call on its result throws.
     */
    private void initContentView() {
        View contentView = inflate(getContext(), R.layout.confirm_pickup_screen, this);

        // The home row, pickup bar, map image and card row only need click routing, so they get
        // the listener but keep no field.
        contentView.findViewById(R.id.rl_homepage).setOnClickListener(this);
        contentView.findViewById(R.id.relative_pickup_location).setOnClickListener(this);
        pickupLocationAddress = contentView.findViewById(R.id.pickup_location_address);

        contentView.findViewById(R.id.img_map).setOnClickListener(this);

        dropOffLocationBar = contentView.findViewById(R.id.dropoff_location_bar);
        dropOffLocationBar.setOnClickListener(this);
        dropOffLocationAddress = contentView.findViewById(R.id.dropoff_location_address);
        removeDropOffButton = contentView.findViewById(R.id.remove_drop_off_location);
        removeDropOffButton.setOnClickListener(this);

        orView = contentView.findViewById(R.id.or);
        charterContentBar = contentView.findViewById(R.id.charter_bar);
        charterContentBar.setOnClickListener(this);
        charterContent = contentView.findViewById(R.id.trip_package_content);
        removeCharterButton = contentView.findViewById(R.id.remove_charter);
        removeCharterButton.setOnClickListener(this);

        contentView.findViewById(R.id.relative_card_info).setOnClickListener(this);
        cardInfo = contentView.findViewById(R.id.card_info);
        cardImage= contentView.findViewById(R.id.card_image);

        promoCodeButton = contentView.findViewById(R.id.promo_code);
        promoCodeButton.setOnClickListener(this);

        requestPickUpButton = contentView.findViewById(R.id.request_pick_up_here);
        requestPickUpButton.setOnClickListener(this);
    }

    /**
     * The listener is dropped on detach to release its owner. Clicks after a reattach are ignored
     * until setListener is called again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener = new DummyOnViewClickListener();
    }

    /**
     * The listener must be non-null, because onClick calls it without checking; set it again after
     * each reattach, since detaching resets it.
     */
    public void setListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The map image and the pickup bar both lead to onPickupLocationBarClick; ids not listed
        // here are ignored.
        int id = v.getId();
        if (id == R.id.rl_homepage) {
            listener.onHomeClick(v);
        } else if (id == R.id.img_map || id == R.id.relative_pickup_location) {
            listener.onPickupLocationBarClick(v);
        } else if (id == R.id.dropoff_location_bar) {
            listener.onDropdownLocationBarClick(v);
        } else if (id == R.id.remove_drop_off_location) {
            listener.onRemoveDropOffButtonClick(v);
        } else if (id == R.id.remove_charter) {
            listener.onRemoveCharterButtonClick(v);
        } else if (id == R.id.relative_card_info) {
            listener.onCardInfoClick(v);
        } else if (id == R.id.promo_code) {
            listener.onPromoCodeClick(v);
        } else if (id == R.id.request_pick_up_here) {
            listener.onRequestPickUp(v);
        } else if (id == R.id.charter_bar) {
            listener.onCharterCarClick(v);
        }
    }

    public void setPickupLocationAddress(CharSequence address) {
        pickupLocationAddress.setText(address);
    }

    public void setDropOffLocationAddress(CharSequence address) {
        dropOffLocationAddress.setText(address);
        // The address must be non-null, because its length is read. Empty text hides the remove
        // button with INVISIBLE, which keeps its space so the bar does not shift, and any
        // non-empty text shows it.
        removeDropOffButton.setVisibility(address.length() > 0 ? VISIBLE : INVISIBLE);
    }

    public void hideDropOffLocationAddress() {
        // Only the text view is hidden. The bar and remove button keep their visibility, and
        // setDropOffLocationAddress does not make the text visible again.
        dropOffLocationAddress.setVisibility(INVISIBLE);
    }

    public void setCharterContent(CharSequence content) {
        charterContent.setText(content);
        // Same rule as the drop-off address: the content must be non-null, and the remove button
        // shows only for non-empty text.
        removeCharterButton.setVisibility(content.length() > 0 ? VISIBLE : INVISIBLE);
    }

    public void showDropOffLocationBarOnly() {
        dropOffLocationBar.setVisibility(VISIBLE);
        // GONE takes the charter bar and the "or" separator out of the layout entirely, unlike the
        // INVISIBLE used for the remove buttons.
        charterContentBar.setVisibility(GONE);
        orView.setVisibility(GONE);
    }

    /**
     * Mirror of showDropOffLocationBarOnly: only the charter bar stays in the layout.
     */
    public void showCharterConentBarOnly() {
        dropOffLocationBar.setVisibility(GONE);
        charterContentBar.setVisibility(VISIBLE);
        orView.setVisibility(GONE);
    }

    public void showDropOffAndCharter() {
        dropOffLocationBar.setVisibility(VISIBLE);
        charterContentBar.setVisibility(VISIBLE);
        // The "or" separator appears only here, when both choices are offered together.
        orView.setVisibility(VISIBLE);
    }

    public void setCardInfo(CharSequence info) {
        cardInfo.setText(info);
    }

    public void setCardImage(Bitmap cardImage) {
        this.cardImage.setImageBitmap(cardImage);
    }

    public void setRequestButtonText(CharSequence text) {
        requestPickUpButton.setText(text);
    }

    public void setPromoCodeButtonText(CharSequence text) {
        promoCodeButton.setText(text);
    }

    /**
     * Each callback receives the clicked view, and onClick decides which callback fires for a
     * given id.
     */
    public interface OnViewClickListener {
        void onHomeClick(View v);

        void onPickupLocationBarClick(View v);

        void onDropdownLocationBarClick(View v);

        void onRemoveDropOffButtonClick(View v);

        void onRemoveCharterButtonClick(View v);

        void onCardInfoClick(View v);

        void onFareQuoteClick(View v);

        void onPromoCodeClick(View v);

        void onRequestPickUp(View v);

        void onCharterCarClick(View v);
    }

    /**
     * Default and post-detach listener whose methods all do nothing, so onClick can call the
     * listener without null checks.
     */
    private static class DummyOnViewClickListener implements OnViewClickListener {
        @Override
        public void onHomeClick(View v) {
        }

        @Override
        public void onPickupLocationBarClick(View v) {
        }


        @Override
        public void onDropdownLocationBarClick(View v) {
        }

        @Override
        public void onRemoveDropOffButtonClick(View v) {
        }

        @Override
        public void onRemoveCharterButtonClick(View v) {
        }

        @Override
        public void onCardInfoClick(View v) {
        }

        @Override
        public void onFareQuoteClick(View v) {
        }

        @Override
        public void onPromoCodeClick(View v) {
        }

        @Override
        public void onRequestPickUp(View v) {
        }

        @Override
        public void onCharterCarClick(View v) {

        }
    }
}
