// Stand-in for Google Play services (GooglePlayServicesUtil), not the real library.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    /** There are no Play services on this host. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
