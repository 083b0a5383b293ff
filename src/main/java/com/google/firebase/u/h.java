package com.google.firebase.u;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.u;

public class h {
  public static n<?> a(String libraryName, String libraryVersion) {
    return n.g(g.a(libraryName, libraryVersion), g.class);
  }

  public static n<?> b(String libraryName,
      h.a_2<Context> extractor) {
    return n.h(g.class)
        .b(u.i(Context.class))
        .e(container -> g.a(libraryName,
            extractor.a(container.a(Context.class))))
        .c();
  }

  public interface a_2<T> {
    String a(T value);
  }
}
