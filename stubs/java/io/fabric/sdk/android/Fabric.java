// Stand-in for Fabric (io.fabric.sdk.android), the loader of the Crashlytics crash reporting
// service, which no registry serves. It starts no kit and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * with ignores its context and kits here, while Fabric's with initializes the kits it is given.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
