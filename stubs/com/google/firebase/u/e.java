// Stand-in for a Firebase SDK type that the fragments call: the one registry of library versions in the
// process.
package com.google.firebase.u;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class e {
  private static final e INSTANCE = new e();

  private final Set<g> versions = Collections.synchronizedSet(new HashSet<>());

  public static e a() {
    return INSTANCE;
  }

  public Set<g> b() {
    return versions;
  }
}
