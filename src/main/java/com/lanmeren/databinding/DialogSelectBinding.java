/*
 * Binds a PromoCodeDialogFragment ViewModel to a layout with a RecyclerView, a ProgressBar and a
 * cancel button, and drives only their visibility. The model is observed through slot 0, and
 * onChangeViewModel gives each notification its own dirty bit. This lets executeBindings reread
 * hasDataVisible for the list and cancel button, and noDataVisible for the progress bar,
 * independently. setViewModel, invalidateAll and the notifications all feed into mDirtyFlags under
 * synchronized(this).
 */
package com.lanmeren.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class DialogSelectBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no id-only views: all four views, root included, are found through layout
        // tags.
        sViewsWithIds = null;
    }
    // views
    public final android.widget.Button cancel;
    public final android.widget.ProgressBar progressbar;
    public final android.support.v7.widget.RecyclerView recycleView;
    // variables
    @Nullable
    private com.lanmeren.dialog.PromoCodeDialogFragment.ViewModel mViewModel;
    /**
     * Bit 0x1 means a new model or field id 0, 0x2 means field id 2, 0x4 means field id 3, and 0x8
     * means invalidateAll.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    // Methods for variables

    public void setViewModel(@Nullable com.lanmeren.dialog.PromoCodeDialogFragment.ViewModel ViewModel) {
        // Registers the model in observable slot 0, so onFieldChange receives its notifications.
        updateRegistration(0, ViewModel);
        mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 6 matches the id that setVariable accepts.
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Nullable
    public com.lanmeren.dialog.PromoCodeDialogFragment.ViewModel getViewModel() {
        return mViewModel;
    }

    // constructor
    public DialogSelectBinding(android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        super(bindingComponent, root, 1);
        // Four slots: the root at 0, the list at 1, the progress bar at 2 and cancel at 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.cancel = (android.widget.Button) bindings[3];
        this.cancel.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressbar = (android.widget.ProgressBar) bindings[2];
        this.progressbar.setTag(null);
        this.recycleView = (android.support.v7.widget.RecyclerView) bindings[1];
        this.recycleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone forces a full refresh, because it belongs to both the 0xb and the 0xd
                // masks.
                mDirtyFlags = 0x8L;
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
            case 6 :
                setViewModel((com.lanmeren.dialog.PromoCodeDialogFragment.ViewModel) variable);
                return true;
            }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only slot 0 is registered.
                return onChangeViewModel((com.lanmeren.dialog.PromoCodeDialogFragment.ViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.lanmeren.dialog.PromoCodeDialogFragment.ViewModel ViewModel, int fieldId) {
        // Each known field id sets its own bit, so executeBindings refreshes only the views that
        // depend on it; unknown ids return false.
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
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags in one locked step, so changes made during the pass are
            // kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelHasDataVisible = 0;
        int viewModelNoDataVisible = 0;
        com.lanmeren.dialog.PromoCodeDialogFragment.ViewModel viewModel = mViewModel;

        // 0xf is the union of all four bits; the inner masks choose which getter runs.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is 0x1|0x4|0x8, so a new model, field id 3 or an invalidation rereads
            // noDataVisible.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.noDataVisible
                        viewModelNoDataVisible = viewModel.getNoDataVisible();
                    }
            }
            // 0xb is 0x1|0x2|0x8. For example, a field id 3 notification sets only 0x4, and 0x4 &
            // 0xb is 0, so the list and cancel button keep their visibility while the progress bar
            // is updated.
            if ((dirtyFlags & 0xbL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hasDataVisible
                        viewModelHasDataVisible = viewModel.getHasDataVisible();
                    }
            }
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // The cancel button and the list share one visibility value; with a null model it is
            // 0, View.VISIBLE.
            this.cancel.setVisibility(viewModelHasDataVisible);
            this.recycleView.setVisibility(viewModelHasDataVisible);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The progress bar follows noDataVisible, separately from the list.
            this.progressbar.setVisibility(viewModelNoDataVisible);
        }
    }

    @NonNull
    public static DialogSelectBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static DialogSelectBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (DialogSelectBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.lanmeren.R.layout.dialog_select, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogSelectBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSelectBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then bind validates the root tag.
        return bind(inflater.inflate(com.lanmeren.R.layout.dialog_select, null, false), bindingComponent);
    }
    @NonNull
    public static DialogSelectBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSelectBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view tagged as this layout's root is accepted; any other view throws a
        // RuntimeException.
        if (!"layout/dialog_select_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogSelectBinding(bindingComponent, view);
    }
}
