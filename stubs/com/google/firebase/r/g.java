// Stand-in for a Firebase SDK type that the fragments call: keeps when the last heartbeats were sent, in the
// app's shared preferences, and tells whether one is due (one a day).
package com.google.firebase.r;

import android.content.Context;
import android.content.SharedPreferences;

public class g {
  private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
  private static final String GLOBAL_KEY = "global heartbeat";
  private static g instance;

  private final SharedPreferences preferences;

  private g(Context context) {
    preferences = context.getSharedPreferences("heartbeat_storage", Context.MODE_PRIVATE);
  }

  public static synchronized g a(Context context) {
    if (instance == null) {
      instance = new g(context.getApplicationContext());
    }
    return instance;
  }

  /** Whether the heartbeat of this SDK tag is due at now; if it is, now is recorded. */
  public synchronized boolean d(String tag, long now) {
    return due("sdk heartbeat " + tag, now);
  }

  /** Whether the global heartbeat is due at now; if it is, now is recorded. */
  public synchronized boolean c(long now) {
    return due(GLOBAL_KEY, now);
  }

  private boolean due(String key, long now) {
    if (preferences.contains(key) && now - preferences.getLong(key, 0) < DAY_MILLIS) {
      return false;
    }
    preferences.edit().putLong(key, now).apply();
    return true;
  }
}
