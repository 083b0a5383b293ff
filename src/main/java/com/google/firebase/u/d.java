/*
 * Builds a user agent string. The constructor joins the injected set of g entries into a fixed
 * part once. Each getUserAgent call appends the set from registrar.b(), joined the same way after
 * a space. The b factory wires it as the UserAgentPublisher from every g in the container and
 * e.a().
 */
package com.google.firebase.u;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

public class d implements UserAgentPublisher {
  private final String libraryVersionsUserAgent;
  private final e registrar;

  public static Component<UserAgentPublisher> b() {
    return Component.builder(UserAgentPublisher.class)
            .add(Dependency.setOf(g.class))
            .factory(container -> new d(container
            .setOf(g.class), e.a()))
        .build();
  }

  // Joins the entries as "name/version", separated by spaces.
  private static String d(Set<g> libraryVersions) {
    // The continue skips the separator after the last entry, so two entries give x/1 y/2 with no
    // trailing space and an empty set gives an empty string. Order follows the set's iterator.
    StringBuilder userAgentBuilder = new StringBuilder();
    Iterator<g> iterator = libraryVersions.iterator();
    while (iterator.hasNext()) {
      g libraryVersion = iterator.next();
      userAgentBuilder.append(libraryVersion.b());
      userAgentBuilder.append('/');
      userAgentBuilder.append(libraryVersion.c());
      if (!iterator.hasNext()) {
        continue;
      }
      userAgentBuilder.append(' ');
    }
    return userAgentBuilder.toString();
  }

  @Override
  public String getUserAgent() {
    // An empty registrar set returns the fixed part alone, with no trailing space; otherwise that
    // set is joined again on every call.
    if (registrar.b().isEmpty()) {
      return libraryVersionsUserAgent;
    }
    return libraryVersionsUserAgent + ' ' + d.d(registrar.b());
  }

  d(Set<g> libraryVersions, e store) {
    this.libraryVersionsUserAgent = d.d(libraryVersions);
    this.registrar = store;
  }
}
