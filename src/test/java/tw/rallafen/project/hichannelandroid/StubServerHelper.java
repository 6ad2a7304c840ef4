package tw.rallafen.project.hichannelandroid;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stub server (stubs/server/StubServer.java) in its own JVM when nothing answers on
 * 127.0.0.1:443, and leaves it running for the rest of the test run. Call it from @BeforeClass,
 * before any HTTPS call: the test JVM reads the trust store that the server makes at its first
 * TLS use.
 */
public final class StubServerHelper {
    private static final int ATTEMPTS = 600;
    private static final long PAUSE_MILLIS = 200;

    private static Process sServer;

    private StubServerHelper() {
    }

    public static synchronized void ensureStarted() throws IOException, InterruptedException {
        // Surefire runs the tests in the project's folder.
        final File root = new File(System.getProperty("user.dir"));
        final File trustStore = new File(root, "stubs/server/.keys/truststore.p12");
        if (isAnswering() && trustStore.isFile()) {
            return;
        }
        if (sServer == null || !sServer.isAlive()) {
            final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final File log = new File(root, "target/stub-server.log");
            log.getParentFile().mkdirs();
            final Process server = new ProcessBuilder(java, "stubs/server/StubServer.java")
                    .directory(root)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            sServer = server;
        }
        // Counted attempts, not the clock: Robolectric may hold the clock still.
        for (int i = 0; i < ATTEMPTS; i++) {
            if (isAnswering() && trustStore.isFile()) {
                return;
            }
            if (!sServer.isAlive()) {
                throw new IllegalStateException("The stub server stopped; see target/stub-server.log");
            }
            Thread.sleep(PAUSE_MILLIS);
        }
        throw new IllegalStateException("The stub server did not answer on 127.0.0.1:443; see target/stub-server.log");
    }

    private static boolean isAnswering() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
