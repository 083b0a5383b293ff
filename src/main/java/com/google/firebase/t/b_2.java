/*
 * Wraps one token string as a value: two instances are equal exactly when their tokens are equal,
 * with two null tokens counting as equal. The hash and the string form come from the token alone.
 */
package com.google.firebase.t;

import com.google.android.gms.common.internal.Objects;

public class b_2 {
  private String token;

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof b_2)) {
      return false;
    }
    return Objects.equal(this.token, ((b_2) other).token);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.token);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("token", this.token).toString();
  }

  public b_2(String token) {
    this.token = token;
  }
}
