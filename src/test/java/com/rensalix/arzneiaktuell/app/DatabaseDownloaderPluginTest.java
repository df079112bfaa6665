/*
 * Tests the download plugin's startDatabaseDownload through the bridge, against a local HTTP
 * server that serves one real zip and one body that is not a zip. The success test checks that the
 * first zip entry replaces the database file, that the temporary zip is gone, and that window
 * events fire while the screen is kept on. The failure test checks the numeric code for each
 * failure and that no file is left behind.
 */
package com.rensalix.arzneiaktuell.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.getcapacitor.JSObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDownloaderPluginTest {
    /**
     * These bytes need not form a real database, because the tests only compare them byte for byte
     * with what ends up at the database path.
     */
    private static final byte[] DATABASE = "SQLite format 3 - the drug database".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private MainActivity activity;
    /**
     * The listener runs on whatever thread triggers an event, so a copy-on-write list lets events
     * be added while the test reads them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startServerAndApp() throws IOException {
        // Port 0 lets the system pick a free port, and url() reads the chosen port back from the
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/db.zip", zip(DATABASE));
        // Serves the raw bytes without zip framing, which the failure test expects to give code 3.
        serve("/plain.zip", DATABASE);
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Records each event together with the screen-on flag at the moment it fires, so the tests
        // can show the flag was set during the work.
        activity.getBridge().setWindowEventListener((name, data) -> events.add(name + " " + data + " screen on: " + keepsScreenOn()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void writesTheFirstEntryOfTheZipAsTheDatabase() throws Exception {
        File database = activity.getDatabasePath("drugs.db");
        database.getParentFile().mkdirs();
        // A 1000-byte file already at the path shows that the download overwrites an existing
        // database instead of failing or appending.
        Files.write(database.toPath(), new byte[1000]);

        assertEquals(0, download(url("/db.zip"), "drugs.db"));

        assertArrayEquals(DATABASE, Files.readAllBytes(database.toPath()));
        assertFalse(new File(activity.getFilesDir(), "database.zip").exists());
        // Only the start of the first event is compared, and the whole event is passed as the
        // failure message.
        assertTrue(events.get(0), events.get(0).startsWith("DOWNLOAD_PROGRESS {progress: 1.0} screen on: true"));
        assertEquals("EXTRACTION_STARTED {} screen on: true", events.get(events.size() - 1));
        // The flag is cleared again once the call has returned.
        assertFalse(keepsScreenOn());
    }

    @Test
    public void answersTheCodeOfEachFailure() throws Exception {
        int closedPort;
        // Opening and then closing a socket yields a port on which nothing listens, so a
        // connection to it should be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(1, download("http://127.0.0.1:" + closedPort + "/db.zip", "drugs.db"));
        // The server answers unmapped paths with 404, which is also expected to give code 1.
        assertEquals(1, download(url("/missing.zip"), "drugs.db"));
        assertEquals(3, download(url("/plain.zip"), "drugs.db"));
        // A database name that climbs out of the database folder with ".." is expected to give
        // code 4.
        assertEquals(4, download(url("/db.zip"), "../x.db"));

        assertFalse(new File(activity.getFilesDir(), "database.zip").exists());
        assertFalse(new File(activity.getDataDir(), "x.db").exists());
        // No download in this test succeeds, so none of the failures may leave a database file
        // behind.
        assertFalse(activity.getDatabasePath("drugs.db").exists());
    }

    private int download(String downloadUrl, String databaseName) throws Exception {
        JSObject data = new JSObject();
        data.put("downloadUrl", downloadUrl);
        data.put("databaseName", databaseName);
        data.put("webserviceTimeout", 5000);
        // getResult() is null if the call was rejected or not yet answered, so this line throws
        // unless the plugin resolved before returning.
        return activity.getBridge().callPluginMethod("DatabaseDownloaderPlugin", "startDatabaseDownload", data)
                .getResult().getInt("code");
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            // For a HEAD request, a length of -1 sends headers without a body, while the explicit
            // Content-Length still reports the body's size.
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
    }

    private static byte[] zip(byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The database is the first entry and an empty readme follows, which checks that only
            // the first entry is written.
            zip.putNextEntry(new ZipEntry("arznei.db"));
            zip.write(content);
            zip.putNextEntry(new ZipEntry("readme.txt"));
        }
        return bytes.toByteArray();
    }
}
