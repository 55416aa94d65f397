// Stand-in for Google's User Messaging Platform: as where no consent form is needed, each form
// closes at once with no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UserMessagingPlatform {
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}

	private static final ConsentInformation informacion = new ConsentInformation();

	public static ConsentInformation getConsentInformation(Context context) {
		return informacion;
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}

	public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
		Log.i("UserMessagingPlatform", "showPrivacyOptionsForm");
		listener.onConsentFormDismissed(null);
	}
}
