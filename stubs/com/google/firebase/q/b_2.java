// Stand-in for a Firebase SDK type that the fragments call: a handler of events (a type only).
package com.google.firebase.q;

public interface b_2<T> {
}
