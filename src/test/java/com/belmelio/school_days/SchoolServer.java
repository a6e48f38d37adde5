package com.belmelio.school_days;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the school-server stand-in (stubs/server) on a data file the test writes, on the port
 * that R.string.server_url names; waitFor lets a test wait for the app's answer.
 */
class SchoolServer implements AutoCloseable {

    static final int PORT = 8765;

    final File data;
    private final Process process;

    SchoolServer(String json) throws IOException, InterruptedException {
        data = File.createTempFile("school", ".json");
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        process = new ProcessBuilder("node", "stubs/server/server.js", data.getPath(), String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        for (int i = 0; i < 100 && process.isAlive(); i++) {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IOException("school server did not start");
    }

    /** The data file as the server keeps it now. */
    String stored() throws IOException {
        return new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
        data.delete();
    }

    /** Runs the main looper, where AsyncTask results are posted, until done holds (ten seconds at most). */
    static void waitFor(BooleanSupplier done) {
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
