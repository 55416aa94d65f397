// Stand-in for the AppLovin MAX SDK: the start-up settings.
package com.applovin.sdk;

public class AppLovinSdkInitializationConfiguration {
	public static Builder builder(String sdkKey) {
		return new Builder();
	}

	public static class Builder {
		public Builder setMediationProvider(String provider) {
			return this;
		}

		public AppLovinSdkInitializationConfiguration build() {
			return new AppLovinSdkInitializationConfiguration();
		}
	}
}
