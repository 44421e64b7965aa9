/*
 * Checks the engine's remote config fetch against a local HTTP server. On start the engine
 * requests /config with the app id as query and stores the response body in the remote_config
 * column of the apps table. A scheduled upload fetches again only after its delay, and a failing
 * status leaves nothing stored. setUp starts the server on a free loopback port and points the
 * UPLOAD_URL metadata at it before it builds the manager and starts the engine; tearDown stops
 * both.
 */
package app.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadFetchTest {
    private static final byte[] CONFIG = "config-v1".getBytes(StandardCharsets.UTF_8);
    /**
     * The server handler adds to this on its own thread while the test thread reads it, which is
     * why the list is copy-on-write.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Read by the handler on every request, so a test can change it before its first flush.
     */
    private int status = 200;
    private MeasurementManager manager;
    private AppService engine;
    private String appId;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the metadata URL.
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/config", exchange -> {
            this.requests.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(this.status, CONFIG.length);
            exchange.getResponseBody().write(CONFIG);
            exchange.close();
        });
        this.server.start();
        AnalyticsTestSupport.setMetaData(AnalyticsConstants.UPLOAD_URL.key, "http://127.0.0.1:" + this.server.getAddress().getPort() + "/config");
        this.manager = new MeasurementManager(RuntimeEnvironment.getApplication());
        this.engine = AnalyticsTestSupport.startEngine(this.manager);
        this.appId = RuntimeEnvironment.getApplication().getPackageName();
    }

    @After
    public void tearDown() {
        this.manager.stop();
        this.server.stop(0);
    }

    private byte[] storedConfig() {
        try (Cursor cursor = this.engine.getUploadTask().getWritableDatabase()
                .rawQuery("SELECT remote_config FROM apps WHERE app_id=?", new String[] {this.appId})) {
            // Returns null when the apps table has no row for this app id.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    @Test
    public void theEngineStartFetchesAndKeepsTheConfigAtOnceAndAScheduledUploadWaitsForItsDelay() throws Exception {
        AnalyticsTestSupport.flush(this.manager);
        assertEquals(List.of("app_id=" + this.appId), this.requests);
        assertArrayEquals(CONFIG, storedConfig());

        // Scheduling is done on the manager's worker, and the 30000 ms delay matches the 30
        // seconds idled below.
        this.manager.getWorker().execute(() -> this.engine.syncTask.scheduleUpload(30000));
        AnalyticsTestSupport.flush(this.manager);
        // Still one request: the scheduled upload waits for its delay.
        assertEquals(1, this.requests.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AnalyticsTestSupport.flush(this.manager);
        assertEquals(2, this.requests.size());
    }

    @Test
    public void failedFetchKeepsNoConfig() throws Exception {
        // This must be set before the first flush, because the start's fetch only runs when queued
        // work is drained.
        this.status = 500;
        AnalyticsTestSupport.flush(this.manager);

        assertEquals(1, this.requests.size());
        assertNull(storedConfig());
    }
}
