/*
 * Gives fragments hosted in a ResideMenuActivity helpers to find, add and remove fragments in the
 * main_fragment container. The host is captured in onAttach and the fragment manager in
 * onActivityCreated, so the helpers work only after both. Each add or remove is handed to the
 * activity's safeCommit as a Runnable that commits and then executes pending transactions so the
 * change applies at once.
 */
package com.lanmeren;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Base fragment support lifecycle and provide some common methods.
 */
public abstract class BaseFragment extends Fragment {
    protected FragmentManager fragmentManager;
    private ResideMenuActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity type.
        this.activity = (ResideMenuActivity) activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentManager = getFragmentManager();
    }

    /**
     * Close a dialog fragment by using declared tag to find one.
     */
    protected boolean closeFragment(String tag) {
        // Returns whether a fragment with this tag existed; the removal itself is left to
        // safeCommit.
        final Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
        boolean success = targetFragment != null;

        if (success) {
            activity.safeCommit(new Runnable() {
                @Override
                public void run() {
                    // Checked again here since safeCommit, not this method, runs the runnable.
                    if (fragmentManager != null) {
                        fragmentManager.beginTransaction().remove(targetFragment).commit();
                        fragmentManager.executePendingTransactions();
                    }
                }
            });
        }

        return success;
    }

    protected void addFragment(final Fragment fragment) {
        activity.safeCommit(new Runnable() {
            @Override
            public void run() {
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction()
                            .add(R.id.main_fragment, fragment, fragment.getClass().getSimpleName()).commit();
                    fragmentManager.executePendingTransactions();
                }
            }
        });
    }

    protected void removeFragment(final Fragment fragment) {
        activity.safeCommit(new Runnable() {
            @Override
            public void run() {
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                    fragmentManager.executePendingTransactions();
                }
            }
        });
    }

    protected boolean isFragmentExist(String tag) {
        // Throws NullPointerException if called before onActivityCreated sets fragmentManager.
        return fragmentManager.findFragmentByTag(tag) != null;
    }

    protected Fragment findFragment(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    public abstract boolean onBackPressed();

    /**
     * Add a fragment with the default open transition.
     * Use FragmentTransaction.TRANSIT_FRAGMENT_OPEN
     */
    public void addFragmentWithAnim(final Fragment fragment, final String tag) {
        activity.safeCommit(new Runnable() {
            @Override
            public void run() {
                if (fragmentManager != null) {
                    // Unlike addFragment, the caller picks the tag, and the open transition
                    // animates the add.
                    fragmentManager.beginTransaction().add(R.id.main_fragment, fragment, tag)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    fragmentManager.executePendingTransactions();
                }
            }
        });
    }
}
