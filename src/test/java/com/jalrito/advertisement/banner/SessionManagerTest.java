/*
 * Checks that SessionManager takes its showing and session timeouts from Remote Config and clears
 * its two flags one after the other as the main looper's clock moves on. The test writes the
 * config through AdTestSupport, builds and starts a session, and reads both flags after each step
 * of simulated time. tearDown writes an empty config so these values do not carry into later
 * tests.
 */
package com.jalrito.advertisement.banner;

import static com.jalrito.advertisement.banner.AdTestSupport.remoteConfig;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @After
    public void tearDown() throws IOException {
        remoteConfig("{}");
    }

    /** Remote Config gives the limits in seconds: showing clears after 5 s, the session after 10 s. */
    @Test
    public void remoteConfigSetsBothTimeLimits() throws IOException {
        remoteConfig("{\"time_reset_show\": 5, \"time_reset\": 10}");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.startSession();
        assertEquals("true true", flags(session));
        // idleFor moves the paused main looper's clock forward and runs the work that falls due,
        // so the limits expire without real waiting. After 5 s only showing has cleared; after 10
        // s both flags have.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("false true", flags(session));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("false false", flags(session));
    }

    /**
     * Joins the flags as "showing active", so one assertion checks both, for example "false true"
     * after the first 5 s.
     */
    private static String flags(SessionManager session) {
        return session.isSessionShowing() + " " + session.isSessionActive();
    }
}
