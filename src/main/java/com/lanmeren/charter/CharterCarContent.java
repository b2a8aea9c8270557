/*
 * Shows one charter trip: its title, content and order info through a data-bound TripViewModel
 * and, for a Trip, a swipeable pager of its images. The trip arrives as a parcelable under
 * "CharterItem", set through setArguments(TripEntry); without it the fragment removes itself.
 * Booking now or later finishes the host activity. Only for a Trip does it first set a RESULT_OK
 * intent with the summary text, the trip id and the booking time, which is empty for now and the
 * picked date for later. TripViewModel requires the host to be a CharterCar, because it reads the
 * Service from it.
 */
package com.lanmeren.charter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmeren.R;
import com.lanmeren.backend.model.Trip;
import com.lanmeren.backend.model.TripEntry;
import com.lanmeren.core.Service;
import com.lanmeren.databinding.CharterCarContentOrderBinding;
import com.lanmeren.dialog.SelectDateDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

public class CharterCarContent extends Fragment {
    /**
     * Keys of the result extras that returnResultAndClose puts on the result intent.
     */
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TRIP_ID = "tripId";
    public static final String EXTRA_BOOKING_TIME = "booking_time";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.charter_car_content_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // A missing bundle or a missing trip leaves nothing to show, so the fragment removes
        // itself instead of binding.
        if (arguments == null) {
            close();
        } else {
            // The key must match the one written by setArguments(TripEntry).
            TripEntry tripEntry = arguments.getParcelable("CharterItem");
            if (tripEntry == null) {
                close();
            } else {
                bindView(view, tripEntry);
            }
        }
    }

    private void bindView(View view, TripEntry tripEntry) {
        // Binds to the view that was already inflated instead of inflating a new layout.
        CharterCarContentOrderBinding viewBinding = CharterCarContentOrderBinding.bind(view);
        viewBinding.setTrip(new TripViewModel(tripEntry, getActivity()));
        // Only a Trip carries images. Any other TripEntry hides both the pager and its titles
        // view.
        if (tripEntry instanceof Trip) {
            Trip trip = (Trip) tripEntry;
            ArrayList<String> imgUrls = trip.getImages();
            viewBinding.pager.setAdapter(new ImageAdapter(imgUrls, getActivity()));
            viewBinding.titles.setViewPager(viewBinding.pager);
        } else {
            viewBinding.pager.setVisibility(View.GONE);
            viewBinding.titles.setVisibility(View.GONE);
        }
    }


    /**
     * Called from onViewCreated, while the manager is executing the transaction that shows this
     * fragment, so the removal is only committed: the manager runs it right after that transaction.
     */
    private void close() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Wraps the trip in a new Bundle under "CharterItem", the key onViewCreated reads. This
     * replaces any arguments set before.
     */
    public void setArguments(TripEntry trip) {
        Bundle args = new Bundle();
        args.putParcelable("CharterItem", trip);
        setArguments(args);
    }

    /**
     * Binding model for the layout. The visibility getters return View constants that the layout
     * applies directly.
     */
    public static class TripViewModel {
        private TripEntry trip;
        private android.support.v4.app.FragmentActivity activity;
        private final Service service;

        TripViewModel(TripEntry trip, FragmentActivity activity) {
            this.trip = trip;
            this.activity = activity;
            // The cast throws ClassCastException unless the host activity is a CharterCar. The
            // visibility getters below also need the returned service to be non-null.
            service = ((CharterCar) activity).getService();
        }

        /**
         * Each booking button is shown only if the Service allows that mode, so both, one or
         * neither can be visible.
         */
        public int isCharteredNowVisible() {
            return service.isCharteredNow() ? View.VISIBLE : View.GONE;
        }

        public int isCharteredLaterVisible() {
            return service.isCharteredLater() ? View.VISIBLE : View.GONE;
        }

        /**
         * Builds three lines: the title, the duration with the hour unit, and the price with the
         * currency unit. For example, title "City tour", duration 4 and price 3000 give "City
         * tour\n4 <hour>\n3000 <ntd>".
         */
        public String getOrderInfo() {
            return String.format("%s\n%s\n%s", trip.getTitle(), trip.getDuration() + " " + activity.getString(R.string.hour), trip.getPrice() + " " + activity.getString(R.string.ntd));

        }

        public String getTitle() {
            return trip.getTitle();
        }

        public String getContent() {
            return trip.getContent();
        }

        public void onBookingNowClick(View v) {
            // An empty booking time marks an immediate booking in the result.
            returnResultAndClose("");

        }

        public void onBookingLaterClick(View v) {
            // The dialog is shown on the activity's fragment manager. The activity finishes only
            // in the callback, after a date is picked, so dismissing the dialog keeps the screen
            // open.
            SelectDateDialog.newInstance(new SelectDateDialog.OnClickListener() {
                @Override
                public void onClick(DateTime dateTime) {
                    // Passes the picked DateTime on in its string form as the booking time.
                    returnResultAndClose(dateTime.toString());
                }
            }).show(activity.getSupportFragmentManager(), SelectDateDialog.class.getSimpleName());
        }

        private void returnResultAndClose(String bookingTime) {
            // A non-Trip entry finishes without setting a result, so the caller gets
            // RESULT_CANCELED unless a result was set earlier.
            if (trip instanceof Trip) {
                // Rebuilds the same three-line text that getOrderInfo produces.
                String resultContent = String.format("%s\n%s\n%s", trip.getTitle(), trip.getDuration() + " " + activity.getString(R.string.hour), trip.getPrice() + " " + activity.getString(R.string.ntd));
                Intent result = new Intent();
                result.putExtra(EXTRA_CONTENT, resultContent);
                // The id is sent as a string, so id 12 becomes "12".
                result.putExtra(EXTRA_TRIP_ID, String.valueOf(trip.getId()));
                result.putExtra(EXTRA_BOOKING_TIME, bookingTime);
                activity.setResult(Activity.RESULT_OK, result);
            }
            // Finishing ends the whole charter activity, not only this fragment.
            activity.finish();
        }
    }


    /**
     * Builds one ImageView per URL in advance and reuses them. The pager only adds these views to
     * its container and removes them again.
     */
    private static class ImageAdapter extends PagerAdapter {

        private ArrayList<View> views;
        private ArrayList<String> urls;
        private ImageLoader imageLoader;
        private DisplayImageOptions displayImageOptions;

        public ImageAdapter(ArrayList<String> imgUrls, Context context) {
            this.urls = imgUrls;
            // The shared ImageLoader must have been initialised with a configuration before
            // displayImage is called.
            imageLoader = ImageLoader.getInstance();

            // Images are cached on disk, and the loading drawable is shown both while an image
            // loads and when loading fails.
            displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.loading)
                    .showImageOnFail(R.drawable.loading)
                    .build();

            views = new ArrayList<>();

            // Every view is created and its image requested at construction, even for pages that
            // are never swiped to. imgUrls must be non-null.
            for (String url : imgUrls) {
                views.add(newImageView(url, context));
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for this position and returns it as the page key, which
            // isViewFromObject compares by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @NonNull
        public ImageView newImageView(String url, Context context) {
            ImageView img = new ImageView(context);
            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // displayImage loads the image in the background and sets it on img when it arrives.
            imageLoader.displayImage(url, img, displayImageOptions);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in views, so the same instance is added again when
            // the page comes back.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // Counts urls, which matches views.size because exactly one view was built per URL.
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
