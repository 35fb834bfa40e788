/*
 * Sets the active network of Robolectric's shadow ConnectivityManager to four cases in turn and
 * calls ConnectivityChecker.isNetworkAvailable after each one. Connected Wi-Fi counts and
 * connected Ethernet does not. A disconnected mobile network does not count either, and no active
 * network at all gives false rather than an error.
 */
package com.student.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectivityCheckerTest {

    @Test
    public void onlyConnectedWifiOrMobileCounts() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ConnectivityChecker.isNetworkAvailable(ctx));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Ethernet network still gives false, so the check looks at the network type
        // and not only at the connection.
        assertFalse(ConnectivityChecker.isNetworkAvailable(ctx));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(ConnectivityChecker.isNetworkAvailable(ctx));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ConnectivityChecker.isNetworkAvailable(ctx));
    }
}
