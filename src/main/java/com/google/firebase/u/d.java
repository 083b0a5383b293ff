package com.google.firebase.u;

import com.google.firebase.components.n;
import com.google.firebase.components.u;

import java.util.Iterator;
import java.util.Set;

public class d implements i {
  private final String a;
  private final e b;

  public static n<i> b() {
    return n.a(i.class)
            .b(u.j(g.class))
            .e(container -> new d(container
            .b(g.class), e.a()))
        .c();
  }

  // Joins the entries as "name/version", separated by spaces.
  private static String d(Set<g> libraryVersions) {
    StringBuilder userAgentBuilder = new StringBuilder();
    Iterator iterator = libraryVersions.iterator();
    while (iterator.hasNext()) {
      g libraryVersion = (g) iterator.next();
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
  public String a() {
    if (b.b().isEmpty()) {
      return a;
    }
    return a + ' ' + d.d(b.b());
  }

  d(Set<g> libraryVersions, e store) {
    this.a = d.d(libraryVersions);
    this.b = store;
  }
}
