package com.lanmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavel.common.location.LocationSupportFragment;
import com.bralavel.common.model.CreditCard;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanmeren.appointment.HomePageFragment;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.response.GetMyProfileResponse;
import com.lanmeren.coupon.CouponFragment;
import com.lanmeren.payment.PaymentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 3, jobs 2 to 6: the main screen's menu and pages, logout, the offline banner, the forced update. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private ActivityController<ResideMenuActivity> menu;
    private ResideMenuActivity main;

    @Before
    public void setUp() {
        StubServer.start();
        menu = PageMenu.signedIn();
        main = menu.get();
    }

    @Test
    public void eachMenuItemShowsItsPageAndTitleAndBackGoesHomeThenExits() {
        // a real tap on the menu button reaches it through ResideMenu and opens the menu
        View payment = main.getResideMenu().findViewWithTag(2);
        assertFalse(payment.isShown());
        tap(main.findViewById(R.id.title_bar_left_menu));
        assertTrue(payment.isShown());

        int[] titles = {R.string.payment, R.string.coupon, R.string.history, R.string.profile, R.string.support, R.string.about, R.string.book};
        Class<?>[] pages = {PaymentFragment.class, CouponFragment.class, CalendarAppointmentFragment.class, ProfileFragment.class,
                SupportFragment.class, AboutFragment.class, HomePageFragment.class};
        String[] names = main.getResources().getStringArray(R.array.nav_drawer_items);
        TextView pageName = main.findViewById(R.id.current_page_name);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(pages[i], PageMenu.choose(main, titles[i]).getClass());
            assertEquals(names[(i + 1) % 7], pageName.getText().toString());
            assertEquals(i < 6 ? View.VISIBLE : View.INVISIBLE, pageName.getVisibility());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.logo).getVisibility());

        // back on another page returns home
        PageMenu.choose(main, R.string.about);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() instanceof HomePageFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.logo).getVisibility());

        // on home, one back only warns; after 2 s it warns again; two within 2 s exit
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileLoadsAndSavesThroughTheHeadersEditButton() {
        View page = PageMenu.choose(main, R.string.profile).getView();
        TextView edit = main.findViewById(R.id.edit_profile);
        EditText first = page.findViewById(R.id.profile_first_name);
        StubServer.await(() -> first.getText().toString().equals("Amy"));
        assertEquals("0912345678", ((EditText) page.findViewById(R.id.profile_phone)).getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertFalse(first.isEnabled());

        edit.performClick();
        assertEquals("Save", edit.getText().toString());
        assertTrue(first.isEnabled());

        // an empty first name: the server's message, and the form stays editable
        first.setText("");
        edit.performClick();
        StubServer.await(() -> "A mandatory field is missing.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Save", edit.getText().toString());

        first.setText("Amelia");
        edit.performClick();
        StubServer.await(() -> "Profile updated!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Edit", edit.getText().toString());
        assertFalse(first.isEnabled());
        assertEquals("Amelia Wang", BaseApp.getPassenger().getName());
        JsonElement stored = JsonParser.parseString(StubServer.control("state")).getAsJsonObject().getAsJsonArray("passengers").get(0);
        assertEquals("Amelia", stored.getAsJsonObject().get("fName").getAsString());

        // the button belongs to the Profile page only
        PageMenu.choose(main, R.string.about);
        assertEquals(View.GONE, edit.getVisibility());
    }

    @Test
    public void supportShowsTheTutorialWithTheCoverFirstAndAboutTheNameAndVersion() {
        Fragment support = PageMenu.choose(main, R.string.support);
        ViewPager pager = support.getView().findViewById(R.id.pager);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment tutorial : support.getChildFragmentManager().getFragments())
                if (tutorial.getUserVisibleHint())
                    shown.add(tutorial instanceof CoverFragment ? "cover"
                            : ((TextView) tutorial.getView().findViewById(R.id.name)).getText().toString());
        }
        assertEquals(List.of("cover", "Ride", "Request", "Rate"), shown);

        View about = PageMenu.choose(main, R.string.about).getView();
        assertEquals(1, textsOf(about, "Lanmeren"));
        assertEquals("Version 1.0.12", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndTheNextPassengerSeesOnlyTheirOwnCards() {
        BaseApp.getCardManager().addCard(new CreditCard("4111111111111111", "12", "2031", "123"));
        AuthParams old = new AuthParams(BaseApp.getPassenger().getBackendToken(), BaseApp.getPassenger().getDeviceId());

        PageMenu.choose(main, R.string.logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.await(main::isFinishing);

        // the server no longer knows the old session
        GetMyProfileResponse[] answer = new GetMyProfileResponse[1];
        Backend.getUserProfile(old, response -> answer[0] = response, error -> { });
        StubServer.await(() -> answer[0] != null);
        assertFalse(answer[0].success());

        // SplashActivity shows the form again, not the main screen
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.signin_form).getVisibility());
        assertFalse(splash.isFinishing());

        // another passenger signs in on this device: the previous one's card is not theirs
        ResideMenuActivity second = Robolectric.buildActivity(ResideMenuActivity.class, StubServer.signIn("rider2@example.com", "secret456")).setup().get();
        View payment = PageMenu.choose(second, R.string.payment).getView();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.payment_no_cards).getVisibility());
    }

    @Test
    public void offlineTheBannerShowsAndLogoutOnlyAlerts() {
        View banner = main.findViewById(R.id.network_error_layout);
        assertEquals(View.GONE, banner.getVisibility());

        // NetworkChangeReceiver, registered in the manifest, tells the main screen
        setConnected(false);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        setConnected(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());

        // logout offline: the banner and an alert, no confirmation, still signed in
        setConnected(false);
        PageMenu.choose(main, R.string.logout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Network connection failed. Please check your connection.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aNewerPassengerVersionOnResumeOpensTheUpdateScreenAndEndsTheMainScreen() {
        StubServer.settle(500);
        StubServer.control("config", "passengerVersion", "24");
        menu.pause().resume();
        StubServer.await(main::isFinishing);
        assertEquals(RequestUpdateAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Turned while another page shows: that page and one location finder are kept, and back still goes home. */
    @Test
    public void aRecreatedMainScreenKeepsItsPageAndBackStillGoesHome() {
        PageMenu.choose(main, R.string.about);
        main = menu.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() instanceof AboutFragment);
        int finders = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof LocationSupportFragment) finders++;
        assertEquals(1, finders);

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() instanceof HomePageFragment);
        assertFalse(main.isFinishing());
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }


    /** Touches the view's middle through the activity, as a finger does. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int textsOf(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }
}
