package systems.welrinex.async;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Runs stubs/server/StubServers.java (sync, WMS, FCM wrapper and test page servers) for the tests, in its own
 * process with its data in target/stubs. Robolectric loads this class again in each sandbox, so nothing is kept
 * in fields: a listening port 5000 tells that the servers run, target/stubs/stub.pid which process they are.
 */
public final class StubServers {

    static final Path DATA_DIR = Path.of("target", "stubs");
    /** The servers log each request as its fields, "{key=value, ...}". */
    static final Path LOG = DATA_DIR.resolve("server.log");

    private StubServers() {
    }

    /** Starts the servers unless they already run; they end with the test JVM. */
    public static synchronized void start() throws Exception {
        if (running()) {
            return;
        }
        Files.deleteIfExists(DATA_DIR.resolve("uploads.jsonl")); // each run starts on the data file alone
        Files.createDirectories(DATA_DIR);
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/StubServers.java", DATA_DIR.toString())
                .redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
        while (!Files.readString(LOG).contains("stub servers ready")) {
            if (!process.isAlive()) {
                throw new IllegalStateException("stub servers did not start: " + Files.readString(LOG));
            }
            Thread.sleep(100);
        }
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

    /** Whether the servers got a request with all these fields ("key=value", the value whole). */
    public static boolean received(String... fields) {
        List<String> lines;
        try {
            lines = Files.readAllLines(LOG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            if (Arrays.stream(fields).allMatch(f -> line.matches(".*[{ ]" + Pattern.quote(f) + "[,}].*"))) {
                return true;
            }
        }
        return false;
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
