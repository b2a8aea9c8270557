/*
 * Data binding class for the remind_cab layout that shows a BookingDetailResponse: its booking
 * date and time, pickup address and dropdown address go into three text views. The constructor
 * finds all eleven views once and calls invalidateAll. setRemind stores the response, marks it
 * dirty and requests a rebind, and executeBindings later takes and clears the dirty bits under the
 * object lock before writing the text. The other views, such as the booking id and the fare and
 * date rows, are exposed only as fields for callers to use directly. bind and the inflate
 * overloads are the entry points, guarded by a layout tag check.
 */
package com.lanmeren.common.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmeren.backend.response.BookingDetailResponse;
import com.lanmeren.common.R;

public class RemindCabBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Id-only views and their slots in the bindings array; slots 0 to 3 are the root and the three
    // text views found through binding tags.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.invoice_booking_id, 4);
    sViewsWithIds.put(R.id.rl_fare, 5);
    sViewsWithIds.put(R.id.left_margin, 6);
    sViewsWithIds.put(R.id.rl_pickup_details, 7);
    sViewsWithIds.put(R.id.pickup_date, 8);
    sViewsWithIds.put(R.id.rl_dropoff_details, 9);
    sViewsWithIds.put(R.id.dropoff_date, 10);
  }
  // views
  public final android.widget.TextView dropoffDate;
  public final android.widget.TextView invoiceBookingId;
  public final android.widget.TextView invoiceDropoffLocation;
  public final android.widget.TextView invoicePickupLocation;
  public final android.widget.ImageView leftMargin;
  @NonNull
  private final android.widget.RelativeLayout mboundView0;
  public final android.widget.TextView pickupDate;
  public final android.widget.RelativeLayout rlDropoffDetails;
  public final android.widget.RelativeLayout rlFare;
  public final android.widget.RelativeLayout rlPickupDetails;
  public final android.widget.TextView time;
  // variables
  @Nullable
  private BookingDetailResponse mRemind;

  public RemindCabBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
    super(bindingComponent, root, 0);
    // Eleven slots: the root, three bound text views and seven id-only views; only the root and
    // the bound views have their lookup tag cleared.
    final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
    this.dropoffDate = (android.widget.TextView) bindings[10];
    this.invoiceBookingId = (android.widget.TextView) bindings[4];
    this.invoiceDropoffLocation = (android.widget.TextView) bindings[3];
    this.invoiceDropoffLocation.setTag(null);
    this.invoicePickupLocation = (android.widget.TextView) bindings[2];
    this.invoicePickupLocation.setTag(null);
    this.leftMargin = (android.widget.ImageView) bindings[6];
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.pickupDate = (android.widget.TextView) bindings[8];
    this.rlDropoffDetails = (android.widget.RelativeLayout) bindings[9];
    this.rlFare = (android.widget.RelativeLayout) bindings[5];
    this.rlPickupDetails = (android.widget.RelativeLayout) bindings[7];
    this.time = (android.widget.TextView) bindings[1];
    this.time.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 requests a full rebind and replaces whatever bits were pending.
        mDirtyFlags = 0x2L;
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
    boolean variableSet = true;
    switch(variableId) {
        // 4 is the id this class also passes to notifyPropertyChanged for the remind variable; any
        // other id returns false and leaves the state unchanged.
        case 4 :
            setRemind((BookingDetailResponse) variable);
            break;
        default:
            variableSet = false;
            break;
    }
    return variableSet;
  }

  public void setRemind(@Nullable BookingDetailResponse Remind) {
    this.mRemind = Remind;
    synchronized(this) {
        // Bit 0x1 marks the response as changed; either bit of the 0x3 mask makes executeBindings
        // write the views.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }
  @Nullable
  public BookingDetailResponse getRemind() {
    return mRemind;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking the flags under the lock and resetting them keeps a change made during the write
    // pending for the next pass.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String remindGetPickupAddress = null;
    java.lang.String remindGetDropdownAddress = null;
    java.lang.String remindGetBookingDateTime = null;
    BookingDetailResponse remind = mRemind;

    if ((dirtyFlags & 0x3L) != 0) {
        // A null response leaves all three strings null, which clears the text views.
        if (remind != null) {
            // read remind.getPickupAddress()
            remindGetPickupAddress = remind.getPickupAddress();
            // read remind.getDropdownAddress()
            remindGetDropdownAddress = remind.getDropdownAddress();
            // read remind.getBookingDateTime()
            remindGetBookingDateTime = remind.getBookingDateTime();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        // The dropdown address feeds the drop-off location view, and the booking date and time
        // feed the time view.
        android.databinding.adapters.TextViewBindingAdapter.setText(this.invoiceDropoffLocation, remindGetDropdownAddress);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.invoicePickupLocation, remindGetPickupAddress);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.time, remindGetBookingDateTime);
    }
  }
  // Dirty flags
  private long mDirtyFlags = -1L;
  public static RemindCabBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static RemindCabBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
      return android.databinding.DataBindingUtil.<RemindCabBinding>inflate(inflater, com.lanmeren.R.layout.remind_cab, root, attachToRoot, bindingComponent);
  }
  public static RemindCabBinding inflate(android.view.LayoutInflater inflater) {
      return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static RemindCabBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
      return bind(inflater.inflate(com.lanmeren.R.layout.remind_cab, null, false), bindingComponent);
  }
  public static RemindCabBinding bind(android.view.View view) {
      return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static RemindCabBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
    // Views inflated from any layout but remind_cab lack this root tag and make this throw; the
    // parentless inflate overload reaches it through bind.
    if (!"layout/remind_cab_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new RemindCabBinding(bindingComponent, view);
  }
}
