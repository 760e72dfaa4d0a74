// Stand-in for the Google sign-in SDK (sign-in services are not rebuilt here).
package com.google.android.gms.common;

public final class ConnectionResult {
}
