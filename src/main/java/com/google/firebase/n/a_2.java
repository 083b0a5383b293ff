package com.google.firebase.n;

import android.content.Context;

import com.google.firebase.s.b_2;

public class a_2 {
  private Integer c;
  private final b_2<com.google.firebase.analytics.a.a_2> a;
  private final String b;

  public a_2(Context context,
      b_2<com.google.firebase.analytics.a.a_2> analyticsProvider, String originName) {
    this.a = analyticsProvider;
    this.b = originName;
    this.c = null;
  }
}
