// Stand-in for the AdMob SDK: an error while loading an ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
