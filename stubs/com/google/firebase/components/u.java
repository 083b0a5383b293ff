// Stand-in for a Firebase SDK type that the fragments call: a component's dependency on one instance of a
// type, or on the set of all instances of it.
package com.google.firebase.components;

public class u {
  final Class<?> type;
  final boolean set;

  private u(Class<?> type, boolean set) {
    this.type = type;
    this.set = set;
  }

  public static u i(Class<?> type) {
    return new u(type, false);
  }

  public static u j(Class<?> type) {
    return new u(type, true);
  }
}
