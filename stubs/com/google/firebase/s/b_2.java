// Stand-in for a Firebase SDK type that the fragments under com/google/firebase call: a provider of a value.
package com.google.firebase.s;

public interface b_2<T> {
  T get();
}
