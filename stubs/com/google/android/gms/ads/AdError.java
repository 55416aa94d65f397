// Stand-in for the AdMob SDK: an ad error.
package com.google.android.gms.ads;

public class AdError {
}
