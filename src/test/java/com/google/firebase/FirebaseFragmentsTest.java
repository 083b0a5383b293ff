package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.r.f;
import com.google.firebase.r.g;
import com.google.firebase.u.h;
import com.google.firebase.u.i;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FirebaseFragmentsTest {
    /** Hands a factory the application context and the given set of library versions. */
    private static n.Container container(Set<?> versions) {
        return new n.Container() {
            @Override
            @SuppressWarnings("unchecked")
            public <X> X a(Class<X> type) {
                return (X) RuntimeEnvironment.getApplication();
            }

            @Override
            @SuppressWarnings("unchecked")
            public <X> Set<X> b(Class<X> type) {
                return (Set<X>) versions;
            }
        };
    }

    @Test
    public void userAgentJoinsTheLibraryVersions() {
        Set<Object> versions = new LinkedHashSet<>();
        versions.add(h.a("fire-core", "20.0.0").create(container(null)));
        versions.add(h.b("fire-android", Context::getPackageName).create(container(null)));

        i publisher = com.google.firebase.u.d.b().create(container(versions));
        assertEquals("fire-core/20.0.0 fire-android/com.dravador.kakuro_challenge", publisher.a());
        assertEquals("", com.google.firebase.u.d.b().create(container(Collections.emptySet())).a());
    }

    @Test
    public void heartbeatIsSentOnceADayPerTagAndGlobally() {
        f info = com.google.firebase.r.d.b().create(container(Collections.emptySet()));
        assertEquals(f.a_2.COMBINED, info.a("fire-a"));
        assertEquals(f.a_2.NONE, info.a("fire-a"));
        assertEquals(f.a_2.SDK, info.a("fire-b"));

        long now = System.currentTimeMillis();
        g storage = g.a(RuntimeEnvironment.getApplication());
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
        assertEquals("b_2{token=abc}", token.toString());
    }
}
