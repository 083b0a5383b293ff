// Stand-in for a Firebase SDK type that the fragments call: a consumer of heartbeats (a type only).
package com.google.firebase.r;

public interface e {
}
