/*
 * Lists the passenger's coupons and lets them redeem a coupon code. When the view is created it
 * fetches the passenger's coupon groups on an IO thread and flattens them into one list with
 * "canUse" coupons first. It then rebuilds the adapter with the expired set and writes total,
 * usable and expired counts into a header. Redeeming posts the entered code, inserts the returned
 * coupons at the top, then shows a dialog and reloads everything from empty lists. All requests go
 * into one composite subscription that is cleared with the view, and a row tap opens CouponDetail
 * with that coupon's fields in a Bundle.
 */
package com.lanmeren.coupon;

import android.content.Context;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeren.BR;
import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.CouponUtil;
import com.lanmeren.backend.model.Coupon;
import com.lanmeren.backend.model.CouponSelf;
import com.lanmeren.core.Passenger;
import com.lanmeren.databinding.CouponLayoutBinding;
import com.lanmeren.dialog.AlertDialogSupportFragment;
import com.lanmeren.utilities.Utility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CouponFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Number of coupons from "canUse" groups, recomputed by reOrderCoupons and shown in the
     * header.
     */
    private int count;
    private EditText etCode;
    private TextView showCoupons;
    private CouponViewModel couponViewModel;
    private CouponAdapter adapter;
    private OnCouponSelectedListener couponSelectedListener;
    /**
     * Flat display list; the same instance is handed to the adapter and the view model, so
     * appending to it changes what both see.
     */
    private ArrayList<Coupon> coupons;
    private ArrayList<CouponSelf> myCoupons;
    /**
     * Cleared, not unsubscribed, in onDestroyView, so it can take new requests when the view is
     * created again.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private String TAG = CouponFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.coupon_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CouponLayoutBinding binding = CouponLayoutBinding.bind(view);
        couponViewModel = new CouponViewModel();
        binding.setCouponViewModel(couponViewModel);

        recyclerView = binding.showCouponsList;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        etCode = binding.etCoupon;
        showCoupons = binding.showCoupons;

        // The lists must exist before getCouponsSelf, because its callbacks append to coupons.
        myCoupons = new ArrayList<>();
        coupons = new ArrayList<>();

        // The result is delivered on the main thread only after this method returns, so adapter is
        // already assigned below when the success callback reads adapter.clickListener.
        getCouponsSelf();

        // Starts over empty lists and is not attached to the RecyclerView here; the adapter that
        // is shown is the one built and attached when getCouponsSelf completes.
        adapter = new CouponAdapter(coupons, myCoupons, new OnCouponSelectedListener() {
            @Override
            public void onSelected(Coupon coupon) {
                couponSelectedListener.onSelected(coupon);
            }
        });

        binding.btCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCoupons();
            }
        });
    }

    private void getCouponsSelf() {

        Passenger passenger = BaseApp.getPassenger();
        AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        params.add("ent_email", passenger.getEmail());

        // doOnNext comes after observeOn, so reOrderCoupons also runs on the main thread, before
        // the subscriber sees the same groups.
        subscriptions.add(Backend.getCouponsSelf(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ArrayList<CouponSelf>>() {
                    @Override
                    public void call(ArrayList<CouponSelf> couponSelfs) {
                        reOrderCoupons(couponSelfs);
                    }
                })
                .subscribe(new Action1<ArrayList<CouponSelf>>() {
                    @Override
                    public void call(ArrayList<CouponSelf> couponSelfs) {
                        myCoupons = couponSelfs;
                        // A fresh adapter is built so that its constructor recomputes the expired
                        // set from the new groups; it keeps the previous selection listener.
                        adapter = new CouponAdapter(coupons, myCoupons, adapter.clickListener);
                        // A non-null list switches hasDataVisible to VISIBLE.
                        couponViewModel.setCoupons(coupons);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Utility.printLog(TAG, "error = " + throwable.getMessage());
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Runs only on completion; on error the list is not attached and the
                        // header is not updated.
                        recyclerView.setAdapter(adapter);
                        // Example: groups canUse {A,B}, expired {C} and used {D} give coupons of
                        // size 4, count 2 and one expired coupon, so the three numbers are 4, 2
                        // and 1.
                        showCoupons.setText(String.format(Locale.ENGLISH, "共%d張 可用%d張 過期%d張", coupons.size(), count, adapter.coupon_expired.size()));
                    }
                }));
    }

    /**
     * Appends to the field coupons without clearing it, so the caller must supply an empty list.
     * Example: groups [expired {A}, canUse {B,C}] give [B,C,A] and a count of 2.
     */
    private void reOrderCoupons(ArrayList<CouponSelf> myCoupons) // count是可使用
    {
        if (count != 0) {
            count = 0;
        }

        // The first pass adds only "canUse" coupons; the second pass adds all other groups in
        // their original order.
        for (CouponSelf couponSelf : myCoupons) {
            if (couponSelf.getMode().equals("canUse")) {
                for (Coupon coupon : couponSelf.getCouponlist()) {
                    coupons.add(coupon);
                    ++count;
                }
            }
        }

        for (CouponSelf couponSelf : myCoupons) {
            if (!couponSelf.getMode().equals("canUse")) {
                for (Coupon coupon : couponSelf.getCouponlist()) {
                    coupons.add(coupon);
                }
            }
        }

    }

    private void getCoupons() {
        Passenger passenger = BaseApp.getPassenger();
        AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        params.add("ent_email", passenger.getEmail());
        // Surrounding whitespace is trimmed from the typed code before it is sent.
        params.add("couponCode", etCode.getText().toString().trim());

        subscriptions.add(Backend.getCoupons(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<ArrayList<Coupon>>() {
                    @Override
                    public void call(ArrayList<Coupon> newCoupons) {
                        // Each coupon is inserted at position 0, so the order is reversed: [X,Y]
                        // ends as Y, X, followed by the older rows.
                        for (int i = 0; i < newCoupons.size(); i++)
                            adapter.addItem(newCoupons.get(i),0);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error onCompleted does not run, so no dialog appears and the list is
                        // not reloaded.
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        Utility.printLog(TAG, "getCoupons = " + throwable.getMessage());
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Fresh lists let reOrderCoupons start from empty; the old adapter keeps
                        // the old lists until getCouponsSelf replaces it.
                        myCoupons = new ArrayList<>();
                        coupons = new ArrayList<>();
                        AlertDialogSupportFragment alertDialogSupportFragment = AlertDialogSupportFragment.newInstance(R.string.message, R.string.coupon_show_get, null);
                        // Not cancelable, so the dialog stays until its own button dismisses it.
                        alertDialogSupportFragment.setCancelable(false);
                        alertDialogSupportFragment.show(getFragmentManager(), AlertDialogSupportFragment.class.getSimpleName());
                        getCouponsSelf();
                    }
                }));
    }

    /**
     * Replies that come after the view is gone are dropped; onViewCreated loads the list again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.clear();
    }

    /**
     * Holds the fragment's lists by reference, so addItem and outside appends change the same data
     * that getItemCount reports.
     */
    private class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
        private String language;
        private ArrayList<CouponSelf> myCoupons;
        private ArrayList<Coupon> coupons;
        /**
         * Filled once by the constructor; later changes to myCoupons are not reflected here.
         */
        private ArrayList<Coupon> coupon_expired = new ArrayList<>();
        private Context context;

        private OnCouponSelectedListener clickListener;

        public CouponAdapter(ArrayList<Coupon> coupons, ArrayList<CouponSelf> myCoupons, OnCouponSelectedListener clickListener) {
            this.clickListener = clickListener;
            this.myCoupons = myCoupons;
            this.coupons = coupons;
            getExpiredCoupons(myCoupons);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Kept in a field because onBindViewHolder and the row click handler both use this
            // context.
            context = parent.getContext();
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.coupon_item_row, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Read again on each bind, so a locale change is picked up on the next bind.
            language = context.getResources().getConfiguration().locale.getLanguage();

            Coupon coupon = coupons.get(position);
            holder.price.setText(CouponUtil.getModeMessage(context, coupon, language));
            // Keeps the first 10 characters of the end date, e.g. the date part of a "yyyy-MM-dd…"
            // value; the string must be at least that long.
            holder.endDay.setText(coupon.getEndDate().substring(0, 10));
            holder.isUsed.setText(coupon.isUsed() ? getString(R.string.used) : getString(R.string.useable));// 已使用或可使用

            // The expired label overrides used/usable when the couponNo matches an expired coupon;
            // with no expired coupons the label from the line above stays.
            for (Coupon expiredCoupon : coupon_expired) {
                if (TextUtils.equals(coupon.getCouponNo(), expiredCoupon.getCouponNo())) {
                    holder.isUsed.setText(getString(R.string.expired));// 過期
                    break;
                } else {
                    holder.isUsed.setText(coupon.isUsed() ? getString(R.string.used) : getString(R.string.useable));// 已使用或可使用
                }
            }

            // Unused and not expired rows get the #FFCC33/#FFA500 pair; used rows get
            // #CCCCCC/#999999 whether or not they are expired.
            if (coupon.isUsed() == false) // 未使用
            {
                holder.backcolorTop.setBackgroundColor(Color.parseColor("#FFCC33"));
                holder.backcolorBottom.setBackgroundColor(Color.parseColor("#FFA500"));
                for (Coupon expiredCoupon : coupon_expired) {
                    if (TextUtils.equals(coupon.getCouponNo(), expiredCoupon.getCouponNo())) {
                        holder.backcolorTop.setBackgroundColor(Color.parseColor("#CCCCCC"));
                        holder.backcolorBottom.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    } else {
                        holder.backcolorTop.setBackgroundColor(Color.parseColor("#FFCC33"));
                        holder.backcolorBottom.setBackgroundColor(Color.parseColor("#FFA500"));
                    }
                }

            } else if (coupon.isUsed() == true) {
                holder.backcolorTop.setBackgroundColor(Color.parseColor("#CCCCCC"));
                holder.backcolorBottom.setBackgroundColor(Color.parseColor("#999999"));
            }

            // An empty description is replaced by a fixed default text; the row click handler uses
            // the same text so the detail screen matches.
            holder.discription.setText((coupon.getDescription()).equals("") ? "推廣有效期為1 年，由購買日期起計。 在兌換期過後，你的優惠劵仍可當你所資付的金額使用，除去任何你曾接收的價值。 不可與其它禮劵或優惠使用。 每人只可以購買及換取1張禮劵。 最多可以為其他人購買3份禮物。 受制於一般條款。" : coupon.getDescription());

        }

        /**
         * Collects coupons from groups whose mode is exactly "expired"; "canUse" and other modes
         * are skipped.
         */
        private void getExpiredCoupons(ArrayList<CouponSelf> myCoupons) {
            for (CouponSelf couponSelf : myCoupons) {
                if (couponSelf.getMode().equals("expired")) {
                    for (Coupon coupon : couponSelf.getCouponlist()) {
                        coupon_expired.add(coupon);
                    }
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Item ids are row positions, so they shift when addItem inserts at 0.
            return position;
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }

        /**
         * position must be between 0 and the list size; notifyItemInserted updates only the new
         * row instead of redrawing the list.
         */
        public void addItem(Coupon data, int position) {
            coupons.add(position, data);
            notifyItemInserted(position);
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            TextView price, endDay, isUsed, discription;
            LinearLayout backcolorTop;
            RelativeLayout backcolorBottom;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the row's current place, which stays correct
                        // after insertions above it.
                        Coupon coupon = coupons.get(getLayoutPosition());
                        Intent intent = new Intent(v.getContext(), CouponDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("couponNo", coupon.getCouponNo());
                        // Uses the context and language fields set during binding, so a row is
                        // only clickable once it has been bound.
                        bundle.putString("coupon_price", CouponUtil.getModeMessage(context, coupon, language));
                        bundle.putString("coupon_startDate", coupon.getStartDate().substring(0, 10));
                        bundle.putString("coupon_endDate", coupon.getEndDate().substring(0, 10));
                        bundle.putBoolean("coupon_isUse", coupon.isUsed());
                        bundle.putString("coupon_content", coupon.getDescription().equals("") ? "推廣有效期為1 年，由購買日期起計。 在兌換期過後，你的優惠劵仍可當你所資付的金額使用，除去任何你曾接收的價值。 不可與其它禮劵或優惠使用。 每人只可以購買及換取1張禮劵。 最多可以為其他人購買3份禮物。 受制於一般條款。" : coupon.getDescription());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Applied to the host activity right after startActivity so the detail
                        // screen opens with this animation pair.
                        getActivity().overridePendingTransition(R.anim.mainfadein, R.anim.activity_close_scale);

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

    /**
     * Receives a coupon the user picked from the list.
     */
    public interface OnCouponSelectedListener {
        void onSelected(Coupon coupon);
    }

    /**
     * Exposes one bindable flag: the list area stays INVISIBLE until setCoupons is first given a
     * non-null list.
     */
    public static class CouponViewModel extends BaseObservable {
        private ArrayList<Coupon> coupons;

        @Bindable
        public int getHasDataVisible() {
            return coupons == null ? View.INVISIBLE : View.VISIBLE;
        }

        public void setCoupons(ArrayList<Coupon> coupons) {
            this.coupons = coupons;
            // binding id of hasDataVisible
            notifyPropertyChanged(BR.hasDataVisible);
        }
    }
}
