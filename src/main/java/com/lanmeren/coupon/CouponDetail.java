/*
 * Shows one coupon's details on a title-less screen, filled from the extras of the Intent that
 * started it, and closes with a custom exit animation either on back press or on a tap on the
 * coupon layout.
 */
package com.lanmeren.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeren.R;

public class CouponDetail extends Activity implements View.OnClickListener{
    private TextView cp_price,cp_endtDate,cp_isUse,cp_content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_coupon_detail);
        // Views must be looked up before setCouponDetail writes to them, so these two calls cannot
        // swap order.
        initilz();
        setCouponDetail();
    }

    private void initilz() {
        RelativeLayout RL_Coupon = findViewById(R.id.rl_coupon);
        cp_price = findViewById(R.id.coupon_price);
        cp_endtDate = findViewById(R.id.coupon_endtDate);
        cp_isUse = findViewById(R.id.coupon_isUse);
        cp_content = findViewById(R.id.coupon_content);

        RL_Coupon.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so this animation pair replaces the default exit; onClick uses the
        // same pair so both ways out look alike.
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_coupon:
                finish();
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
                break;

        }
    }

    /**
     * Needs the Intent to carry extras; the keys read here match those the coupon list row writes
     * into its Bundle.
     */
    public void setCouponDetail() {

        Bundle bundle = getIntent().getExtras();
        cp_price.setText(bundle.getString("coupon_price"));
        cp_endtDate.setText(bundle.getString("coupon_endDate"));
        // getBoolean returns false when the key is absent, so a missing flag shows the usable
        // text.
        cp_isUse.setText(bundle.getBoolean("coupon_isUse") ? getString(R.string.used) : getString(R.string.useable));
        cp_content.setText(bundle.getString("coupon_content"));

    }
}
