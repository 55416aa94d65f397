// Stand-in for the AdMob SDK (not served by any registry here): start-up reports ready at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		Log.i("MobileAds", "initialize");
		listener.onInitializationComplete(new InitializationStatus());
	}
}
