package com.galvebex.healthaide;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;

import server.BackendServer;

/** The backend stand-in on the port the build reserved, started once; tests load their answers from a data file. */
public final class Backend {
    private static final String LISTENING = "healthaide.backend.server";
    private static BackendServer server;

    private Backend() {
    }

    /** Starts the stand-in if needed and gives it the answers of src/test/resources/backend/NAME.json. */
    public static BackendServer load(String name) throws IOException {
        return load(new File("src/test/resources/backend/" + name + ".json"));
    }

    /** Starts the stand-in if needed and gives it the answers of the data file. */
    public static synchronized BackendServer load(File dataFile) throws IOException {
        // Robolectric loads this class once per test configuration (e.g. another graphics mode), so
        // the server listening on the port is kept JVM-wide; another copy's server is stopped first.
        if (server == null || System.getProperties().get(LISTENING) != server) {
            Object other = System.getProperties().get(LISTENING);
            if (other != null) {
                try {
                    other.getClass().getMethod("stop").invoke(other);
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
            }
            server = new BackendServer();
            server.start(Integer.getInteger("healthaide.backend.port", 0));
            System.getProperties().put(LISTENING, server);
        }
        server.load(dataFile);
        return server;
    }

    /** Runs the main looper until the app's requests have come back (Volley delivers on the main thread). */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
