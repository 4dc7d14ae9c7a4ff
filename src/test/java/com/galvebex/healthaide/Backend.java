package com.galvebex.healthaide;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

/** The backend stand-in on the port the build reserved, started once; tests load their answers from a data file. */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    /** Starts the stand-in if needed and gives it the answers of src/test/resources/backend/NAME.json. */
    public static BackendServer load(String name) throws IOException {
        return load(new File("src/test/resources/backend/" + name + ".json"));
    }

    /** Starts the stand-in if needed and gives it the answers of the data file. */
    public static synchronized BackendServer load(File dataFile) throws IOException {
        int port = Integer.getInteger("healthaide.backend.port", 0);
        if (server == null) {
            server = new BackendServer();
            server.start(port);
        } else if (port != 0) {
            // a test of another Robolectric sandbox (its own copy of these classes) may have taken
            // the port over since: this copy takes it back
            server.start(port);
        }
        server.load(dataFile);
        return server;
    }

    /** Like load(NAME), with the text FROM of its data file replaced by TO. */
    public static BackendServer load(String name, String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(new File("src/test/resources/backend/" + name + ".json").toPath()),
                StandardCharsets.UTF_8).replace(from, to);
        File data = File.createTempFile(name, ".json");
        Files.write(data.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return load(data);
    }

    /** Runs the main looper until the app's requests have come back (Volley delivers on the main thread). */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** How many requests the app has sent to the path since the data file was loaded. */
    public static int count(BackendServer backend, String path) {
        int count = 0;
        for (BackendServer.Request request : backend.getRequests()) {
            if (request.path.equals(path)) {
                count++;
            }
        }
        return count;
    }
}
