// Stand-in for the Crashlytics SDK, which can't be had here: Crashlytics is not served. It reports
// nothing; core only keeps the logged lines.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static class Core {
        private final List<String> loggedLines =
                Collections.synchronizedList(new ArrayList<String>());

        public void log(String msg) {
            loggedLines.add(msg);
        }

        public List<String> getLoggedLines() {
            return loggedLines;
        }
    }

    private static final Crashlytics instance = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return instance;
    }
}
