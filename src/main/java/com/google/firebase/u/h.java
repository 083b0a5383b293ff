/*
 * Gives two ways to add a g entry to the container's set of g. One is built from a fixed name and
 * version. The other is built when the component is created, with the version computed from the
 * Context by the given a_2 extractor.
 */
package com.google.firebase.u;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h {
  public static Component<?> a(String libraryName, String libraryVersion) {
    return Component.intoSet(g.a(libraryName, libraryVersion), g.class);
  }

  public static Component<?> b(String libraryName,
      h.a_2<Context> extractor) {
    return Component.intoSetBuilder(g.class)
        .add(Dependency.required(Context.class))
        .factory(container -> g.a(libraryName,
            extractor.a(container.get(Context.class))))
        .build();
  }

  public interface a_2<T> {
    String a(T value);
  }
}
