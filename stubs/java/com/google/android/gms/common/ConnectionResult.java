// Stands in for Google Play services' com.google.android.gms.common.ConnectionResult (the served library needs
// AndroidX and the Play services app): the status codes GooglePlayServicesUtil answers with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
}
