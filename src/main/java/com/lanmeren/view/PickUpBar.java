/*
 * A clickable bar that tells the user whether drivers are near the pickup point. It shows a
 * spinner while searching, then either a distance to the nearest driver with a prompt to set the
 * pickup location, or a no-drivers or region-not-served notice. setDistance takes meters as text,
 * formats them as meters or kilometers, and keeps both the raw value and the shown text.
 * getNearestDriverDistance returns that shown text. Views added with addAssociateVisibilityView
 * copy this bar's visibility until it is detached.
 */
package com.lanmeren.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeren.R;
import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PickUpBar extends RelativeLayout{
    private List<View> associatesView;
    private ProgressBarCircularIndetermininate circularIndetermininate;
    private TextView distance;
    private TextView text;
    /**
     * Last raw meters string passed to setDistance, compared on each call so identical updates are
     * skipped.
     */
    private String nearestDriverDistance;
    /**
     * Text last shown for the distance; it is reset to "--" whenever no driver or no service is
     * reported.
     */
    private String nearestDriverDistanceText = "--";

    public PickUpBar(Context context) {
        super(context);
        initContentView(context);
    }

    public PickUpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView(context);
    }

    public PickUpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentView(context);
    }

    private void initContentView(Context context) {
        // Clickable so touches on the bar are consumed here instead of reaching views behind it;
        // the spinner is made non-clickable so its taps fall through to the bar.
        setClickable(true);

        inflate(context, R.layout.pickup_tip_bar, this);
        circularIndetermininate = findViewById(R.id.progressBar);
        distance = findViewById(R.id.txt_pickup_distance);
        text = findViewById(R.id.txt_pickup);

        circularIndetermininate.setClickable(false);
    }


    /**
     * The distance is hidden with GONE while searching; setDriverFound or a new value in
     * setDistance shows it again.
     */
    public void setProcessing() {
        circularIndetermininate.setVisibility(VISIBLE);
        distance.setVisibility(GONE);
    }

    public void setProcessed() {
        circularIndetermininate.setVisibility(INVISIBLE);
    }

    private void showDistance() {
        circularIndetermininate.setVisibility(INVISIBLE);
        distance.setVisibility(VISIBLE);
    }

    private void hideDistance() {
        distance.setVisibility(GONE);
    }


    private void setText(CharSequence txt) {
        text.setText(txt);
    }


    public void addAssociateVisibilityView(View view) {
        if (associatesView == null) {
            associatesView = new ArrayList<>();
        }
        // Duplicates are not checked, so a view added twice just has its visibility set twice.
        associatesView.add(view);
    }

    public void setDriverFound() {
        showDistance();
        setText(getResources().getString(R.string.set_pickup_location));
    }

    public void setNoDriver() {
        setNotAvailable(getResources().getString(R.string.no_drivers_found));
    }

    public void setNotService() {
        setNotAvailable(getResources().getString(R.string.region_not_availble));
    }

    private void setNotAvailable(String notice) {
        setProcessed();
        hideDistance();
        setText(notice);
        nearestDriverDistanceText = "--";
    }

    public void setDistance(String meters) {
        // The first call always passes, since nothing is stored yet, and a value equal to the last
        // one is skipped. A null or empty value is stored and hides the distance, while
        // non-numeric text throws NumberFormatException from parseDouble.
        if (nearestDriverDistance == null || !nearestDriverDistance.equals(meters)) {
            nearestDriverDistance = meters;
            if (meters != null && !meters.isEmpty()) {
                double _meters = Double.parseDouble(nearestDriverDistance);
                String distanceText = getDistanceText(_meters);

                distance.setText(distanceText);
                nearestDriverDistanceText = distanceText;
                showDistance();
            } else {
                hideDistance();
            }

        }
    }

    @NonNull
    private String getDistanceText(double _meters) {
        StringBuilder distanceBuilder = new StringBuilder();
        // Example: 1234.5 meters gives "1.23" with the locale's decimal mark followed by the km
        // unit, while 742.9 meters takes the else branch and shows 742 with the meter unit.
        if (_meters >= 1000.0){
            double km = _meters / 1000.0;
            distanceBuilder.append(String.format(Locale.getDefault(), "%.2f", km));
            // The kilometer text always has at least four characters, such as "1.00", so the unit
            // always goes on a new line here.
            if (distanceBuilder.length() > 1) {
                distanceBuilder.append("\n");
            }
            distanceBuilder.append(getContext().getString(R.string.km));
        } else {
            // intValue truncates toward zero, so 999.9 meters shows as 999 rather than 1000.
            int mts = Double.valueOf(_meters).intValue();
            distanceBuilder.append(String.valueOf(mts));
            // A one-digit count such as 7 keeps the unit on the same line, while 742 puts the unit
            // below the number.
            if (distanceBuilder.length() > 1) {
                distanceBuilder.append("\n");
            }
            distanceBuilder.append(getContext().getString(R.string.meter_unit));
        }

        return distanceBuilder.toString();
    }


    public String getNearestDriverDistance() {
        return nearestDriverDistanceText;
    }

    @Override
    public void setVisibility(int visibility) {
        // Each associated view gets the same visibility value, so hiding the bar hides them too.
        super.setVisibility(visibility);
        if (isAssociateNotEmpty()) {
            for (View view : associatesView) {
                view.setVisibility(visibility);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isAssociateNotEmpty()) {
            // Links are dropped on detach; after a reattach, views must be added again to follow
            // this bar's visibility.
            associatesView.clear();
        }
    }

    private boolean isAssociateNotEmpty() {
        return associatesView != null && associatesView.size() > 0;
    }
}
