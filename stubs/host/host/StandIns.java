/*
 * Starts and stops the stand-ins of the outside programs the app talks to (see README: stubs/).
 */
package host;

import android.app.Application;

public final class StandIns {

    public static void start(Application app) {
    }

    public static void stop() {
    }
}
