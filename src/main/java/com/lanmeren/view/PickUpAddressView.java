/*
 * A RelativeLayout that inflates the pickup_address layout into itself and exposes its address
 * text and two image buttons. Callers set the text and attach their own click listeners to the
 * search button and the go-to-current-position button. The button ids are published as constants,
 * so a single shared listener can tell the two buttons apart by view id.
 */
package com.lanmeren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeren.R;

public class PickUpAddressView extends RelativeLayout{
    /**
     * These match the ids looked up in initContentView, so comparing v.getId() against them
     * identifies which button was clicked.
     */
    public static final int SEARCH_BUTTON_ID = R.id.address_search_button;
    public static final int POSITION_BUTTON_ID = R.id.go_to_current_position;
    private ImageButton searchButton;
    private TextView address;
    private ImageButton positionButton;

    public PickUpAddressView(Context context) {
        super(context);
        initContentView(context);
    }

    public PickUpAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView(context);
    }

    public PickUpAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentView(context);
    }

    /**
     * Every constructor calls this after super; each id must exist in pickup_address, or the
     * setters below throw when they call into a missing view.
     */
    private void initContentView(Context context) {
        inflate(context, R.layout.pickup_address, this);
        searchButton = findViewById(R.id.address_search_button);
        address = findViewById(R.id.show_addr_text_view);
        positionButton = findViewById(R.id.go_to_current_position);
    }

    public void setSearchButtonOnClickListener(View.OnClickListener listenr) {
        searchButton.setOnClickListener(listenr);
    }

    public void setAddress(CharSequence text) {
        address.setText(text);
    }

    public void setPositionButtonOnclickListener(View.OnClickListener listener) {
        positionButton.setOnClickListener(listener);
    }
}
