// Stand-in for a Firebase SDK type that the fragments call: publishes the user-agent string.
package com.google.firebase.u;

public interface i {
  String a();
}
