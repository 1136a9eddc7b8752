// Stands in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (the served library needs
// AndroidX and the Play services app): answers from whether the Play services package is installed and enabled
// on the device, and offers to get it from the store.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GooglePlayServicesUtil {

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo myInfo = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return myInfo.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /** A dialog that opens the store page (missing) or the app's settings (disabled); the result comes back under requestCode. */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        final Intent myIntent = errorCode == ConnectionResult.SERVICE_DISABLED
                ? new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + GOOGLE_PLAY_SERVICES_PACKAGE))
                : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
        String myMessage = errorCode == ConnectionResult.SERVICE_DISABLED
                ? "This app won't work unless you enable Google Play services."
                : "This app won't run without Google Play services, which are missing from your phone.";
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(myMessage)
                .setPositiveButton(errorCode == ConnectionResult.SERVICE_DISABLED ? "Enable" : "Get Google Play services", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivityForResult(myIntent, requestCode);
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }
}
