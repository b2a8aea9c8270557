/*
 * Lists charter trip types as ViewPager pages, one for each trip type in the system config that
 * has a non-empty filename. The config comes from Backend.getSystemConfig, and each page is a
 * TravelInventory given the type's filename under "url". Text typed into the search box is
 * forwarded to the current page if it is a CharterTypeInventory. That page is found through the
 * adapter's SparseArray of live fragments.
 */
package com.lanmeren.charter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.R;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.model.TripType;
import com.lanmeren.backend.response.SystemConfigResponse;

import java.util.ArrayList;
import java.util.Iterator;

public class CharterCarOverview extends Fragment implements TextWatcher {
    private static int BUSINESS = 0;
    private static int TRAVEL = 1;
    private static int AIRPORT = 2;

    private EditText searchEditText;
    private ViewPager viewPager;
    private SystemConfigResponse systemConfig;
    private ArrayList<TripType> tripTypes;
    private ArrayList<String> title;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.charter_car_inventory, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = new ArrayList<>();
        title.add(getString(R.string.business));
        title.add(getString(R.string.travel));
        title.add(getString(R.string.airport));

        searchEditText = view.findViewById(R.id.search);
        // The fragment itself is the text listener; only onTextChanged does any work.
        searchEditText.addTextChangedListener(this);
        viewPager = view.findViewById(R.id.view_pager);
        PagerTitleStrip titleStrip = view.findViewById(R.id.pager_title_strip);
        // Sets the page-title text to 20 sp, so it scales with the user's font setting.
        titleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

        // The pager gets its adapter only after the config arrives, and only while this fragment
        // is still added. On an error it is left without an adapter.
        Backend.getSystemConfig(new Response.Listener<SystemConfigResponse>() {
            @Override
            public void onResponse(SystemConfigResponse response) {
                systemConfig = response;
                // isAdded guards against a reply that arrives after the fragment is detached, when
                // getActivity and getChildFragmentManager can no longer be used.
                if (isAdded() && systemConfig != null && systemConfig.tripType != null) {
                    tripTypes = systemConfig.tripType.getValue();
                    // trip types without a file have no inventory to show
                    Iterator<TripType> iterator = tripTypes.iterator();
                    // Removal goes through the iterator; removing from the list inside a for-each
                    // loop would throw ConcurrentModificationException.
                    while (iterator.hasNext()) {
                        TripType tripType = iterator.next();
                        // filename must be non-null, since equals is called on it.
                        if (tripType.filename.equals(""))
                            iterator.remove();
                    }
                    // Uses the child fragment manager because the pages live inside this fragment.
                    viewPager.setAdapter(new CharterTypePagerAdapter(getActivity(), getChildFragmentManager(), tripTypes));
                    // Shows the first remaining type. If every type was filtered out, the pager
                    // has no pages.
                    viewPager.setCurrentItem(0);
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so typing in the search box does nothing, because onTextChanged
            // finds no adapter.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The cast holds because the only adapter set here is a CharterTypePagerAdapter. The
        // adapter is still null until the config arrives.
        CharterTypePagerAdapter adapter = (CharterTypePagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Null when the current page has no live fragment; instanceof rejects null, so the text is
        // dropped in that case.
        Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
        if (fragment instanceof CharterTypeInventory) {
            CharterTypeInventory inventory = (CharterTypeInventory) fragment;
            // Each keystroke sends the full current text, so typing "ab" calls search("a") and
            // then search("ab"). Only the current page is searched; other pages keep the text they
            // last received.
            inventory.search(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * FragmentStatePagerAdapter creates pages through getItem and may destroy and restore them.
     * The SparseArray tracks which positions currently have a fragment, so getFragment can reach
     * them.
     */
    private static class CharterTypePagerAdapter extends FragmentStatePagerAdapter {
        private final Context context;
        private ArrayList<TripType> tripTypes;
        SparseArray<Fragment> fragments;

        public CharterTypePagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<TripType> tripTypes) {
            super(fragmentManager);
            this.context = context;
            this.tripTypes = tripTypes;
            fragments = new SparseArray<>();
        }

        /**
         * Builds a new TravelInventory on each call and passes the trip type's filename as the
         * "url" argument.
         */
        @Override
        public Fragment getItem(int position) {
            TripType tripType = tripTypes.get(position);
            TravelInventory travelInventory = new TravelInventory();
            Bundle bundle = new Bundle();
            bundle.putString("url", tripType.filename);
            travelInventory.setArguments(bundle);
            return travelInventory;

        }

        @Override
        public int getCount() {
            return tripTypes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the existing or restored fragment for this position, or a new one from
            // getItem. Recording it here is what lets getFragment find it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Forgets the fragment first, so getFragment returns null for a page the pager has
            // dropped.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The trip type's title must be non-null, because getTitle calls equals on it.
            return getTitle(tripTypes.get(position).title);
        }

        /**
         * Maps "trip" to the charter-car string and "airport" to the airport string. Any other
         * title gives an empty page title.
         */
        private String getTitle(String title) {
            if (title.equals("trip")) {
                return context.getString(R.string.charter_car);
            } else if (title.equals("airport")) {
                return context.getString(R.string.airport);
            }
            return "";
        }

        /**
         * Returns null for any position that has no live fragment.
         */
        public Fragment getFragment(int position) {
            return fragments.get(position);
        }
    }
}
