/*
 * Keeps an analytics connector provider and an origin name, both set once in the constructor, with
 * field c starting out null.
 */
package com.google.firebase.n;

import android.content.Context;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Provider;

public class a_2 {
  private Integer c;
  private final Provider<AnalyticsConnector> analyticsConnector;
  private final String originName;

  public a_2(Context context,
      Provider<AnalyticsConnector> analyticsProvider, String originName) {
    this.analyticsConnector = analyticsProvider;
    this.originName = originName;
    this.c = null;
  }
}
