/*
 * Binds a CouponViewModel to a layout holding a coupon input, a button, a label and a
 * RecyclerView; only the list's visibility is driven by the model. The model is registered in
 * observable slot 0, so its change notifications reach onFieldChange, which turns them into dirty
 * bits. setCouponViewModel and invalidateAll set bits as well. executeBindings takes the bits
 * under the lock and, if any bit in 0x7 is set, rereads hasDataVisible and applies it to the list.
 */
package com.lanmeren.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanmeren.R;

public class CouponLayoutBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // btCoupon, etCoupon and showCoupons are found only by id, in slots 2 to 4; the list in
        // slot 1 is the only bound child.
        sViewsWithIds.put(R.id.etCoupon, 2);
        sViewsWithIds.put(R.id.show_coupons, 3);
        sViewsWithIds.put(R.id.btCoupon, 4);
    }
    // views
    public final android.widget.Button btCoupon;
    public final android.widget.EditText etCoupon;
    public final android.widget.TextView showCoupons;
    public final android.support.v7.widget.RecyclerView showCouponsList;
    // variables
    @Nullable
    private com.lanmeren.coupon.CouponFragment.CouponViewModel mCouponViewModel;
    /**
     * Bit 0x1 means a new model or field id 0, 0x2 means field id 2, and 0x4 means invalidateAll.
     * The starting value of -1 marks everything as pending.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    // Methods for variables

    public void setCouponViewModel(@Nullable com.lanmeren.coupon.CouponFragment.CouponViewModel CouponViewModel) {
        // Registers the model in observable slot 0, which the case 0 branch of onFieldChange
        // relies on.
        updateRegistration(0, CouponViewModel);
        mCouponViewModel = CouponViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 1 is the variable id that setVariable accepts for this model.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public com.lanmeren.coupon.CouponFragment.CouponViewModel getCouponViewModel() {
        return mCouponViewModel;
    }

    // constructor
    public CouponLayoutBinding(android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // The last argument reserves the one observable slot that updateRegistration(0, ...) uses.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.btCoupon = (android.widget.Button) bindings[4];
        this.etCoupon = (android.widget.EditText) bindings[2];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.showCoupons = (android.widget.TextView) bindings[3];
        this.showCouponsList = (android.support.v7.widget.RecyclerView) bindings[1];
        // Only the list and the root have their tags cleared; the id-only views keep theirs.
        this.showCouponsList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single 0x4 is enough for a full refresh, because every bit leads to the same
                // update.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        switch (variableId) {
            case 1 :
                // Any id other than 1 returns false; a value of the wrong type fails the cast.
                setCouponViewModel((com.lanmeren.coupon.CouponFragment.CouponViewModel) variable);
                return true;
            }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observable registered.
        switch (localFieldId) {
            case 0 :
                return onChangeCouponViewMo((com.lanmeren.coupon.CouponFragment.CouponViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCouponViewMo(com.lanmeren.coupon.CouponFragment.CouponViewModel CouponViewModel, int fieldId) {
        // Field ids 0 and 2 each set their own bit and return true, reporting the change; any
        // other field id is ignored and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so notifications arriving during the
            // pass go to the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int couponViewModelHasDataVisible = 0;
        com.lanmeren.coupon.CouponFragment.CouponViewModel couponViewModel = mCouponViewModel;

        // For example, a notification with field id 2 sets 0x2, and 0x2 & 0x7 is nonzero, so
        // hasDataVisible is reread. With a null model the value stays 0, which is View.VISIBLE.
        if ((dirtyFlags & 0x7L) != 0) {
            // do explicit null checks to avoid NPE



            if (couponViewModel != null) {
                // read couponViewModel.hasDataVisible
                couponViewModelHasDataVisible = couponViewModel.getHasDataVisible();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // This is the only view property this binding sets.
            this.showCouponsList.setVisibility(couponViewModelHasDataVisible);
        }
    }

    @NonNull
    public static CouponLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CouponLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (CouponLayoutBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.lanmeren.R.layout.coupon_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CouponLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CouponLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then bind checks the root tag.
        return bind(inflater.inflate(com.lanmeren.R.layout.coupon_layout, null, false), bindingComponent);
    }
    @NonNull
    public static CouponLayoutBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CouponLayoutBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's root tag, before any child is cast.
        if (!"layout/coupon_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CouponLayoutBinding(bindingComponent, view);
    }
}
