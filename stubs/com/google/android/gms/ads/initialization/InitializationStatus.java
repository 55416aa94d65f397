// Stand-in for the AdMob SDK: the state that MobileAds reports when ready.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
