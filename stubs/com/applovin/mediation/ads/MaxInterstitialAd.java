// Stand-in for the AppLovin MAX SDK: an interstitial that loads at once and, shown, is logged and closed.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
	private MaxAdListener listener;
	private boolean listo;

	public MaxInterstitialAd(String adUnitId, Activity activity) {
	}

	public void setListener(MaxAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			listo = true;
			Log.i("MaxInterstitialAd", "loaded");
			listener.onAdLoaded(new MaxAd());
		});
	}

	public boolean isReady() {
		return listo;
	}

	public void showAd(Activity activity) {
		Log.i("MaxInterstitialAd", "showAd");
		listo = false;
		listener.onAdDisplayed(new MaxAd());
		listener.onAdHidden(new MaxAd());
	}
}
