/*
 * Shows the details of one booking. It reads the booking id, token, device id and email from the
 * launching intent. If any of the first three is missing, the screen closes at once; otherwise it
 * asks the backend for the booking detail while a progress view is shown. On a reply it hides the
 * progress view and puts either a CharterCarContent fragment (when the reply is a trip) or a
 * RemindCab fragment into the frame. On an error the screen closes.
 */
package com.lanmeren.common.remind;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.response.BookingDetailResponse;
import com.lanmeren.common.R;
import com.lanmeren.common.charter.CharterCarContent;

import rx.functions.Action1;

public class RemindActivity extends FragmentActivity {

    /**
     * Intent extra keys that callers use to pass the auth values and email; the booking id uses
     * the literal key "bookingId" instead.
     */
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_EMAIL = "email";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.hide();

        setContentView(R.layout.remind);
        // Tapping this view just closes the screen; no result is set.
        findViewById(R.id.rl_homepage).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });


        final View progress = findViewById(R.id.progress);
        Intent intent = getIntent();

        // A default of -1 marks a missing id, so the check below rejects it along with any other
        // negative value.
        int bookingId = intent.getIntExtra("bookingId", -1);
        String token = intent.getStringExtra(EXTRA_TOKEN);
        String device_id = intent.getStringExtra(EXTRA_DEVICE_ID);
        String email = intent.getStringExtra(EXTRA_EMAIL);

        // Email is not checked and is passed on as it is.
        if (bookingId < 0 || token == null || device_id == null) {
            finish();
            return;
        }

        AuthParams params = new AuthParams(token, device_id);
        params.add("ent_bookingID", String.valueOf(bookingId));
        params.add("email", email);

        Backend.getBookingDetail(params).subscribe(new Action1<BookingDetailResponse>() {
            @Override public void call(BookingDetailResponse detailResponse) {
                // The reply can arrive after the user has left or the activity is closing, so
                // committing a fragment then is skipped. After the state is saved the page is still
                // shown, without being kept in that state: a recreated screen asks again.
                if (isFinishing()) return;
                progress.setVisibility(View.GONE);
                if (detailResponse.isTrip()) {
                    CharterCarContent content = new CharterCarContent();
                    // A trip reply is handed over as fragment arguments, so it is kept when the
                    // fragment is recreated.
                    content.setArguments(detailResponse.getTrip());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame, content, CharterCarContent.class.getSimpleName())
                            .commitAllowingStateLoss();
                } else {
                    RemindCab remindCab = new RemindCab();
                    // The response is passed by setter, not as arguments, so a recreated RemindCab
                    // has no response and removes itself.
                    remindCab.setArgument(detailResponse);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame, remindCab, RemindCab.class.getSimpleName())
                            .commitAllowingStateLoss();
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                // Any failure, from network or parsing, closes the screen without a message.
                finish();
            }
        });

    }

}
