package systems.welrinex.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import systems.welrinex.async.AppTest;
import systems.welrinex.async.BuildConfig;

public class ServerTest extends AppTest {
    private static final String PAGE = "https://tests.sample-host.example/";

    /**
     * Builds a fresh login query each time it is called, so a send cannot affect a later one.
     */
    private static URLData login() {
        URLData data = new URLData("query");
        data.put("id_query", BuildConfig.IDQ_USER_LOGIN);
        data.put("user", USER);
        data.put("pass", PASS);
        return data;
    }

    /** The status column of the server's login reply. */
    private static int status(String json) throws Exception {
        // Reads the first cell of the first row, which here is assumed to be the status column.
        return new JSONObject(json).getJSONArray("row").getJSONArray(0).getInt(0);
    }

    @Test
    public void postsFormGzipAndFileAndGetsTheQuery() throws Exception {
        String url = BuildConfig.URL_SERVER;
        assertEquals(1, status(new Server().sendPost(url, login())));
        assertEquals(1, status(Server.sendPostZIP(url, login())));
        assertEquals(1, status(Server.sendPostByteData(url, login())));
        assertEquals(1, status(new Server().sendPostByte(url, login())));
        // sendGet returns encrypted text, which Encriptador.desencriptar turns back into JSON.
        assertEquals(1, status(Encriptador.desencriptar(Server.sendGet(url, "id_query", "1", "user", USER, "pass", PASS))));

        File file = new Server().getFilePostByte(url, login(), new File(app.getCacheDir(), "reply"));
        // The downloaded file is gzip around encrypted text, so it is unzipped, then decrypted.
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
        assertEquals(1, status(Encriptador.desencriptar(new String(in.readAllBytes(), UTF_8))));
        }
        URLData missing = new URLData("sync");
        missing.put("path", "none.txt");
        File none = new File(app.getCacheDir(), "none");
        // A missing server file must raise IOException and leave no file at the target path.
        assertThrows(IOException.class, () -> new Server().getFilePostByte(BuildConfig.URL_SERVER_FILE, missing, none));
        assertFalse(none.exists());
    }

    @Test
    public void staticPostByteSendsTheGzipBody() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-slot array lets the handler lambda store the request body, since the lambda cannot
        // assign a local variable.
        byte[][] body = new byte[1][];
        server.createContext("/", ex -> {
            body[0] = ex.getRequestBody().readAllBytes();
            // A length of -1 tells HttpServer that the response has no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            Server.sendPostByte("http://127.0.0.1:" + server.getAddress().getPort() + "/", "id_query", "1");
        } finally {
            server.stop(0);
        }
        String form = new String(new GZIPInputStream(new ByteArrayInputStream(body[0])).readAllBytes(), UTF_8);
        // The unzipped form starts with the q= field.
        assertEquals("q=", form.substring(0, 2));
    }

    @Test
    public void getsPagesAndFailsOnAMissingOne() throws Exception {
        String page = Server.sendGetHTTP(PAGE);
        assertEquals("Servidor de pruebas de async: conexión segura correcta.", page);
        assertEquals(page, Server.sendGet(PAGE));
        // sendGetHTTP turns a missing page into an empty string, while sendGet throws
        // FileNotFoundException for the same address.
        assertEquals("", Server.sendGetHTTP("http://sync-server.example/none"));
        assertThrows(FileNotFoundException.class, () -> Server.sendGet("http://sync-server.example/none"));
    }

    @Test
    public void urlDataRoundTripsAndRejectsAPieceWithoutValue() throws Exception {
        URLData data = new URLData("sync");
        data.put("name", "Peña & Hijos = 1");
        data.put("id", 7);
        // The name value holds both & and =, so the round trip only succeeds if encode escapes
        // them.
        URLData back = URLData.decompile(data.encode());
        assertEquals("sync", back.action);
        assertEquals(data.data, back.data);
        assertThrows(StringIndexOutOfBoundsException.class,
                () -> URLData.decompile(Encriptador.encriptar("action=sync&id")));
    }
}
