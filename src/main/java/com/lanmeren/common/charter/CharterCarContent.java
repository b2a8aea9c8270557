/*
 * Fragment that shows one TripEntry passed in its arguments under the "CharterItem" key, which
 * setArguments(TripEntry) stores before the fragment is added. Once the layout is inflated,
 * onViewCreated reads that entry back and bindView hands it, wrapped in TripViewModel, to
 * CharterCarContentBinding. That binding fills the text views and wires both request buttons to
 * TripViewModel.onClick. Only a Trip carries images: for it ImageAdapter builds the pager pages
 * and the circle indicator follows the pager, while any other entry hides both. If the arguments
 * or the entry are missing, the fragment removes itself instead of binding.
 */
package com.lanmeren.common.charter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmeren.backend.model.Trip;
import com.lanmeren.backend.model.TripEntry;
import com.lanmeren.common.R;
import com.lanmeren.common.databinding.CharterCarContentBinding;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CharterCarContent extends Fragment {

	public CharterCarContent() {
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.charter_car_content, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments == null) {
			close();
		} else {
			TripEntry trip = arguments.getParcelable("CharterItem");
			if (trip == null) {
				close();
			} else {
				bindView(view, trip);
			}
		}
	}

	/**
	 * CharterCarContentBinding.bind accepts only a view inflated from charter_car_content, which
	 * onCreateView supplies; setTrip schedules the text and click bindings.
	 */
	private void bindView(View view, TripEntry trip) {
		CharterCarContentBinding viewBinding = CharterCarContentBinding.bind(view);
		viewBinding.setTrip(new TripViewModel(trip, getActivity()));
		if (trip instanceof Trip) {
			Trip tripImage = (Trip) trip;
			ArrayList<String> list = tripImage.getImages();
			ImageAdapter adapter = new ImageAdapter(list, getActivity());
			viewBinding.pager.setAdapter(adapter);
			// The indicator is attached after the adapter is set so it reads the page count from
			// that adapter.
			viewBinding.titles.setViewPager(viewBinding.pager);
		} else {
			viewBinding.pager.setVisibility(View.GONE);
			viewBinding.titles.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes this fragment from inside onViewCreated. The manager is executing the transaction
	 * that shows it, so the removal is only committed and runs right after that transaction.
	 */
	private void close() {
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction()
			.remove(this)
			.commit();
	}

	/**
	 * Overload that wraps the entry in a Bundle under the same key onViewCreated reads; call it
	 * before the fragment is attached.
	 */
	public void setArguments(TripEntry trip) {
		Bundle arg = new Bundle();
		arg.putParcelable("CharterItem", trip);
		setArguments(arg);
	}

	public static class TripViewModel {
		private TripEntry trip;
		private Activity activity;

		TripViewModel(TripEntry trip, Activity activity) {
			this.trip = trip;
			this.activity = activity;
		}

		/**
		 * Joins three lines; e.g. title "Tour", duration 3 and price 1500 give "Tour", then "3 "
		 * plus the hour string, then "1500 " plus the ntd string.
		 */
		public String getOrderInfo() {
			return String.format("%s\n%s\n%s", trip.getTitle(),
					trip.getDuration() + " " + activity.getString(R.string.hour),
					trip.getPrice() + " " + activity.getString(R.string.ntd));
		}

		public String getTitle() {
			return trip.getTitle();
		}

		public String getContent() {
			return trip.getContent();
		}

		/**
		 * Both request buttons are bound to this, so either one ends the hosting activity.
		 */
		public void onClick(View view) {
			activity.finish();
		}
	}

	/**
	 * All pages are built up front in the constructor; views and urls share order and size, so one
	 * position indexes both.
	 */
	private static class ImageAdapter extends PagerAdapter {

		private ArrayList<String> urls;
		private ArrayList<View> views;
		private ImageLoader imageLoader;

		public ImageAdapter(ArrayList<String> urls, Context context) {
			this.urls = urls;
			imageLoader = ImageLoader.getInstance();
			views = new ArrayList<>();
			// Each view starts its image load here, at construction, not when its page is first
			// shown.
			for (String url : urls) {
				views.add(newImageView(url, context));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@NonNull
		public ImageView newImageView(String url, Context context) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
			imageLoader.displayImage(url, imageView, options);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached; it stays in views, so returning to the page reuses it
			// with its image already loaded.
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key.
			return view == o;
		}
	}
}
