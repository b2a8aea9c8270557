/*
 * A fragment that shows a booking detail response by binding it into the remind_cab layout. The
 * response must be given through setArgument before the view is created.
 */
package com.lanmeren.common.remind;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeren.backend.response.BookingDetailResponse;
import com.lanmeren.common.R;
import com.lanmeren.common.databinding.RemindCabBinding;

public class RemindCab extends Fragment {

    /**
     * Kept only in memory and not saved in a Bundle, so it is null after the system recreates the
     * fragment.
     */
    private BookingDetailResponse response;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remind_cab, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no response there is nothing to show, so the fragment removes itself and runs the
        // removal at once instead of leaving an empty page.
        if (response == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            getFragmentManager().executePendingTransactions();
        } else {
            RemindCabBinding remindCabBinding = RemindCabBinding.bind(view);
            remindCabBinding.setRemind(response);
        }

    }

    public void setArgument(BookingDetailResponse response) {
        this.response = response;
    }
}
