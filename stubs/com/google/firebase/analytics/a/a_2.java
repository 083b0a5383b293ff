// Stand-in for a Firebase SDK type that the fragments call: the analytics connector (a type only).
package com.google.firebase.analytics.a;

public interface a_2 {
}
