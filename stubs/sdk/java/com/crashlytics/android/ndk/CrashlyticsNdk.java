// Stand-in for the Crashlytics NDK kit, which can't be had here: Crashlytics is not served.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
