// Stand-in for a Firebase SDK type that the fragments call: a component, the type it provides, its
// dependencies and the factory that makes its instance from a container of the dependencies.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class n<T> {
  /** What a factory is handed: one instance of a type, or the set of all instances of a type. */
  public interface Container {
    <X> X a(Class<X> type);

    <X> Set<X> b(Class<X> type);
  }

  public interface Factory<T> {
    T create(Container container);
  }

  final Class<? super T> type;
  /** Whether the instance goes into the set of all instances of the type. */
  final boolean set;
  final List<u> dependencies;
  private final Factory<T> factory;

  private n(Class<? super T> type, boolean set, List<u> dependencies, Factory<T> factory) {
    this.type = type;
    this.set = set;
    this.dependencies = Collections.unmodifiableList(dependencies);
    this.factory = factory;
  }

  public T create(Container container) {
    return factory.create(container);
  }

  public static <T> Builder<T> a(Class<T> type) {
    return new Builder<>(type, false);
  }

  public static <T> Builder<T> h(Class<T> type) {
    return new Builder<>(type, true);
  }

  public static <T> n<T> g(T value, Class<T> type) {
    return h(type).e(container -> value).c();
  }

  public static class Builder<T> {
    private final Class<? super T> type;
    private final boolean set;
    private final List<u> dependencies = new ArrayList<>();
    private Factory<T> factory;

    private Builder(Class<? super T> type, boolean set) {
      this.type = type;
      this.set = set;
    }

    public Builder<T> b(u dependency) {
      dependencies.add(dependency);
      return this;
    }

    public Builder<T> e(Factory<T> factory) {
      this.factory = factory;
      return this;
    }

    public n<T> c() {
      return new n<>(type, set, dependencies, factory);
    }
  }
}
