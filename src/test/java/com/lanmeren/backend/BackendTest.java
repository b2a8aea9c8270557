package com.lanmeren.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmeren.StubServer;
import com.lanmeren.backend.model.TripType;
import com.lanmeren.backend.response.SystemConfigResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void systemConfigComesFromTheServerThroughTheAppsQueue() {
        AtomicReference<SystemConfigResponse> answer = new AtomicReference<>();
        Backend.getSystemConfig(answer::set, error -> {
            throw new AssertionError(error);
        });
        StubServer.await(() -> answer.get() != null);

        SystemConfigResponse config = answer.get();
        assertEquals("23", config.version.passenger);
        List<TripType> tripTypes = config.tripType.getValue();
        assertFalse(tripTypes.isEmpty());
        // A type with a file names it by a full URL of the server's, which the charter pages fetch.
        for (TripType type : tripTypes)
            assertTrue(type.filename, type.filename.isEmpty() || type.filename.startsWith("http://127.0.0.1:8089/"));
    }
}
