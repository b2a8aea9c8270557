package com.lanmeren;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;


import com.lanmeren.appointment.AppointmentFragment;
import com.lanmeren.appointment.HomePageFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Robolectric makes this in place of BaseApp (a "Test" + application class name) for each test.
 * The app keeps its state in static fields, which outlive one test's application in the same
 * sandbox: they are put back as a new process would have them before the app starts. When the
 * test ends, the screens it left open are closed, as the process ending would, so that their timers
 * and PubNub clients don't run on into later tests.
 */
public class TestBaseApp extends BaseApp implements Application.ActivityLifecycleCallbacks {

    private final Set<Activity> created = new LinkedHashSet<>();
    private final Set<Activity> started = new LinkedHashSet<>();
    private final Set<Activity> resumed = new LinkedHashSet<>();

    @Override
    public void onCreate() {
        for (String name : new String[]{"sessionManager", "geoApiContext", "gson", "cardManager", "passenger"})
            set(BaseApp.class, name, null);
        set(HomePageFragment.class, "visibility", false);
        HomePageFragment.appointment = null;
        HomePageFragment.cardChecked = -1;
        AppointmentFragment.driverWillArrive = true;
        registerActivityLifecycleCallbacks(this);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        Instrumentation instrumentation = new Instrumentation();
        for (Activity activity : new ArrayList<>(resumed))
            quietly(() -> instrumentation.callActivityOnPause(activity));
        for (Activity activity : new ArrayList<>(started))
            quietly(() -> instrumentation.callActivityOnStop(activity));
        for (Activity activity : new ArrayList<>(created))
            quietly(() -> instrumentation.callActivityOnDestroy(activity));
        super.onTerminate();
    }

    private static void quietly(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException ignored) {
            // a screen that can't close cleanly at the end of a test is left as it is
        }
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

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed.remove(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created.remove(activity);
    }
}
