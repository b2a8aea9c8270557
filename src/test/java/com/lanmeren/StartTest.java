package com.lanmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void signInOpensTheMainScreenWithTheHomePage() {
        Intent next = StubServer.signIn();
        assertEquals(ResideMenuActivity.class.getName(), next.getComponent().getClassName());

        ResideMenuActivity main = Robolectric.buildActivity(ResideMenuActivity.class, next).setup().get();
        StubServer.settle(500);
        assertTrue(main.getSupportFragmentManager().getFragments().size() > 0);
    }
}
