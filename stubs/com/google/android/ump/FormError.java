// Stand-in for Google's User Messaging Platform: a consent form error.
package com.google.android.ump;

public class FormError {
}
