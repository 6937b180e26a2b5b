/*
 * Runs Sender against a local HttpServer and checks the requests it makes and the callbacks it
 * fires. Each test sets status and answer for the server's reply, calls Sender, and waits on the
 * result future, which the callbacks complete. The server handler stores the last request in
 * received so assertions can inspect the method, path, query, headers and body. A further test
 * builds Senders from several settings objects and checks the URLs derived from each.
 */
package com.melvalor.android.internal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvalor.android.internal.util.SafetyUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InvalidObjectException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric provides working Android classes such as android.net.Uri on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SenderTest {

    /**
     * The body is read inside the handler because the exchange is closed before the test looks at
     * it.
     */
    record Exchange(String method, URI uri, Headers headers, byte[] body) {}

    private HttpServer server;
    /**
     * These fields are volatile because the server thread and the callback thread write them while
     * the test thread reads.
     */
    private volatile int status = 200;
    private volatile String answer = "";
    private volatile Exchange received;
    /**
     * Replaced before each request; a callback completes whichever future is current when it runs.
     */
    private volatile CompletableFuture<Object> result = new CompletableFuture<>();
    private volatile Thread callbackThread;

    // Sender holds its callbacks weakly, so the test keeps them in fields.
    private final Sender.SuccessJsonCallback onJson = (source, id, response, data) -> done(data);
    private final Sender.SuccessJsonArrayCallback onArray = (source, id, response, data) -> done(data);
    /**
     * Completing exceptionally makes get throw ExecutionException carrying the callback's
     * exception as its cause, which failure() unwraps.
     */
    private final Sender.FailureCallback onFailure =
            (source, id, response, exception) -> result.completeExceptionally(exception);

    /**
     * The thread is stored before complete, so once get returns, the test thread sees the stored
     * value.
     */
    private void done(Object data) {
        callbackThread = Thread.currentThread();
        result.complete(data);
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; localSender reads it back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = new Exchange(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes());
            byte[] bytes = answer.getBytes(UTF_8);
            // A length of -1 tells HttpServer there is no body, as a 204 reply requires; 0 would
            // mean a chunked body.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Sender sender(JSONObject settings) {
        // Config is global, so each call replaces whatever an earlier test installed.
        DependencyManager.setConfig(new Config(settings, 0));
        return new Sender();
    }

    private Sender localSender() throws Exception {
        return sender(new JSONObject().put("account", "acc").put("dataset", "ds").put("domain", "127.0.0.1")
                .put("port", server.getAddress().getPort()).put("protocol", "http").put("useCDN", false));
    }

    private Object fetchConfig(Sender sender, ArrayList<String> paths, Long ifSince) throws Exception {
        // A fresh future keeps an earlier result from satisfying this wait.
        result = new CompletableFuture<>();
        sender.fetchConfig(paths, ifSince, new WeakReference<>(onJson), new WeakReference<>(onFailure));
        return result.get(10, TimeUnit.SECONDS);
    }

    private Throwable failure(CompletableFuture<Object> future) throws Exception {
        try {
            future.get(10, TimeUnit.SECONDS);
            // This AssertionError is not an ExecutionException, so the catch lets it escape and
            // fail the test.
            throw new AssertionError("expected the failure callback");
        } catch (ExecutionException ex) {
            return ex.getCause();
        }
    }

    @Test
    public void fetchConfigGetsTheConfigOnTheCallbackThread() throws Exception {
        answer = "{\"theme\":{\"color\":\"red\"}}";
        // A segment with a space checks escaping; getPath decodes it back to "v 2". An ifSince of
        // 0L should reach the header as the epoch, "Thu, 01 Jan 1970 00:00:00 GMT".
        JSONObject config = (JSONObject) fetchConfig(localSender(), new ArrayList<>(Arrays.asList("theme", "v 2")), 0L);

        assertEquals("red", config.getJSONObject("theme").getString("color"));
        assertEquals("GET", received.method());
        assertEquals("/api/dataset/ds/appConfig/theme/v 2", received.uri().getPath());
        assertEquals("_ak=acc", received.uri().getQuery());
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", received.headers().getFirst("If-Modified-Since"));
        // Submitting a task to the single-thread callbackQueue yields its thread, which must be
        // the one done() recorded.
        assertEquals(SafetyUtil.callbackQueue.submit(Thread::currentThread).get(), callbackThread);
    }

    @Test
    public void fetchConfigTakesAnEmptyBodyAsEmptyAndRejectsOtherText() throws Exception {
        Sender sender = localSender();
        // With status 204 and an empty answer the callback should get an empty JSONObject; null
        // ifSince must send no header.
        status = 204;
        assertEquals(0, ((JSONObject) fetchConfig(sender, null, null)).length());
        assertNull(received.headers().getFirst("If-Modified-Since"));

        status = 200;
        answer = "not json";
        // A 200 reply whose body is not JSON must reach the failure callback as
        // InvalidObjectException.
        result = new CompletableFuture<>();
        sender.fetchConfig(null, null, new WeakReference<>(onJson), new WeakReference<>(onFailure));
        assertTrue(failure(result) instanceof InvalidObjectException);
    }

    @Test
    public void sendEventsPostsGzippedEventsAndGetsTheAnswer() throws Exception {
        answer = "[1,2]";
        JSONArray events = new JSONArray().put(new JSONObject().put("name", "open")).put(new JSONObject().put("name", "close"));
        // Taken before the call, so the sent timestamp must fall between this and the time after
        // the reply.
        long before = System.currentTimeMillis();
        localSender().sendEvents(events, "Europe/Paris", new WeakReference<>(onArray), new WeakReference<>(onFailure));

        assertEquals("[1,2]", result.get(10, TimeUnit.SECONDS).toString());
        assertEquals("POST", received.method());
        assertEquals("/mr/dataset/ds", received.uri().getPath());
        assertEquals("gzip", received.headers().getFirst("Content-Encoding"));
        // The body is gunzipped and compared with the batch's JSON text.
        byte[] body = new GZIPInputStream(new ByteArrayInputStream(received.body())).readAllBytes();
        assertEquals(events.toString(), new String(body, UTF_8));
        String query = received.uri().getQuery();
        // getQuery is decoded, so the slash in the zone ID appears as is.
        assertTrue(query, query.contains("clientTimeZone=Europe/Paris"));
        // The regex keeps only the digits after clientSendTimestamp=, which are then read as epoch
        // millis.
        long sent = Long.parseLong(query.replaceAll(".*clientSendTimestamp=(\\d+).*", "$1"));
        assertTrue(sent >= before && sent <= System.currentTimeMillis());
    }

    @Test
    public void sendEventsReportsAnErrorStatusWithItsBody() throws Exception {
        status = 403;
        answer = "unknown account key";
        // A null time zone and an empty batch still carry a clientSendTimestamp.
        localSender().sendEvents(new JSONArray(), null, new WeakReference<>(onArray), new WeakReference<>(onFailure));

        String message = failure(result).getMessage();
        assertTrue(message, message.contains("403") && message.contains("unknown account key"));
        assertTrue(received.uri().getQuery().contains("clientSendTimestamp="));
    }

    @Test
    public void urlsComeFromTheSettingsOrFromAccountAndDataset() throws Exception {
        // Explicit urlConfig and urlEvents are expected verbatim, with no _ak added.
        Sender sender = sender(new JSONObject().put("account", "acc").put("dataset", "ds")
                .put("urlConfig", "http://127.0.0.1:1/config").put("urlEvents", "http://127.0.0.1:1/events"));
        assertEquals("http://127.0.0.1:1/config", sender.configUrl.toString());
        assertEquals("http://127.0.0.1:1/events", sender.eventsUrl.toString());

        sender = sender(new JSONObject().put("account", "acc").put("dataset", "ds"));
        // Without protocol or port, Config's defaults give https and 443; config goes to the CDN
        // host and events to the account's host.
        assertEquals("https://cdn.analytics.example:443/api/dataset/ds/appConfig?_ak=acc", sender.configUrl.toString());
        assertEquals("https://acc.analytics.example:443/mr/dataset/ds?_ak=acc", sender.eventsUrl.toString());

        sender = sender(new JSONObject().put("account", "acc").put("dataset", "ds").put("domain", "host.example")
                .put("port", 8080).put("protocol", "http").put("useCDN", false));
        assertEquals("http://host.example:8080/api/dataset/ds/appConfig?_ak=acc", sender.configUrl.toString());
        assertEquals("http://host.example:8080/mr/dataset/ds?_ak=acc", sender.eventsUrl.toString());

        // Without an account both URLs are null. fetchConfig should then report a
        // NullPointerException through the failure callback instead of throwing. result is still
        // the field's initial future, because JUnit makes a new instance per test.
        sender = sender(new JSONObject().put("dataset", "ds"));
        assertNull(sender.configUrl);
        assertNull(sender.eventsUrl);
        sender.fetchConfig(null, null, new WeakReference<>(onJson), new WeakReference<>(onFailure));
        assertTrue(failure(result) instanceof NullPointerException);
    }
}
