// Stand-in for the ads SDK's AdListener (the real ad service is not to be had here).
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The user is back from the ad. */
    public void onAdClosed() {
    }

    /** The user left the app through the ad. */
    public void onAdLeftApplication() {
    }
}
