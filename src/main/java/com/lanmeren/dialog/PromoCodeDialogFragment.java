/*
 * Lists the signed-in passenger's usable coupons in a full-screen, untitled dialog and reports the
 * one chosen. onViewCreated binds the layout and view model, resets both lists and calls
 * getCoupons, which fetches coupon groups on an IO thread and handles the reply on the main
 * thread. On completion only groups in mode "canUse" are flattened into coupons, which feeds both
 * the view model and a CouponAdapter. Tapping a row sends that coupon to the listener given to
 * setSelectedListener, and the cancel button reports onCancel, so that listener must be set before
 * either is used.
 */
package com.lanmeren.dialog;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alexfu.DividerItemDecoration;
import com.lanmeren.BR;
import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.CouponUtil;
import com.lanmeren.backend.model.Coupon;
import com.lanmeren.backend.model.CouponSelf;
import com.lanmeren.core.Passenger;
import com.lanmeren.databinding.DialogSelectBinding;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PromoCodeDialogFragment extends DialogFragment {
	private ViewModel viewModel;

	private RecyclerView recyclerView;

	private ArrayList<CouponSelf> myCoupons;

	private ArrayList<Coupon> coupons;

	private Subscription subscription;

	public static PromoCodeDialogFragment newInstance() {
		return new PromoCodeDialogFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_select,
				null, false);
	}

	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 不含標題的 Dialog
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		DialogSelectBinding viewBinding = DialogSelectBinding.bind(view);
		viewModel = new ViewModel();
		viewBinding.setViewModel(viewModel);
		recyclerView = viewBinding.recycleView;
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// 1: vertical list
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
				LinearLayoutManager.VERTICAL));
		// Unlike the adapter's own onCancel, this button forwards the cancel to the outside
		// listener before dismissing.
		viewBinding.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				couponSelectedListener.onCancel();
				dismiss();
			}
		});
		// Fresh lists are made each time the view is created, so a second load does not append to
		// the coupons from an earlier one.
		myCoupons = new ArrayList<>();
		coupons = new ArrayList<>();
		getCoupons();
	}

	@Override
	public void onResume() {
		super.onResume();
		int dialogHeight = getResources().getDisplayMetrics().heightPixels;
		int dialogWidth = getResources().getDisplayMetrics().widthPixels;
		getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
	}

	/**
	 * A reply that comes after the dialog is closed is dropped; onViewCreated loads it again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// subscription is assigned by getCoupons during onViewCreated, so it is non-null by the
		// time the view is destroyed.
		subscription.unsubscribe();
	}

	private void getCoupons() {
		Passenger passenger = BaseApp.getPassenger();
		AuthParams authParams = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
		authParams.add("ent_email", passenger.getEmail());

		// The error and completion callbacks never both run. onNext stores each emitted list and
		// completion does the filtering, so a stream that fails shows a toast and never builds the
		// list.
		subscription = Backend.getCouponsSelf(authParams)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<ArrayList<CouponSelf>>() {
				@Override
				public void call(ArrayList<CouponSelf> loadedCoupons) {
					// Replaces rather than merges: if more than one list were emitted, only the
					// last one would reach the completion step.
					myCoupons = loadedCoupons;
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					dismiss();
					Toast.makeText(getActivity(), throwable.getMessage(),
						Toast.LENGTH_SHORT).show();
				}
			}, new Action0() {
				@Override
				public void call() {
					// Must run before setCoupons and the adapter, because both share the filled
					// coupons list by reference.
					getCanUseCoupons(myCoupons);
					viewModel.setCoupons(coupons);
					recyclerView.setAdapter(new CouponAdapter(coupons, new OnCouponSelectedListener() {
						// The adapter calls this inner listener. It forwards selections outward,
						// but its onCancel only dismisses.
						@Override
						public void onSelected(Coupon coupon) {
							couponSelectedListener.onSelected(coupon);
							dismiss();
						}

						@Override
						public void onCancel() {
							dismiss();
						}
					}));
				}
			});
	}

	/**
	 * Appends to the coupons field, not to a new list. For example, a "canUse" group holding two
	 * coupons plus a group in another mode holding three adds just two.
	 */
	private void getCanUseCoupons(ArrayList<CouponSelf> myCoupons) {
		for (CouponSelf couponSelf : myCoupons) {
			if (couponSelf.getMode().equals("canUse")) {
				for (Coupon coupon : couponSelf.getCouponlist()) {
					coupons.add(coupon);
				}
			}
		}
	}

	private OnCouponSelectedListener couponSelectedListener;

	public void setSelectedListener(OnCouponSelectedListener selectedListener) {
		this.couponSelectedListener = selectedListener;
	}

	public interface OnCouponSelectedListener {
		void onSelected(Coupon coupon);

		void onCancel();
	}

	/**
	 * Visibility depends on null alone. Before setCoupons the no-data view shows; afterwards the
	 * data view shows, even for an empty list.
	 */
	public static class ViewModel extends BaseObservable {
		private ArrayList<Coupon> coupons;

		@Bindable
		public int getNoDataVisible() {
			return coupons == null ? View.VISIBLE : View.INVISIBLE;
		}

		@Bindable
		public int getHasDataVisible() {
			return coupons != null ? View.VISIBLE : View.INVISIBLE;
		}

		public void setCoupons(ArrayList<Coupon> coupons) {
			this.coupons = coupons;
			// data binding property ids of the two visibility getters
			notifyPropertyChanged(BR.hasDataVisible);
			notifyPropertyChanged(BR.noDataVisible);
		}
	}

	/**
	 * Keeps the caller's coupon list by reference and reports each tapped row to the given
	 * listener.
	 */
	private static class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
		private ArrayList<Coupon> coupons;

		private Context context;

		private OnCouponSelectedListener clickListener;

		private String language;


		public CouponAdapter(ArrayList<Coupon> coupons, OnCouponSelectedListener listener) {
			this.coupons = coupons;
			this.clickListener = listener;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// context is captured here for onBindViewHolder, which RecyclerView only calls on
			// holders it created.
			context = parent.getContext();
			View view = LayoutInflater.from(context).inflate(R.layout.spinner_coupon, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// The language is read again on every bind, so a locale change shows on rows bound
			// afterwards.
			language = context.getResources().getConfiguration().locale.getLanguage();
			Coupon coupon = coupons.get(position);

			holder.price.setText(CouponUtil.getModeMessage(context, coupon, language));
			// Takes the first ten characters of the end date, so each end date must be at least
			// ten characters long or substring throws.
			holder.endDay.setText(coupon.getEndDate().substring(0,10));
			holder.isUsed.setText(context.getString(R.string.useable));
			holder.backcolorTop.setBackgroundColor(Color.parseColor("#FFCC33"));
			holder.backcolorBottom.setBackgroundColor(Color.parseColor("#FFA500"));
			// 無描述時使用預設文案
			holder.discription.setText(coupon.getDescription().equals("") ?
					"推廣有效期為1 年，由購買日期起計。 在兌換期過後，你的優惠劵仍可當你所資付的金額使用，除去任何你曾接收的價值。 不可與其它禮劵或優惠使用。 每人只可以購買及換取1張禮劵。 最多可以為其他人購買3份禮物。 受制於一般條款。" :
					coupon.getDescription());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return coupons.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			TextView price;

			TextView endDay;

			TextView isUsed;

			TextView discription;

			LinearLayout backcolorTop;

			RelativeLayout backcolorBottom;

			public ViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getLayoutPosition indexes the same coupons list the adapter binds from.
						clickListener.onSelected(coupons.get(getLayoutPosition()));
					}
				});
				price = itemView.findViewById(R.id.value);
				endDay = itemView.findViewById(R.id.endDay);
				isUsed = itemView.findViewById(R.id.isUsed);
				discription = itemView.findViewById(R.id.discription);
				backcolorTop = itemView.findViewById(R.id.coupon_backcolor_top);
				backcolorBottom = itemView.findViewById(R.id.coupon_backcolor_bottom);
			}
		}
	}
}
