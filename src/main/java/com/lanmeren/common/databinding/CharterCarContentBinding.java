/*
 * Data binding class for the charter_car_content layout: it finds the layout's views once, holds a
 * TripViewModel, and copies its title, content and order info into three text views while pointing
 * both request buttons at its onClick. Setting the model or calling invalidateAll marks bits in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under the
 * object lock and writes the views only when a relevant bit was set. bind and the inflate
 * overloads are the entry points; the parentless inflate and both bind overloads end in the tag
 * check in bind(View, DataBindingComponent).
 */
package com.lanmeren.common.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmeren.common.R;
import com.lanmeren.common.charter.CharterCarContent.TripViewModel;

public class CharterCarContentBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Views that have an id but no bound expression, keyed to their slots in the bindings array;
    // slots 0 to 5 are found through the layout's binding tags instead.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.pager, 6);
    sViewsWithIds.put(R.id.titles, 7);
    sViewsWithIds.put(R.id.line, 8);
  }
  // views
  public final android.widget.TextView content;
  @NonNull
  private final android.widget.ScrollView mboundView0;
  public final android.view.View line;
  public final android.widget.TextView orderInfo;
  public final android.support.v4.view.ViewPager pager;
  public final android.widget.Button requestBottom;
  public final android.widget.Button requestTop;
  public final android.widget.TextView title;
  public final com.viewpagerindicator.CirclePageIndicator titles;
  // variables
  @Nullable
  private TripViewModel mTrip;
  // listeners
  private OnClickListenerImpl mAndroidViewViewOnCl;

  public CharterCarContentBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
    super(bindingComponent, root, 0);
    // Nine slots cover the root, the five bound views and the three id-only views; bound views
    // then have their lookup tag cleared, while the id-only pager, titles and line are left
    // untouched.
    final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
    this.content = (android.widget.TextView) bindings[4];
    this.content.setTag(null);
    this.line = (android.view.View) bindings[8];
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.orderInfo = (android.widget.TextView) bindings[1];
    this.orderInfo.setTag(null);
    this.pager = (android.support.v4.view.ViewPager) bindings[6];
    this.requestBottom = (android.widget.Button) bindings[5];
    this.requestBottom.setTag(null);
    this.requestTop = (android.widget.Button) bindings[2];
    this.requestTop.setTag(null);
    this.title = (android.widget.TextView) bindings[3];
    this.title.setTag(null);
    this.titles = (com.viewpagerindicator.CirclePageIndicator) bindings[7];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 means rebind everything; assigning rather than OR-ing drops any other pending
        // bit, which does not matter because 0x2 already forces the full rebind.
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
        case 5 :
            setTrip((TripViewModel) variable);
            break;
        default:
            variableSet = false;
            break;
    }
    return variableSet;
  }

  public void setTrip(@Nullable TripViewModel Trip) {
    this.mTrip = Trip;
    synchronized(this) {
        // Bit 0x1 marks the trip as changed; the change notice goes out before the rebind request.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }
  @Nullable
  public TripViewModel getTrip() {
    return mTrip;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing under the lock means a flag set while the views are being written stays
    // pending for the next pass.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String tripGetOrderInfo = null;
    android.view.View.OnClickListener androidViewViewOnCli = null;
    java.lang.String tripGetContent = null;
    java.lang.String tripGetTitle = null;
    TripViewModel trip = mTrip;

    if ((dirtyFlags & 0x3L) != 0) {
        // With a null model all three strings and the listener stay null, so the text views are
        // cleared and the buttons lose their listener.
        if (trip != null) {
            // read trip.getOrderInfo()
            tripGetOrderInfo = trip.getOrderInfo();
            // read trip.getContent()
            tripGetContent = trip.getContent();
            // read trip.getTitle()
            tripGetTitle = trip.getTitle();

            // One listener instance is kept and only its target is swapped on each rebind.
            if (mAndroidViewViewOnCl == null) {
                mAndroidViewViewOnCl = new OnClickListenerImpl();
            }
            androidViewViewOnCli = mAndroidViewViewOnCl.setValue(trip);
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        android.databinding.adapters.TextViewBindingAdapter.setText(this.content, tripGetContent);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.orderInfo, tripGetOrderInfo);
        this.requestBottom.setOnClickListener(androidViewViewOnCli);
        this.requestTop.setOnClickListener(androidViewViewOnCli);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.title, tripGetTitle);
    }
  }
  // Dirty flags
  private long mDirtyFlags = -1L;
  public static CharterCarContentBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static CharterCarContentBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
      return android.databinding.DataBindingUtil.<CharterCarContentBinding>inflate(inflater, com.lanmeren.R.layout.charter_car_content, root, attachToRoot, bindingComponent);
  }
  public static CharterCarContentBinding inflate(android.view.LayoutInflater inflater) {
      return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static CharterCarContentBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
      return bind(inflater.inflate(com.lanmeren.R.layout.charter_car_content, null, false), bindingComponent);
  }
  public static CharterCarContentBinding bind(android.view.View view) {
      return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static CharterCarContentBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
    // Only a view inflated from charter_car_content carries this root tag, so binding any other
    // view throws here.
    if (!"layout/charter_car_content_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new CharterCarContentBinding(bindingComponent, view);
  }
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
      private TripViewModel value;
      /**
       * Returning null for a null model leaves the buttons with no listener rather than one
       * holding no target.
       */
      public OnClickListenerImpl setValue(TripViewModel value) {
          this.value = value;
          return value == null ? null : this;
      }
      @Override
      public void onClick(android.view.View arg0) {
          this.value.onClick(arg0); 
      }
  }
}
