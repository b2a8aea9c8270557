package com.lanmeren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.special.ResideMenu.ResideMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Signs in and opens a page of ResideMenuActivity's side menu as a person does. */
public final class PageMenu {

    private PageMenu() {
    }

    /** The signed-in passenger's ResideMenuActivity, running. */
    public static ActivityController<ResideMenuActivity> signedIn() {
        return Robolectric.buildActivity(ResideMenuActivity.class, StubServer.signIn()).setup();
    }

    /** Opens the side menu, taps the item titled by the string, and returns the page it shows. */
    public static Fragment choose(ResideMenuActivity activity, int title) {
        activity.findViewById(R.id.title_bar_left_menu).performClick();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(title), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            while (view != null && !(view instanceof ResideMenuItem))
                view = (View) view.getParent();
            if (view != null) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }
}
