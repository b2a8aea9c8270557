/*
 * Inflates the tutorial layout and fills its ViewPager with the pages of TestFragmentAdapter.
 */
package com.lanmeren;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeren.utilities.TestFragmentAdapter;

/**
 * The tutorial: a cover page, then how to ride, page by page.
 */
public class SupportFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_pager, container, false);
        ViewPager pager = view.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested in this fragment; this
        // ties them to its lifecycle.
        pager.setAdapter(new TestFragmentAdapter(getChildFragmentManager()));
        return view;
    }
}
