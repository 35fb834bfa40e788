package com.student.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Checking Internet Connectivity of the Android Device
 */


public class ConnectivityChecker {
    // Variable for the ConnectivityManager
    static ConnectivityManager connectivityManager;

    // Variable for an internet connection
    static boolean connected;

    // Check Connectivity
    public static boolean isNetworkAvailable(Context ctx) {
        // Reset on every call, since the field is static and would otherwise keep the last result.
        connected = false;
        try {

            //Instantiate the ConnectivityManager
            connectivityManager =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            // Only Wi-Fi and mobile networks count, so any other active type, such as Ethernet,
            // reports false. A connecting network counts as connected.
            if (info != null) {
                // Getting a wifi connection
                if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnectedOrConnecting()) {
                    connected = true;
                }

                // Getting a mobile network connection
                if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnectedOrConnecting()) {
                    connected = true;
                }

            }

        } catch (Exception ex) {
            // Any exception, such as a missing network-state permission, makes the method return
            // false.
            System.out.println("CheckConnectivity Exception: " + ex.getMessage());
            Log.v("connectivity", ex.toString());
        }
        return connected;
    }

}
