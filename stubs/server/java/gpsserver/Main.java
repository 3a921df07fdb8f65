/*
 * Stand-in for the app's GPS server (stubs/server): starts it on its own until the process ends.
 * Argument: the data folder (default stubs/server/data, relative to the project root).
 */
package gpsserver;

import java.nio.file.Paths;
import java.time.Clock;

public class Main {
    public static void main(String[] args) throws Exception {
        GpsServer server = new GpsServer(args.length > 0 ? Paths.get(args[0]) : GpsServer.DEFAULT_DATA, Clock.systemUTC());
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.stop();
            } catch (Exception e) {
                // ending anyway
            }
        }));
        Thread.currentThread().join();
    }
}
