// Stands in for Google Play services' Drive client; it is not the real library.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public class GooglePlayServicesUtil {
    // There is no error to show: the stand-in always connects.
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, Fragment fragment, int requestCode,
                                                  DialogInterface.OnCancelListener cancelListener) {
        return false;
    }
}
