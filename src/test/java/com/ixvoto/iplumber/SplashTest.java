/*
 * Checks that the splash screen waits, then finishes and routes by the stored login. It goes to
 * mode choice when no one is logged in, to the customer dashboard for mode 1 and to the plumber
 * dashboard for mode 2.
 */
package com.ixvoto.iplumber;

import android.content.Intent;

import com.ixvoto.iplumber.Plumber.PlumberDashboardActivity;
import com.ixvoto.iplumber.user.UserDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J1: the splash waits, then routes by the stored login. */
public class SplashTest extends AppTest {

    /**
     * Runs the main looper for 3000 ms and expects nothing started yet. After 400 ms more it
     * expects a started screen and a finishing splash, so the delay falls between 3000 and 3400
     * ms.
     */
    private String routeAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull("routed before the delay", nextStarted(splash));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = nextStarted(splash);
        assertEquals(true, splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void routesByLogin() {
        // With no stored login, the route is ChooseModeActivity.
        assertEquals(ChooseModeActivity.class.getName(), routeAfterSplash());
        loggedIn("7", 1);
        assertEquals(UserDashboardActivity.class.getName(), routeAfterSplash());
        loggedIn("7", 2);
        assertEquals(PlumberDashboardActivity.class.getName(), routeAfterSplash());
    }
}
