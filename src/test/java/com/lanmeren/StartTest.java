package com.lanmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeren.appointment.HomePageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 3, job 1: the app starts at SplashActivity and signs the passenger in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void signInOpensTheMainScreenWithTheHomePageAndIsKeptForTheNextStart() {
        Intent next = StubServer.signIn();
        assertEquals(ResideMenuActivity.class.getName(), next.getComponent().getClassName());

        ResideMenuActivity main = Robolectric.buildActivity(ResideMenuActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof HomePageFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.logo).getVisibility());

        // the next start finds the stored session and goes straight on, without the form
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ResideMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(View.GONE, splash.findViewById(R.id.signin_form).getVisibility());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsTheServersMessageAndStays() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.signin_form).getVisibility());

        assertEquals("The email or password you entered is incorrect.", submit(splash, StubServer.EMAIL, "wrong"));
        assertEquals("A mandatory field is missing.", submit(splash, StubServer.EMAIL, ""));

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        assertEquals(StubServer.EMAIL, ((EditText) splash.findViewById(R.id.signin_email)).getText().toString());
    }

    /** Types the form, presses Sign in and returns the message the answer shows. */
    private static String submit(SplashActivity splash, String email, String password) {
        ((EditText) splash.findViewById(R.id.signin_email)).setText(email);
        ((EditText) splash.findViewById(R.id.signin_password)).setText(password);
        View button = splash.findViewById(R.id.signin_button);
        button.performClick();
        StubServer.await(button::isEnabled);
        return ((TextView) splash.findViewById(R.id.signin_message)).getText().toString();
    }
}
