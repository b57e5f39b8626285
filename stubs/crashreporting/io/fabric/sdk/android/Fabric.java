/*
 * Stand-in for the crash-reporting SDK's entry point, which no package registry serves. It keeps
 * only the member the app calls and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
