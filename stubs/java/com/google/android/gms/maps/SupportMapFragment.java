// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (Google Maps
// Android API, the version that still had getMap()). Its view is a plain map view that draws the
// fragment's GoogleMap; the map outlives the view, so it keeps its state when the view is made again.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private boolean hasView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hasView = true;
        return new MapCanvasView(getActivity(), map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasView = false;
        map.setView(null);
    }

    /** The map of this fragment's view, or null while the fragment has no view. */
    public GoogleMap getMap() {
        return hasView ? map : null;
    }
}
