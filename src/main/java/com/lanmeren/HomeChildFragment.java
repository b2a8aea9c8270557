/*
 * Base for fragments opened over the home page. close finds the home fragment by its class-name
 * tag, passes it the close request code with RESULT_OK, then removes itself. getHomePageFragment
 * looks that fragment up the same way.
 */
package com.lanmeren;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.lanmeren.appointment.HomePageFragment;

public abstract class HomeChildFragment extends BaseFragment {
	
	public void close() {
		// find fragment with tag home will call onActivityResults
		Fragment fragement = fragmentManager.findFragmentByTag(HomePageFragment.class.getSimpleName());
		if (fragement != null) {
			// 6 = Code which called from child fragment
			fragement.onActivityResult(HomePageFragment.REQUEST_APPOINTMENT_EDITOR_SCREEN_CLOSE, Activity.RESULT_OK, null);
		}
		removeFragment(this);
	}
	protected HomePageFragment getHomePageFragment() {
		return (HomePageFragment) getFragmentManager().findFragmentByTag(HomePageFragment.class.getSimpleName());
	}

}
