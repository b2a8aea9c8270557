/*
 * Inflates the tutorial's cover page from the cover layout; the page has no state and no
 * listeners.
 */
package com.lanmeren;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The tutorial's first page: the app's logo and name.
 */
public class CoverFragment extends Fragment {

    /**
     * The page takes no arguments, so the factory needs no Bundle and only calls the empty
     * constructor.
     */
    public static CoverFragment newInstance() {
        return new CoverFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cover, container, false);
    }
}
