/*
 * Child screen of the home view that shows details for one chosen service: its maximum baggage
 * size and a distance/ETA text. The caller packs the selected index, the distance and a JSON list
 * of services with setArguments; onCreate unpacks them, and onViewCreated binds the views and
 * fills them from the selected entry. Touching the dialog area or pressing back calls close().
 */
package com.lanmeren.appointment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanmeren.HomeChildFragment;
import com.lanmeren.R;
import com.lanmeren.core.Service;
import com.lanmeren.core.Services;
import com.lanmeren.utilities.Utility;

public class ServiceDetailFragment  extends HomeChildFragment implements View.OnTouchListener, View.OnClickListener {

    private Services services;

    private String distance;

    /**
     * Position in services of the entry to display; it defaults to 0 when the argument is absent.
     */
    private int selectedIndex = 0;

    private TextView serviceTypeView;
    private TextView etaView;
    private TextView maxSizeView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null) {
            selectedIndex = arguments.getInt("chooser", 0);
            distance = arguments.getString("distance");
            // The services travel as a JSON string and are parsed again each time the fragment is
            // created.
            services = Services.fromJson(arguments.getString("services"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.serivce_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
        Utility.printLog("size=" + services.size());
        // Needs a non-null services with an entry at selectedIndex, so the fragment must be
        // created with arguments from setArguments.
        initializeValues(services.get(selectedIndex));
        view.findViewById(R.id.alertDialog).setOnTouchListener(this);
    }

    /**
     * Convenience overload that builds the argument bundle read in onCreate, using the same keys;
     * it must be called before the fragment is attached.
     */
    public void setArguments(int chooser, String distance, String currencySymbol, String serviceString) {
        Bundle args = new Bundle();
        args.putInt("chooser", chooser);
        args.putString("distance", distance);
        args.putString("currencySymbol", currencySymbol);
        args.putString("services", serviceString);
        setArguments(args);
    }

    private void initialize(View view) {
        serviceTypeView = view.findViewById(R.id.service_type);
        etaView = view.findViewById(R.id.eta_time);
        maxSizeView = view.findViewById(R.id.max_size_num);
        ImageButton cancel = view.findViewById(R.id.service_type_cancel);
        // The close button is hidden, but it is still wired to close() in case it is shown.
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void initializeValues(Service service) {
        String maxSize = service.getMaxSize();
        serviceTypeView.setText(R.string.vehicle_information);
        // Appends the localized baggage unit to the raw size string, for example "3" followed by
        // the unit text.
        maxSizeView.setText(String.format("%s%s", maxSize, getString(R.string.baggage_unit)));
        etaView.setText(distance);
    }

    /**
     * Any touch on the dialog area closes the fragment. Returning false lets the event continue to
     * other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        close();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.service_type_cancel:// cancel
                close();
                break;
        }
    }

    /**
     * Returns true after close() to tell the host that the back press was handled.
     */
    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }
}
