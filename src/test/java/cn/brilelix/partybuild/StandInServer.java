/*
 * Launches the Node server as a child process with its output sent to a log in the temp directory,
 * and returns from the constructor once port 8000 accepts a connection.
 */
package cn.brilelix.partybuild;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts the server stand-in (stubs/server) on 127.0.0.1:8000 for one test, and stops it. */
public class StandInServer implements AutoCloseable {

    private final Process process;

    public StandInServer() throws IOException, InterruptedException {
        process = new ProcessBuilder("node", "stubs/server/server.js")
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true)
                .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "stand-in-server.log"))
                .start();
        // Tries up to 100 times, 100 ms apart (about ten seconds), before giving up.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 8000)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        // Stops the process before failing so it does not linger.
        close();
        throw new IOException("server stand-in did not start");
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
