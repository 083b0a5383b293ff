package com.google.firebase.t;

import com.google.android.gms.common.internal.n;

public class b_2 {
  private String a;

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof b_2)) {
      return false;
    }
    return n.a(this.a, ((b_2)other).a);
  }

  @Override
  public int hashCode() {
    return n.b(this.a);
  }

  @Override
  public String toString() {
    return n.c(this).a("token", this.a).toString();
  }

  public b_2(String token) {
    this.a = token;
  }
}
