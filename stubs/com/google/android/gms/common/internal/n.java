// Stand-in for the Play services object helpers that the Firebase fragments call: equality, hash and a
// to-string builder.
package com.google.android.gms.common.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class n {
  public static boolean a(Object a, Object b) {
    return Objects.equals(a, b);
  }

  public static int b(Object... values) {
    return Arrays.hashCode(values);
  }

  public static ToStringHelper c(Object object) {
    return new ToStringHelper(object);
  }

  /** Writes the object's class name and the fields added, as "Name{a=1, b=2}". */
  public static final class ToStringHelper {
    private final Object object;
    private final List<String> fields = new ArrayList<>();

    private ToStringHelper(Object object) {
      this.object = object;
    }

    public ToStringHelper a(String name, Object value) {
      fields.add(name + "=" + value);
      return this;
    }

    @Override
    public String toString() {
      return object.getClass().getSimpleName() + "{" + String.join(", ", fields) + "}";
    }
  }
}
