/*
 * Builds a ComponentRuntime from the given components plus the application context and checks what
 * it serves. The tests cover the user agent string, which heartbeat is due for a tag, and value
 * equality of a token. The heartbeat test works on state kept in the heartbeat_storage preferences
 * that g reads and writes.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.UserAgentPublisher;
import com.google.firebase.r.f;
import com.google.firebase.r.g;
import com.google.firebase.u.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseFragmentsTest {
    /** Runs the given components beside the application context, as Firebase joins them. */
    private static ComponentRuntime runtime(Component<?>... components) {
        // Runnable::run runs any work the runtime starts on the calling thread, so the components
        // are ready when build returns. The Context component serves the application to components
        // that ask for it.
        ComponentRuntime.Builder builder = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(RuntimeEnvironment.getApplication(), Context.class));
        for (Component<?> component : components) {
            builder.addComponent(component);
        }
        return builder.build();
    }

    @Test
    public void userAgentJoinsTheLibraryVersions() {
        String userAgent = runtime(com.google.firebase.u.d.b(), h.a("fire-core", "20.0.0"),
                h.b("fire-android", Context::getPackageName)).get(UserAgentPublisher.class).getUserAgent();
        String core = "fire-core/20.0.0";
        String android = "fire-android/com.dravador.kakuro_challenge";
        // Each entry reads as name/version, with the second taking the package name from the
        // context; either order is accepted.
        assertTrue(userAgent, userAgent.equals(core + " " + android) || userAgent.equals(android + " " + core));
        // Without the version entries, the user agent is the empty string.
        assertEquals("", runtime(com.google.firebase.u.d.b()).get(UserAgentPublisher.class).getUserAgent());
    }

    @Test
    public void heartbeatIsSentOnceADayPerTagAndGlobally() {
        f info = runtime(com.google.firebase.r.d.b()).get(f.class);
        // On the first call for a fresh tag both heartbeats are due (COMBINED). The same tag again
        // is due for neither, and a new tag is due only for its own SDK heartbeat.
        assertEquals(f.a_2.COMBINED, info.a("fire-a"));
        assertEquals(f.a_2.NONE, info.a("fire-a"));
        assertEquals(f.a_2.SDK, info.a("fire-b"));

        long now = System.currentTimeMillis();
        g storage = g.a(RuntimeEnvironment.getApplication());
        // Clearing the store lets d record fire-a at now and c record the global heartbeat 25
        // hours back, which is past the 24-hour limit. For fire-a, then, only the global heartbeat
        // is due.
        RuntimeEnvironment.getApplication().getSharedPreferences("heartbeat_storage", Context.MODE_PRIVATE)
                .edit().clear().apply();
        storage.d("fire-a", now);
        storage.c(now - 25L * 60 * 60 * 1000);
        assertEquals(f.a_2.GLOBAL, info.a("fire-a"));
    }

    @Test
    public void tokensAreEqualByValue() {
        com.google.firebase.t.b_2 token = new com.google.firebase.t.b_2("abc");
        assertEquals(token, new com.google.firebase.t.b_2("abc"));
        assertEquals(token.hashCode(), new com.google.firebase.t.b_2("abc").hashCode());
        assertNotEquals(token, new com.google.firebase.t.b_2("abd"));
        // toString shows the class name and the token value.
        assertEquals("b_2{token=abc}", token.toString());
    }
}
