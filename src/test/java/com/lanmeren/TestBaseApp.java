package com.lanmeren;

import com.lanmeren.appointment.AppointmentFragment;
import com.lanmeren.appointment.HomePageFragment;

import java.lang.reflect.Field;

/**
 * Robolectric makes this in place of BaseApp (a "Test" + application class name) for each test.
 * The app keeps its state in static fields, which outlive one test's application in the same
 * sandbox: they are put back as a new process would have them before the app starts.
 */
public class TestBaseApp extends BaseApp {

    @Override
    public void onCreate() {
        for (String name : new String[]{"sessionManager", "geoApiContext", "gson", "cardManager", "passenger"})
            set(BaseApp.class, name, null);
        set(HomePageFragment.class, "visibility", false);
        HomePageFragment.appointment = null;
        HomePageFragment.cardChecked = -1;
        AppointmentFragment.driverWillArrive = true;
        super.onCreate();
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
