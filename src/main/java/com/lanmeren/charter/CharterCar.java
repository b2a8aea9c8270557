/*
 * Hosts the charter screens in a full-screen FrameLayout built in code. It opens on
 * CharterCarOverview and keeps the Service from the launching intent for its fragments to read.
 * changeFragment adds each new screen on top with a back-stack entry, so Back returns to the
 * screen below.
 */
package com.lanmeren.charter;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanmeren.R;
import com.lanmeren.core.Service;

public class CharterCar extends FragmentActivity {
    public static final int CONTAINER_ID = R.id.main_layout;

    private Service service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs a theme that has an action bar; otherwise getActionBar returns null.
        ActionBar actionBar = getActionBar();
        actionBar.hide();

        // Must run before the transaction below, so the view with CONTAINER_ID exists when the
        // fragment is attached to it.
        setupContentView();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_layout, new CharterCarOverview(), CharterCarOverview.class.getSimpleName())
                .commit();

        Intent intent = getIntent();
        if (intent != null) {
            // service stays null when the intent has no "service" extra.
            service = intent.getParcelableExtra("service");
        }
    }

    private void setupContentView() {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(CONTAINER_ID);
        frameLayout.setLayoutParams(new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        setContentView(frameLayout);
    }

    public void changeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(CONTAINER_ID, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    public Service getService() {
        return service;
    }
}
