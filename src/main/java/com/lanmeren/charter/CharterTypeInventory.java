/*
 * Base fragment that shows one category of trips in a divided vertical list, with a progress
 * spinner while loading. Subclasses implement loadData and pass the result to setData, which hides
 * the spinner, moves favorites to the top and fills the adapter. The full list lives in trips and
 * survives recreation through the saved-state bundle; search swaps a filtered subset into the
 * adapter without changing trips. Row taps open the trip's detail screen, and star taps toggle the
 * trip in SessionManager's favorites.
 */
package com.lanmeren.charter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alexfu.DividerItemDecoration;
import com.lanmeren.R;
import com.lanmeren.backend.model.Trip;
import com.lanmeren.utilities.SessionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用來顯示特定包車類型的清單內容
 */

public abstract class CharterTypeInventory extends Fragment implements CharterItemAdapter
        .OnItemClickListener {

    /**
     * The full sorted list; it is null until the first load or restore, and onActivityCreated uses
     * that to decide whether to fetch.
     */
    protected List<Trip> trips;
    private RecyclerView recyclerView;
    private CharterItemAdapter adapter;
    private SessionManager sessionManager;
    private ProgressBar progressBar;

    /**
     * 由子類別提供載入資料的實作
     */
    protected abstract void loadData(String url);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.charter_car_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != savedInstanceState) {
            trips = savedInstanceState.getParcelableArrayList("data");
        }

        if (null == trips) {
            // The fetch address must be in the fragment arguments under "url"; the result comes
            // back through setData, which uses the adapter created just below.
            String url = getArguments().getString("url");
            loadData(url);
            adapter = new CharterItemAdapter(getActivity(), new ArrayList<Trip>());
        } else if (null == adapter) {
            // 從儲存狀態還原的行程
            adapter = new CharterItemAdapter(getActivity(), trips);
        }

        // A restored or reused list needs no setData, so its spinner is hidden here.
        if (null != trips) progressBar.setVisibility(View.INVISIBLE);

        // recyclerView is recreated with the view in onViewCreated, so the adapter must be set on
        // it again each time.
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Backs the favorites list read by sortStarToTop and onStarClick.
        sessionManager = new SessionManager(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState = (null == outState) ? new Bundle() : outState;
        // Saves the full list, not the filtered one, so a recreated page restores every trip and
        // skips loadData.
        outState.putParcelableArrayList("data", (ArrayList) trips);
    }

    public void setData(List<Trip> data) {
        progressBar.setVisibility(View.INVISIBLE);
        // sortStarToTop removes favorites from data, so only its returned list is kept.
        trips = sortStarToTop(data);
        adapter.setItems(trips);
    }

    @Override
    public void onItemClick(View v, int position) {
        // position is already a list index into the adapter's current list, which may be filtered,
        // so this is the trip that was tapped.
        Trip trip = adapter.getItem(position);
        openContent(trip);
    }

    @Override
    public void onStarClick(View v, int position) {

        // Toggles the trip's membership in the stored favorites and its star flag, so a rebound
        // row shows the same star. The adapter has already flipped the star icon.
        int tripId = adapter.getItem(position).getId();
        List<Integer> tripsId = sessionManager.getFavoritesTrips();

        if (tripsId.contains(tripId)) {
            sessionManager.removeFavoritesTrip(tripId);
        } else {
            sessionManager.addFavoritesTrip(tripId);
        }
        adapter.getItem(position).setStar(!tripsId.contains(tripId));
    }

    public void openContent(Trip trip) {
        CharterCarContent content = new CharterCarContent();
        content.setArguments(trip);
        ((CharterCar) getActivity()).changeFragment(content);
    }

    public void search(String searchText) {
        // Does nothing before the first load or for a null query.
        if (null == trips || null == searchText) return;

        if (searchText.length() == 0) {
            // 搜尋列空白，顯示所有行程
            adapter.setItems(trips);
        } else {
            // 比對行程標題與地點
            List<Trip> filteredTrips = searchTrip(searchText);
            adapter.setItems(filteredTrips);
        }
    }

    /**
     * Case-sensitive substring match: a trip is kept if its title or any of its locations contains
     * the text. The else and the break add each trip at most once, in list order.
     */
    public ArrayList<Trip> searchTrip(String searchText) {
        ArrayList<Trip> tripContainer = new ArrayList<>();

        for (Trip trip : trips) {
            if (trip.getTitle().contains(searchText)) {
                tripContainer.add(trip);
            } else {
                for (String location : trip.getLocation())
                    if (location.contains(searchText)) {
                        tripContainer.add(trip);
                        break;
                    }
            }
        }
        return tripContainer;
    }

    /**
     * Returns favorites first, then the rest, each group in its original order; for trips A, B, C
     * with only C starred the result is C, A, B. The input list is changed, since favorites are
     * removed from it through the iterator, so it must allow removal.
     */
    public List<Trip> sortStarToTop(List<Trip> trips) {

        List<Integer> starId = sessionManager.getFavoritesTrips();
        List<Trip> tripContainer = new ArrayList<>();
        Iterator<Trip> iterator = trips.iterator();

        // 搜尋收藏行程
        while (iterator.hasNext()) {
            Trip trip = iterator.next();
            if (starId.contains(trip.getId())) {
                // Marks starred trips so the adapter shows a selected star; other trips keep
                // whatever flag they already had.
                trip.setStar(true);
                tripContainer.add(trip);
                iterator.remove();
            }
        }

        // 放最前面
        tripContainer.addAll(trips);
        return tripContainer;
    }

}
