// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompleteFilter
// (Places API): narrows predictions to place types. The app passes none (null).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
