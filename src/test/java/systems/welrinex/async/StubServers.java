package systems.welrinex.async;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs stubs/server/StubServers.java (sync, WMS, FCM wrapper and test page servers) for the tests, in its own
 * process with its data in target/stubs. Robolectric loads this class again in each sandbox, so nothing is kept
 * in fields: a listening port 5000 tells that the servers run, target/stubs/stub.pid which process they are.
 */
public final class StubServers {

    static final Path DATA_DIR = Path.of("target", "stubs");

    private StubServers() {
    }

    /** Starts the servers unless they already run; they end with the test JVM. */
    public static synchronized void start() throws Exception {
        if (running()) {
            return;
        }
        Files.deleteIfExists(DATA_DIR.resolve("uploads.jsonl")); // each run starts on the data file alone
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/StubServers.java", DATA_DIR.toString())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.equals("stub servers ready")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("stub servers did not start, exit " + process.waitFor());
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // the servers log every request; the lines are dropped
                }
            } catch (IOException ignore) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    /** Stops the servers (for a test that needs them unreachable) and waits until they are gone. */
    public static synchronized void stop() throws Exception {
        Path pid = DATA_DIR.resolve("stub.pid");
        if (Files.exists(pid)) {
            ProcessHandle.of(Long.parseLong(Files.readString(pid).trim()))
                    .filter(p -> p.info().commandLine().orElse("").contains("StubServers")).ifPresent(p -> {
                p.destroy();
                p.onExit().join();
            });
            Files.delete(pid);
        }
    }

    static boolean running() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 5000), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
