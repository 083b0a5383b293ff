// Stand-in for the AdMob SDK: the state MobileAds.initialize reports, with nothing in it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
