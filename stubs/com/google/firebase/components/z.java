// Stand-in for a Firebase SDK type that the fragments call: a lazy value, made once from a provider on the
// first get.
package com.google.firebase.components;

import com.google.firebase.s.b_2;

public class z<T> implements b_2<T> {
  private b_2<T> provider;
  private T value;

  public z(b_2<T> provider) {
    this.provider = provider;
  }

  @Override
  public synchronized T get() {
    if (provider != null) {
      value = provider.get();
      provider = null;
    }
    return value;
  }
}
