// Stand-in for the AppLovin MAX SDK: the user's consent.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
	public static void setHasUserConsent(boolean hasUserConsent, Context context) {
	}
}
