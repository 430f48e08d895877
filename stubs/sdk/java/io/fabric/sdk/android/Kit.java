// Stand-in for the Fabric SDK's Kit type, which can't be had here: Fabric is not served.
package io.fabric.sdk.android;

public abstract class Kit {
}
