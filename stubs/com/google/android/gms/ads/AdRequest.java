// Stand-in for the AdMob SDK: an ad request with its network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
	final Bundle extras;

	AdRequest(Bundle extras) {
		this.extras = extras;
	}

	public static class Builder {
		private final Bundle extras = new Bundle();

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras) {
			extras.putAll(networkExtras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(extras);
		}
	}
}
