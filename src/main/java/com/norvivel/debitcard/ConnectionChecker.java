/*
 * Reports whether the device has an active, connected network. It uses one shared static instance
 * that holds the context given to getInstance. isNetworkAvailable reads that context, so
 * getInstance must be called before it.
 */
package com.norvivel.debitcard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionChecker {

    private static ConnectionChecker instance = new ConnectionChecker();
    private static Context myContext;
    private boolean connected = false;
    private ConnectivityManager connectivityManager;

    public ConnectionChecker() {
    }

    public static ConnectionChecker getInstance(Context ctx) {
        // Keeping the application context rather than the caller's keeps an Activity from being
        // held by the static field.
        myContext = ctx.getApplicationContext();
        return instance;
    }

    public boolean isNetworkAvailable() {

        try {
            connectivityManager = (ConnectivityManager)
                    myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert connectivityManager != null;
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means there is no default network, which gives false.
            connected = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();
            return connected;
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        // After an exception, the value from the last successful check is returned, or false if
        // none succeeded.
        return connected;
    }

}
