// Stand-in for the AppLovin MAX SDK (not served by any registry here): start-up reports ready at once.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkInitializationConfiguration configuration);
	}

	private static final AppLovinSdk instancia = new AppLovinSdk();

	public static AppLovinSdk getInstance(Context context) {
		return instancia;
	}

	public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
		listener.onSdkInitialized(configuration);
	}
}
