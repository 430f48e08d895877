// Stand-in for the Fabric SDK, which can't be had here: Fabric is not served. It starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
