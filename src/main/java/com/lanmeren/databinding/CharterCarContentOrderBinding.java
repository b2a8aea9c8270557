/*
 * Binds a TripViewModel to a layout made of title, order info and content text views, a pager with
 * an indicator, and two pairs of booking buttons. setTrip stores the model and marks it dirty.
 * executeBindings then reads the model's strings, visibility values and click handlers and pushes
 * them into the views. All pending work is tracked in mDirtyFlags, guarded by synchronized(this):
 * bit 0x1 marks a new model and bit 0x2 a full invalidation. The model is never registered for
 * change notifications, so the views refresh only when setTrip or invalidateAll runs again.
 */
package com.lanmeren.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanmeren.R;

public class CharterCarContentOrderBinding extends android.databinding.ViewDataBinding  {

    /**
     * There are no included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Views that have an id but no binding expression get slots 8 to 10, after slots 0 to 7,
        // which hold the root and the bound views.
        sViewsWithIds.put(R.id.pager, 8);
        sViewsWithIds.put(R.id.titles, 9);
        sViewsWithIds.put(R.id.line, 10);
    }
    // views
    public final android.widget.Button bookingLaterBottom;
    public final android.widget.Button bookingLaterTop;
    public final android.widget.Button bookingNowBottom;
    public final android.widget.Button bookingNowTop;
    public final android.widget.TextView content;
    public final android.view.View line;
    public final android.widget.TextView orderInfo;
    public final android.support.v4.view.ViewPager pager;
    public final android.widget.TextView title;
    public final com.viewpagerindicator.CirclePageIndicator titles;
    // variables
    @Nullable
    private com.lanmeren.charter.CharterCarContent.TripViewModel mTrip;
    // listeners
    private OnClickListenerImpl mAndroidViewViewOnCl;
    /**
     * Both listener holders are created on the first pass that has a non-null trip, then reused;
     * each is repointed at the current trip through setValue.
     */
    private OnClickListenerImpl1 mAndroidViewViewOnCl1;
    /**
     * Starts with every bit set, so hasPendingBindings reports true before the first pass even if
     * setTrip is never called.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private final android.widget.ScrollView mboundView0;

    // Methods for variables

    public void setTrip(@Nullable com.lanmeren.charter.CharterCarContent.TripViewModel Trip) {
        // The field is written outside the lock, and only the dirty bit is set under it; the views
        // are not touched here, because requestRebind leads to executeBindings.
        mTrip = Trip;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 5 is the same variable id that setVariable accepts for the trip.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Nullable
    public com.lanmeren.charter.CharterCarContent.TripViewModel getTrip() {
        return mTrip;
    }

    // constructor
    public CharterCarContentOrderBinding(android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        super(bindingComponent, root, 0);
        // Collects 11 views into an array indexed by slot. Each field below casts its slot to a
        // fixed widget type, so a layout whose view types differ fails here with a
        // ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.bookingLaterBottom = (android.widget.Button) bindings[7];
        // Views located through tags have their tag cleared after mapping; pager, line and titles
        // come through sViewsWithIds and are left untouched.
        this.bookingLaterBottom.setTag(null);
        this.bookingLaterTop = (android.widget.Button) bindings[2];
        this.bookingLaterTop.setTag(null);
        this.bookingNowBottom = (android.widget.Button) bindings[6];
        this.bookingNowBottom.setTag(null);
        this.bookingNowTop = (android.widget.Button) bindings[1];
        this.bookingNowTop.setTag(null);
        this.content = (android.widget.TextView) bindings[5];
        this.content.setTag(null);
        this.line = (android.view.View) bindings[10];
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.orderInfo = (android.widget.TextView) bindings[3];
        this.orderInfo.setTag(null);
        this.pager = (android.support.v4.view.ViewPager) bindings[8];
        this.title = (android.widget.TextView) bindings[4];
        this.title.setTag(null);
        this.titles = (com.viewpagerindicator.CirclePageIndicator) bindings[9];
        setRootTag(root);
        // Marking everything dirty makes the first pass fill the views even without a trip.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 rather than ORing it in, since the 0x3 mask in executeBindings
                // treats a new trip and a full refresh alike.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial -1, means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 5 is accepted, and any other id returns false; a value of the wrong type fails
        // the cast.
        switch (variableId) {
            case 5 :
                setTrip((com.lanmeren.charter.CharterCarContent.TripViewModel) variable);
                return true;
            }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered through updateRegistration, so no field change ever triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step, so a setTrip arriving mid-pass sets fresh
        // bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String titleTrip = null;
        java.lang.String orderInfoTrip = null;
        int isCharteredLaterVisi = 0;
        android.view.View.OnClickListener tripAndroidViewViewOnClI = null;
        android.view.View.OnClickListener tripAndroidViewViewOnClI1 = null;
        int isCharteredNowVisibl = 0;
        java.lang.String contentTrip = null;
        // Reads the field once, so the whole pass works on a single model.
        com.lanmeren.charter.CharterCarContent.TripViewModel trip = mTrip;

        // 0x3 covers both bits. With a null trip every local keeps its default: the texts get
        // null, both visibility values stay 0 (View.VISIBLE), and both listeners are null.
        if ((dirtyFlags & 0x3L) != 0) {
            // do explicit null checks to avoid NPE



            if (trip != null) {
                // read trip::getTitle()
                titleTrip = trip.getTitle();
                // read trip::getOrderInfo()
                orderInfoTrip = trip.getOrderInfo();
                // read trip::isCharteredLaterVisible()
                isCharteredLaterVisi = trip.isCharteredLaterVisible();
                // Created once; later passes only repoint it at the current trip.
                if (mAndroidViewViewOnCl == null) {
                    mAndroidViewViewOnCl = new OnClickListenerImpl();
                }
                // The later-booking buttons get this listener, and the booking-now buttons get the
                // second one.
                tripAndroidViewViewOnClI = mAndroidViewViewOnCl.setValue(trip);
                if (mAndroidViewViewOnCl1 == null) {
                    mAndroidViewViewOnCl1 = new OnClickListenerImpl1();
                }
                tripAndroidViewViewOnClI1 = mAndroidViewViewOnCl1.setValue(trip);
                // read trip::isCharteredNowVisible()
                isCharteredNowVisibl = trip.isCharteredNowVisible();
                // read trip::getContent()
                contentTrip = trip.getContent();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The top and bottom buttons of each pair share one listener and one visibility value,
            // so they always show and act alike.
            this.bookingLaterBottom.setOnClickListener(tripAndroidViewViewOnClI);
            this.bookingLaterBottom.setVisibility(isCharteredLaterVisi);
            this.bookingLaterTop.setOnClickListener(tripAndroidViewViewOnClI);
            this.bookingLaterTop.setVisibility(isCharteredLaterVisi);
            this.bookingNowBottom.setOnClickListener(tripAndroidViewViewOnClI1);
            this.bookingNowBottom.setVisibility(isCharteredNowVisibl);
            this.bookingNowTop.setOnClickListener(tripAndroidViewViewOnClI1);
            this.bookingNowTop.setVisibility(isCharteredNowVisibl);
            // All three texts are rewritten on every pass that passes the mask.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.content, contentTrip);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.orderInfo, orderInfoTrip);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, titleTrip);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.lanmeren.charter.CharterCarContent.TripViewModel value;
        /**
         * Returns this, or null for a null model, so the result can go straight into
         * setOnClickListener.
         */
        public OnClickListenerImpl setValue(com.lanmeren.charter.CharterCarContent.TripViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click to the model's later-booking handler, using whatever model the
            // last setValue stored.
            this.value.onBookingLaterClick(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.lanmeren.charter.CharterCarContent.TripViewModel value;
        public OnClickListenerImpl1 setValue(com.lanmeren.charter.CharterCarContent.TripViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Same pattern as OnClickListenerImpl, but forwards to the booking-now handler.
            this.value.onBookingNowClick(arg0); 
        }
    }

    @NonNull
    public static CharterCarContentOrderBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CharterCarContentOrderBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds the binding; the cast relies on that
        // layout producing this class.
        return (CharterCarContentOrderBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.lanmeren.R.layout.charter_car_content_order, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CharterCarContentOrderBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CharterCarContentOrderBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and hands the root to bind, which checks its tag.
        return bind(inflater.inflate(com.lanmeren.R.layout.charter_car_content_order, null, false), bindingComponent);
    }
    @NonNull
    public static CharterCarContentOrderBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CharterCarContentOrderBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Any view not tagged as this layout's root is rejected with a RuntimeException before the
        // constructor casts its children.
        if (!"layout/charter_car_content_order_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CharterCarContentOrderBinding(bindingComponent, view);
    }
}
