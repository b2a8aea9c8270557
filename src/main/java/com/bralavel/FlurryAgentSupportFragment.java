/*
 * Same session pairing as the platform fragment variant, but built on the support-library Fragment
 * so it can be added to support activities.
 */
package com.bralavel;

import android.support.v4.app.Fragment;

import com.lanmeren.utilities.VariableConstants;
import com.flurry.android.FlurryAgent;

public class FlurryAgentSupportFragment extends Fragment {
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), VariableConstants.FLURRY_API_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }
}
