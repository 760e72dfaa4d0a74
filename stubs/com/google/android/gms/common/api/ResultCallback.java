// Stand-in for the Google sign-in SDK (sign-in services are not rebuilt here).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
