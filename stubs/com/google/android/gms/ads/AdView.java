// Stand-in for the AdMob SDK: a banner that shows a plain placeholder strip and reports it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A plain yellow text strip, unlike AdMob, whose AdView is a ViewGroup that fetches and renders a
 * real ad.
 */
public class AdView extends TextView {
	private AdListener listener;
	private AdRequest request;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF000000);
		setBackgroundColor(0xFFFFEB3B);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		setMinHeight(adSize.getHeightInPixels(getContext()));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always reports a load without any network request, unlike AdMob, which can call
	 * onAdFailedToLoad.
	 */
	public void loadAd(AdRequest request) {
		this.request = request;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onAdLoaded();
		});
	}

	public boolean isCollapsible() {
		return request != null && request.extras.containsKey("collapsible");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
