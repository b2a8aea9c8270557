package android.databinding;

import android.view.View;

import com.lanmeren.R;

/**
 * The app's mapper between layouts and their Binding classes, called by DataBindingUtil and
 * ViewDataBinding of the data-binding library. The root of each data-bound layout is tagged
 * "layout/<name>_0".
 */
public class DataBinderMapper {
    /**
     * The app's minSdkVersion. ViewDataBinding keeps the binding in a view tag id from 14 on.
     */
    public static final int TARGET_MIN_SDK = 16;

    /**
     * Names of the BR ids, by id (com.lanmeren.BR and com.lanmeren.common.BR are the same).
     */
    private static final String[] BR_NAMES = {"_all", "couponViewModel", "hasDataVisible",
            "noDataVisible", "remind", "trip", "viewModel"};

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.coupon_layout:
                return com.lanmeren.databinding.CouponLayoutBinding.bind(view, bindingComponent);
            case R.layout.dialog_select:
                return com.lanmeren.databinding.DialogSelectBinding.bind(view, bindingComponent);
            case R.layout.charter_car_content_order:
                return com.lanmeren.databinding.CharterCarContentOrderBinding.bind(view, bindingComponent);
            case R.layout.remind_cab:
                return com.lanmeren.common.databinding.RemindCabBinding.bind(view, bindingComponent);
            case R.layout.charter_car_content:
                return com.lanmeren.common.databinding.CharterCarContentBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Only layouts whose root is a merge give several roots; the app has none.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/coupon_layout_0":
                return R.layout.coupon_layout;
            case "layout/dialog_select_0":
                return R.layout.dialog_select;
            case "layout/charter_car_content_order_0":
                return R.layout.charter_car_content_order;
            case "layout/remind_cab_0":
                return R.layout.remind_cab;
            case "layout/charter_car_content_0":
                return R.layout.charter_car_content;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        if (id < 0 || id >= BR_NAMES.length) {
            return null;
        }
        return BR_NAMES[id];
    }
}
