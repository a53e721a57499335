// Stands in for Google Play services' Drive client; it is not the real library.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

// The stand-in never fails to connect, so no result is ever made.
public class ConnectionResult {
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    public int getErrorCode() {
        return 0;
    }
}
