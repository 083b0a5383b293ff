// Stand-in for a Firebase SDK type that the fragments call: which heartbeat is due for a tag.
package com.google.firebase.r;

public interface f {
  enum a_2 { NONE, SDK, GLOBAL, COMBINED }

  a_2 a(String tag);
}
