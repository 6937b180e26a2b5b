/*
 * Builds and runs HTTP requests that fetch account configuration and post batches of analytics
 * events, then reports each outcome asynchronously. At construction and on initialize(), Sender
 * reads settings from the shared Config and works out the two base URIs. Each public call builds a
 * Request, which resolves the full URL and a gzip-compressed body, and returns its UUID at once.
 * execute() then opens an HttpURLConnection and runs it on a background runnable, where a per-call
 * internal callback parses any 2xx body. The notify methods post results to
 * SafetyUtil.callbackQueue, where weakly held callbacks and the optional History objects are
 * updated.
 */
package com.melvalor.android.internal;

import android.net.Uri;

import com.melvalor.android.internal.util.Logger;
import com.melvalor.android.internal.util.NetworkingUtil;
import com.melvalor.android.internal.util.SafetyUtil;
import com.melvalor.android.internal.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes network requests to fetch config and send events to the server
 */
@SuppressWarnings({"unused", "WeakerAccess"})
class Sender {

    /**
     * Source callback used to signal success with a JSON response from the
     * server
     */
    interface SuccessJsonCallback {
        /**
         * Invoked on the callback queue by notifyJsonSuccess; for config requests data is an empty
         * JSONObject when the server returned no body, never null.
         */
        void onSuccess(Object source,
                       UUID id,
                       Response response,
                       JSONObject data);
    }

    /**
     * Source callback used to signal success with a JSON response from the
     * server
     */
    interface SuccessJsonArrayCallback {
        /**
         * Invoked on the callback queue by notifyArraySuccess; data is null when the 2xx response
         * carried an empty body.
         */
        void onSuccess(Object source,
                       UUID id,
                       Response response,
                       JSONArray data);
    }

    /**
     * Source callback used to signal failure, either a lower level
     * exception while executing the request or is used if the API
     * was not successful
     */
    interface FailureCallback {
        /**
         * Invoked on the callback queue; response is null when the failure happened before a
         * status line was read, for example a bad URL, no connection object, a rejected background
         * submission or an I/O error before getResponseCode returned.
         */
        void onFailure(Object source,
                       UUID id,
                       Response response,
                       Exception exception);
    }

    /**
     * Callback used to process a successful response before the
     * higher level callbacks are notified
     */
    private interface InternalProcessResponseCallback {
        /**
         * Runs on the background request thread, only for 2xx status codes and only after
         * response.body has been filled with the fully read, possibly gunzipped bytes.
         */
        void onResponse(Response response);
    }

    protected static String TAG = "Sender";

    // History of results
    protected History<JSONObject> jsonHistory;
    // Both histories are optional; when non-null, the notify methods append one entry per finished
    // request and bump the matching counter. Config outcomes go to jsonHistory and event outcomes
    // go to arrayHistory.
    protected History<JSONArray> arrayHistory;

    // Taken from DependencyManager in initialize(); loadUrls reads URL settings from it and
    // execute reads the timeouts from it on every request.
    private Config config;

    // Base URIs that each Request extends; either one stays null when parsing failed and the
    // fallback could not be built. A null configUrl makes the Request constructor throw its "Uri
    // null" error, so fetchConfig reports failure without touching the network.
    protected Uri configUrl;
    protected Uri eventsUrl;

    // Calls initialize() so that config and both URLs are set before the first request can be
    // made.
    Sender() {
        initialize();
    }

    /**
     * assign config, history, urls to an empty state or associate to config
     */
    void initialize() {
        // Only the entries and counters are reset; the History objects and their listeners
        // survive, so observers stay attached across re-initialization.
        if (jsonHistory != null) {
            jsonHistory.clear();
        }
        if (arrayHistory != null) {
            arrayHistory.clear();
        }
        // Config must be assigned before loadUrls runs, because loadUrls reads every URL setting
        // from it; calling initialize() again picks up changed settings.
        config = DependencyManager.getConfig();
        loadUrls();
    }

    /**
     * Retrieve configuration for the account
     *
     * @param paths   An array of strings appended as paths to the config URL,
     *                may be null
     * @param ifSince The timestamp used for the If-Modified-Since header,
     *                may be null to avoid adding the header
     * @return the UUID of the request
     */
    UUID fetchConfig(ArrayList<String> paths,
                     Long ifSince,
                     final WeakReference<SuccessJsonCallback> successCallback,
                     final WeakReference<FailureCallback> failureCallback) {
        // No queries and no body are passed, so the Request body stays null and execute sends a
        // GET to configUrl with the given paths appended as segments.
        final Request request = new Request(
                "config",
                this.configUrl,
                paths,
                null,
                null,
                null,
                null,
                null,
                failureCallback);
        // URL construction already failed inside the Request constructor, so the failure is
        // delivered through the callback queue and the network is never touched.
        if (request.exception != null) {
            notifyFailure(request, null, request.exception);
            return request.id;
        }
        // A 304 Not Modified answer to this header falls outside the 2xx check in execute and
        // reaches the failure callback with a "Send failed: 304" exception.
        if (ifSince != null) {
            String header = NetworkingUtil.formatHttpDate(ifSince);
            request.headers.put("If-Modified-Since", header);
        }
        execute(request, new InternalProcessResponseCallback() {
            @Override
            public void onResponse(Response response) {
                // Starts as an empty object, so a 2xx response with no body still counts as a
                // success with empty data instead of a parse error.
                JSONObject responseBody = new JSONObject();
                if (response.body != null && response.body.length > 0) {
                    try {
                        // The bytes are already gunzipped by execute when the server declared gzip
                        // encoding; they are decoded with Constants.CHARSET before JSON parsing.
                        String s = new String(response.body, Constants.CHARSET);
                        responseBody = new JSONObject(s);
                    } catch (Exception ex) {
                        // The parse error is kept as the cause, and the early return stops the
                        // success path from also running for the same request.
                        InvalidObjectException ioe = new InvalidObjectException("Could not deserialize config response");
                        ioe.initCause(ex);
                        notifyFailure(request, response, ioe);
                        return;
                    }
                }
                notifyJsonSuccess(successCallback, request, response, responseBody);
            }
        });
        return request.id;
    }

    /**
     * Send a batch of events
     *
     * @param json     The events to send
     * @param tmz      String description of the time zone, added as a
     *                 query parameter when not empty.
     * @return the UUID of the request
     */
    UUID sendEvents(JSONArray json,
                    String tmz,
                    final WeakReference<SuccessJsonArrayCallback> successCallback,
                    final WeakReference<FailureCallback> failureCallback) {
        // The send timestamp is taken when sendEvents is called, not when the background thread
        // actually writes the request.
        Map<String,String> queries = new HashMap<>();
        // Adding clientSendTimestamp to the query
        queries.put("clientSendTimestamp", String.valueOf(System.currentTimeMillis()));
        // A null or empty time zone simply omits the clientTimeZone parameter.
        if (StringUtil.isNotEmpty(tmz)) {
            queries.put("clientTimeZone", tmz);
        }

        // The event array becomes the gzip-compressed JSON body, so the request is a POST; a null
        // json leaves the body null, and execute then sends a GET.
        final Request request = new Request(
                "events",
                this.eventsUrl,
                null,
                queries,
                json,
                null,
                null,
                null,
                failureCallback);
        if (request.exception != null) {
            notifyFailure(request, null, request.exception);
            return request.id;
        }
        execute(request, new InternalProcessResponseCallback() {
            @Override
            public void onResponse(Response response) {
                // Unlike fetchConfig, an empty response body yields null data rather than an empty
                // array.
                JSONArray responseBody = null;
                if (response.body != null && response.body.length > 0) {
                    try {
                        String s = new String(response.body, Constants.CHARSET);
                        responseBody = new JSONArray(s);
                    } catch (Exception ex) {
                        InvalidObjectException ioe = new InvalidObjectException("Could not deserialize event response");
                        ioe.initCause(ex);
                        notifyFailure(request, response, ioe);
                        return;
                    }
                }
                notifyArraySuccess(successCallback, request, response, responseBody);
            }
        });
        return request.id;
    }

    // Resolves configUrl and eventsUrl from config, preferring the explicit urlConfig and
    // urlEvents values and building defaults from account, dataset, domain, protocol and port only
    // when parsing throws.
    void loadUrls() {
        String account = (String)config.getValue(String.class, "account", false);
        String dataset = (String)config.getValue(String.class, "dataset", false);
        Integer port = (Integer)config.getValue(Integer.class, "port", false);
        String domain = (String)config.getValue(String.class, "domain", false);
        String protocol = (String)config.getValue(String.class, "protocol", false);
        Boolean useCdn = (Boolean)config.getValue(Boolean.class, "useCDN", false);
        // With no domain configured it defaults from the account, for example account "acme" gives
        // "acme.analytics.example".
        if (!StringUtil.isNotEmpty(domain)) {
            domain = account + ".analytics.example";
        }

        // Building UrlConfig
        Exception ex1 = null;
        String urlConfig = (String)config.getValue(String.class, "urlConfig", false);
        try {
            // The fallback below runs only when Uri.parse throws; a string that parses but is
            // malformed is kept as is.
            configUrl = Uri.parse(urlConfig);
        } catch (Exception ex) {
            ex1 = ex;
            // The warning is logged only when an explicit value was supplied, so a missing setting
            // falls back quietly.
            if (StringUtil.isNotEmpty(urlConfig)) {
                Logger.log(2000, TAG, ex, "Falling back to default URL for config, issue getting Uri from ", urlConfig);
            }
            // All three settings must be non-empty to build a default; otherwise configUrl ends up
            // null.
            if (StringUtil.isNotEmpty(account)
                    && StringUtil.isNotEmpty(dataset)
                    && StringUtil.isNotEmpty(domain)) {
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(protocol);
                // Only an explicit useCDN of false uses the account domain; null or true selects
                // the CDN host. For example, useCDN null with port 443 gives authority
                // "cdn.analytics.example:443".
                builder.encodedAuthority(
                        (useCdn != null && !useCdn ? domain : "cdn.analytics.example") +
                                ":" + port);
                builder.appendPath("api")
                        .appendPath("dataset")
                        .appendPath(dataset)
                        .appendPath("appConfig");
                builder.appendQueryParameter("_ak", account);
                try {
                    configUrl = builder.build();
                } catch (Exception ex2) {
                    Logger.log(1000, TAG, ex2,
                            "Could not build URL for retrieving config: issue with ",
                            builder.toString());
                    configUrl = null;
                }
            } else {
                // The log is skipped when config.hasFlag(1) is set; configUrl is nulled either
                // way.
                if (!config.hasFlag(1)) {
                    Logger.log(2000, TAG, ex1, "Could not build URL for retrieving config: account, dataset or domain invalid");
                }
                configUrl = null;
            }
        }

        // Building eventsUrl
        ex1 = null;
        // Same resolution as configUrl, but the default never uses the CDN and the path is
        // /mr/dataset/<dataset>, so dataset "ds1" and account "acme" give
        // .../mr/dataset/ds1?_ak=acme on the configured domain.
        String urlEvents = (String)config.getValue(String.class, "urlEvents", false);
        try {
            eventsUrl = Uri.parse(urlEvents);
        } catch (Exception ex) {
            ex1 = ex;
            if (StringUtil.isNotEmpty(urlEvents)) {
                Logger.log(2000, TAG, ex, "Falling back to default URL for events, issue with ", urlEvents);
            }
            if (StringUtil.isNotEmpty(account)
                    && StringUtil.isNotEmpty(dataset)
                    && StringUtil.isNotEmpty(domain)) {
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(protocol);
                builder.encodedAuthority(
                        domain +
                                ":" + port);
                builder.appendPath("mr")
                        .appendPath("dataset")
                        .appendPath(dataset);
                builder.appendQueryParameter("_ak", account);
                try {
                    eventsUrl = builder.build();
                } catch (Exception ex2) {
                    Logger.log(1000, TAG, ex2,
                            "Could not build URL for sending events, issue with ",
                            builder.toString());
                    eventsUrl = null;
                }
            } else {
                if (!config.hasFlag(1)) {
                    Logger.log(2000, TAG, ex1, "Could not build URL for sending events: account, dataset or domain invalid");
                }
                eventsUrl = null;
            }
        }
    }

    // MARK: Private methods

    /**
     * Let a given success callback know that the request has been
     * completed successfully and that the callback should advance
     * forward with those results
     */
    private void notifyJsonSuccess(final WeakReference<SuccessJsonCallback> successCallback,
                                   final Request request,
                                   final Response response,
                                   final JSONObject data) {
        // Posting to callbackQueue keeps callback delivery and History updates on that queue
        // instead of the background request thread that produced the response.
        SafetyUtil.runOn(SafetyUtil.callbackQueue, new SafetyUtil.SafeRunnable() {
            @Override
            public void safeRun() {
                SafetyUtil.checkThread();
                SuccessJsonCallback cb = null;
                // The callback is weakly held; if its owner was collected the call is silently
                // skipped, but the history bookkeeping below still runs.
                if (successCallback != null) {
                    cb = successCallback.get();
                }
                if (cb != null) {
                    cb.onSuccess(Sender.this, request.id, response, data);
                }
                // Events are expected to arrive through notifyArraySuccess, so an "events" request
                // reaching here is reported as an issue and no history entry is recorded.
                if ("events".equals(request.type)) {
                    SafetyUtil.reportIssue(
                            1000,
                            "Event success expects JSONArray but received JSONObject",
                            null,
                            false);
                } else {
                    Runnable listener = null;
                    // The counter and entry are written before the listener is fetched, so a
                    // listener always sees the entry for the request that triggered it.
                    if (jsonHistory != null) {
                        jsonHistory.successCount++;
                        jsonHistory.entries.add(new History.Entry<>(request, response, data, null));
                        if (jsonHistory.listener != null) {
                            listener = jsonHistory.listener.get();
                        }
                    }
                    // The listener is itself weakly held and runs synchronously on the callback
                    // queue after the entry is added.
                    if (listener != null) {
                        listener.run();
                    }
                }
            }
        });
    }

    /**
     * Let a given success callback know that the request has been
     * completed successfully and that the callback should advance
     * forward with those results
     */
    private void notifyArraySuccess(final WeakReference<SuccessJsonArrayCallback> successCallback,
                                    final Request request,
                                    final Response response,
                                    final JSONArray data) {
        SafetyUtil.runOn(SafetyUtil.callbackQueue, new SafetyUtil.SafeRunnable() {
            @Override
            public void safeRun() {
                SafetyUtil.checkThread();
                SuccessJsonArrayCallback cb = null;
                if (successCallback != null) {
                    cb = successCallback.get();
                }
                if (cb != null) {
                    cb.onSuccess(Sender.this, request.id, response, data);
                }
                // Only "events" requests are recorded in arrayHistory; any other type with array
                // data is reported as a mismatch and left unrecorded.
                if ("events".equals(request.type)) {
                    Runnable listener = null;
                    if (arrayHistory != null) {
                        arrayHistory.successCount++;
                        arrayHistory.entries.add(new History.Entry<>(request, response, data, null));
                        if (arrayHistory.listener != null) {
                            listener = arrayHistory.listener.get();
                        }
                    }
                    if (listener != null) {
                        listener.run();
                    }
                } else {
                    SafetyUtil.reportIssue(
                            1000,
                            "Config success expects JSONObject but received JSONArray",
                            null,
                            false);
                }
            }
        });
    }

    /**
     * Let a given failure callback know that the request has been
     * completed but that it should handle the error gracefully.
     * There are several unsuccessful use cases:<br>
     * - <code>Exception</code> thrown while preparing the request
     * - <code>Exception</code> thrown while reading input stream
     * - Server response code has error category
     *
     * @param request The <code>Request</code> that failed, allowing the
     *                callback to associate the request by its id
     * @param response The <code>Response</code> with status code,
     *                 status message, and header fields
     * @param exception The <code>Exception</code> indicating where the
     *                  request failed
     */
    private void notifyFailure(final Request request,
                               final Response response,
                               final Exception exception) {
        // Failures can come from the caller's thread, meaning construction or submission errors,
        // or from the background thread, meaning network or status errors; both are funneled onto
        // the callback queue here.
        SafetyUtil.runOn(SafetyUtil.callbackQueue, new SafetyUtil.SafeRunnable() {
            @Override
            public void safeRun() {
                SafetyUtil.checkThread();
                FailureCallback cb = null;
                // The failure callback is taken from the Request itself, not passed separately, so
                // every failure path only needs the request.
                if (request.failureCallback != null) {
                    cb = request.failureCallback.get();
                }
                if (cb != null) {
                    cb.onFailure(Sender.this, request.id, response, exception);
                }
                Runnable listener = null;
                // History is chosen by request type: "events" goes to arrayHistory and every other
                // type, currently "config", goes to jsonHistory, with data left null and the
                // exception stored.
                if ("events".equals(request.type)) {
                    if (arrayHistory != null) {
                        arrayHistory.failureCount++;
                        arrayHistory.entries.add(new History.Entry<JSONArray>(request, response, null, exception));
                        if (arrayHistory.listener != null) {
                            listener = arrayHistory.listener.get();
                        }
                    }
                } else {
                    if (jsonHistory != null) {
                        jsonHistory.failureCount++;
                        jsonHistory.entries.add(new History.Entry<JSONObject>(request, response, null, exception));
                        if (jsonHistory.listener != null) {
                            listener = jsonHistory.listener.get();
                        }
                    }
                }
                if (listener != null) {
                    listener.run();
                }
            }
        });
    }

    /**
     * Open a connection for the given request, prefer to call
     * off of the main thread
     *
     * @param request The <code>Request</code> to be executed
     * @return <code>HttpURLConnection</code> ready to be executed
     */
    protected HttpURLConnection openConnection(Request request) {
        // Returns null and records the reason in request.exception when the URL is null or opening
        // fails. A non-HTTP URL such as a file: URL fails the cast and is recorded the same way.
        HttpURLConnection result = null;
        if (request.url == null) {
            request.exception = new Exception("Request URL is null");
            return null;
        }
        try {
            URLConnection connection = request.url.openConnection();
            // openConnection only creates the connection object; no network traffic happens until
            // execute's background runnable connects or writes.
            result = (HttpURLConnection)connection;
        }catch (Exception ex) {
            request.exception = ex;
        }
        return result;
    }

    /**
     * Execute a request in a background runnable and forward a
     * successful response to the internal callback
     */
    private void execute(final Request request, final InternalProcessResponseCallback internalCallback) {
        // Establishing the communication with URL
        final HttpURLConnection connection = openConnection(request);
        // request.exception holds the cause recorded by openConnection, so it is chained into the
        // reported exception.
        if (connection == null) {
            // Connection object is null
            Exception ex = new Exception("Could not create connection", request.exception);
            // The message repeats the cause text because the reported issue may show only the
            // message; with a null cause it ends in a trailing space.
            String e = ex.getMessage() + " " + (request.exception == null ? "" : request.exception.toString());
            SafetyUtil.reportIssue(1000, "Sender exception: " + e, ex, false);
            notifyFailure(request, null, ex);
        } else {
            // Getting Connection Timeout
            double connectTimeout = 15.0;

            // Both timeouts are configured in seconds; a missing, zero or negative value keeps the
            // default of 15 s to connect and 30 s to read.
            Double ct = config.getDouble("connectTimeout");
            if (ct != null && ct > 0) {
                connectTimeout = ct;
            }

            // Getting Read Timeout
            double readTimeout = 30.0;
            Double rt = config.getDouble("readTimeout");
            if (rt != null && rt > 0) {
                readTimeout = rt;
            }

            // Request Runnable
            final int connectTimeoutMillis = (int)(connectTimeout * 1000);
            final int readTimeoutMillis = (int)(readTimeout * 1000);
            // runInBackground reports whether the runnable was accepted; the whole request,
            // including reading the response, runs on that background thread.
            boolean submitted = SafetyUtil.runInBackground(new SafetyUtil.SafeRunnable() {
                @Override
                public void safeRun() {
                    // Start of the try block
                    InputStream errorOut = null, in = null;
                    OutputStream out = null;
                    Response response = null;
                    try {
                        // Headers come from the Request constructor (Content-Type,
                        // Content-Encoding) and from fetchConfig (If-Modified-Since), and must be
                        // set before connecting.
                        for (Map.Entry<String, String> en : request.headers.entrySet()) {
                            connection.setRequestProperty(en.getKey(), en.getValue());
                        }
                        String requestTarget = request.url == null ?
                                "null" : request.url.toString();
                        connection.setDoInput(true);
                        connection.setConnectTimeout(connectTimeoutMillis);
                        connection.setReadTimeout(readTimeoutMillis);
                        // Caches are disabled so that config and event responses always come from
                        // the server.
                        connection.setUseCaches(false);
                        Logger.log(4000, TAG, null, "request : ", requestTarget);
                        // A non-empty body makes this a POST; a null or empty body makes it a GET.
                        if (request.body != null && request.body.length > 0) {
                            connection.setRequestMethod("POST");
                            connection.setDoOutput(true);
                            // The length is the compressed size, so the connection streams the
                            // body without buffering it again and sends an exact Content-Length.
                            connection.setFixedLengthStreamingMode(request.body.length);
                            out = new BufferedOutputStream(connection.getOutputStream());
                            out.write(request.body);
                            out.flush();
                        }
                        else {
                            // Establishing the request using connect() method
                            connection.setRequestMethod("GET");
                            connection.connect();
                        }
                        // Create internal response object from the response
                        response = new Response(
                                connection.getResponseCode(),
                                connection.getResponseMessage(),
                                connection.getHeaderFields());

                        Logger.log(4000,
                                TAG,
                                null,
                                "response code : " + response.statusCode,
                                response.message);
                        byte[] responseData = null;
                        // Reading response body by checking the response code if the
                        // status code is between 200 and 300, that is the successful!
                        if (response.statusCode >= 200 && response.statusCode < 300) {
                            boolean gzipEncoding = false;
                            String contentEncoding = connection.getContentEncoding();
                            // The body is wrapped in a GZIPInputStream only when the server
                            // declares gzip; matching is case-insensitive.
                            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                                gzipEncoding = true;
                            }
                            in = connection.getInputStream();
                            if (gzipEncoding) {
                                in = new GZIPInputStream(in, 8192);
                            }

                            // Read the response to a buffer as byte array
                            byte[] readBuffer = NetworkingUtil.readFully(in, 0);
                            response.body = readBuffer;

                            // Forward the response to the internal response handler
                            internalCallback.onResponse(response);
                        }
                        else {
                            // Status code is not in 200 range. Build initial error
                            // message
                            String responseError = "Send failed: " +
                                    response.statusCode + " " +
                                    response.message;
                            // Read the error stream and attach the error info, when
                            // possible
                            errorOut = connection.getErrorStream();
                            // The error stream is read for diagnostics only; its text is not
                            // parsed.
                            responseData = NetworkingUtil.readFully(errorOut, 0);
                            // The error text is attached only when it is 1 to 9,999 bytes long.
                            // For example, a 12,000-byte error page leaves errorBody null and the
                            // message is just "Send failed: 500 Internal Server Error".
                            if (responseData.length > 0 && responseData.length < 10000) {
                                response.errorBody = new String(responseData, Constants.CHARSET);
                                responseError = responseError + " " + response.errorBody;
                            }
                            Exception ex = new RuntimeException(responseError);
                            notifyFailure(request, response, ex);
                        }
                    }
                    catch (Exception ex) {
                        // Notify for any of the exceptions occurred on the above process before
                        // closing the stream and the connection
                        notifyFailure(request, response, ex);
                    }
                    finally {
                        // Close the input stream
                        SafetyUtil.closeQuietly(in, true);
                        // All three streams are closed and the connection is disconnected whatever
                        // the outcome, so no connection is kept for reuse by this code.
                        SafetyUtil.closeQuietly(errorOut, true);
                        SafetyUtil.closeQuietly(out, true);
                        // Disconnect the connection on finally
                        connection.disconnect();
                    }
                } // End of the try-catch-finally block
            }); // End of request runnable
            // A rejected runnable never ran, so the opened connection was never used and the
            // failure is reported straight from the calling thread.
            if (!submitted) {
                Exception ex = new RejectedExecutionException("Request runnable rejected");
                SafetyUtil.reportIssue(1000, "Sender exception", ex, true);
                notifyFailure(request, null, ex);
            }
        }
    }

    // Optional per-type log of finished requests that the notify methods fill on the callback
    // queue; counters are volatile for readers on other threads, while entries is a plain
    // ArrayList.
    static class History<T> {
        static class Entry<T> {
            /**
             * One finished request: data is set only on success and exception only on failure;
             * response may be null for failures before any status line.
             */
            final Request request; final Response response;
            final T data; final Exception exception;
            Entry(Request request, Response response, T data, Exception exception) {
                this.request = request;
                this.response = response;
                this.data = data;
                this.exception = exception;
            }
        }
        final List<Entry<T>> entries;
        volatile int successCount;
        volatile int failureCount;
        /**
         * Weakly held so the history does not keep its observer alive; notify methods run it after
         * each recorded outcome.
         */
        private volatile WeakReference<Runnable> listener;
        History() {
            entries = new ArrayList<>();
            successCount = 0;
            failureCount = 0;
        }
        /**
         * Called from Sender.initialize(); the listener is left in place.
         */
        private void clear() {
            entries.clear();
            successCount = 0;
            failureCount = 0;
        }
    }

    // MARK: Data classes
    protected static class Request {
        /**
         * Source-only retention, so the annotation is gone from the compiled classes and has no
         * effect at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {}
        /**
         * Random per request; returned to callers to match callbacks, and also reused as the
         * multipart boundary.
         */
        final UUID id;
        final String type;
        final WeakReference<FailureCallback> failureCallback;
        final URL url;
        /**
         * Filled by the constructor with content headers and later by fetchConfig; execute copies
         * every entry onto the connection.
         */
        final Map<String,String> headers = new HashMap<>();
        /**
         * Gzip-compressed payload; stays null when there is nothing to send or construction
         * failed, which makes execute issue a GET.
         */
        byte body[];
        /**
         * The first error hit while building the request; callers check it before execute and
         * report it through notifyFailure.
         */
        Exception exception;
        /**
         * Resolves the URL first, then the body; an error in either step is recorded in exception
         * and stops the rest of the construction.
         */
        private Request(String type,
                        Uri uri,
                        List<String> paths,
                        Map<String,String> queries,
                        JSONArray jsonBodyArray,
                        JSONObject jsonBodyObject,
                        byte[] postData,
                        String postDataMimeType,
                        WeakReference<FailureCallback> failureCallback) {
            id = UUID.randomUUID();
            this.type = type;
            this.failureCallback = failureCallback;

            // CREATE URL
            String resolvedUrlStr = null;
            // Kept outside the try so the issue report can show the best URL text known when
            // something failed.
            if (uri != null) {
                resolvedUrlStr = uri.toString();
            }
            URL url = null;
            try {
                Uri requestUri = uri;
                // appendPath encodes each entry as its own segment, so a path containing "/" is
                // escaped instead of adding extra levels.
                if (paths != null && uri != null) {
                    Uri.Builder builder = uri.buildUpon();
                    for (String path : paths) {
                        builder.appendPath(path);
                    }
                    requestUri = builder.build();
                }
                if (queries != null) {
                    requestUri = NetworkingUtil.appendQueryParameters(queries, requestUri);
                }
                // A null base URI with no query map reaches here, as with fetchConfig and a null
                // configUrl, and is turned into an explicit error.
                if (requestUri == null) {
                    throw new NullPointerException("Uri null");
                }
                resolvedUrlStr = requestUri.toString();
                url = new URL(resolvedUrlStr);
            }
            catch (Exception ex) {
                // Only the first error is kept, so a later failure never hides the original cause.
                if (exception == null) {
                    exception = ex;
                }
                SafetyUtil.reportIssue(1000, "Sender issue with " + type + " url: " + resolvedUrlStr + " paths: " +
                        (paths == null ? "null" : paths.toString()) + " queries: " +
                        (queries == null ? "null" : queries.toString()), ex, false);
            }
            // url is final and must be assigned exactly once, so it is set after the try even when
            // it stayed null.
            this.url = url;

            // Should not continue if null
            if (exception != null) {
                return;
            }

            // BUILD DATA
            this.body = null;
            // No payload at all is valid: the request has no body and execute sends it as a GET.
            if (jsonBodyArray == null && jsonBodyObject == null && postData == null) {
                return;
            }
            // postData and its MIME type must be given together; for example, bytes with an empty
            // type, or a type without bytes, fail here.
            if (
                    (postData == null && StringUtil.isNotEmpty(postDataMimeType)) ||
                            (postData != null && !StringUtil.isNotEmpty(postDataMimeType))
                    )
            {
                RuntimeException ex = new RuntimeException("Unable to send request, postData and postDataMimeType must exist as pair.");
                if (exception == null) {
                    exception = ex;
                }
                SafetyUtil.reportIssue(1000, "Sender exception", ex, true);
                return;
            }
            // If both a JSON array and a JSON object are given, the object's text overwrites the
            // array's.
            String body = null;
            if (jsonBodyArray != null) {
                body = jsonBodyArray.toString();
                if (body == null) {
                    RuntimeException ex = new RuntimeException("Unable to send request, could not serialize JSON");
                    if (exception == null) {
                        exception = ex;
                    }
                    SafetyUtil.reportIssue(1000, "Sender exception", ex, true);
                    return;
                }
            }
            if (jsonBodyObject != null) {
                body = jsonBodyObject.toString();
                if (body == null) {
                    RuntimeException ex = new RuntimeException("Unable to send request, could not serialize JSON");
                    if (exception == null) {
                        exception = ex;
                    }
                    SafetyUtil.reportIssue(1000, "Sender exception", ex, true);
                    return;
                }
            }
            // Compress builder
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            GZIPOutputStream gzipOut = null;
            try {
                gzipOut = new GZIPOutputStream(byteOut);
                // JSON plus raw data becomes multipart/form-data: a "meta" part with the JSON,
                // then a part with the raw bytes, each opened by "--" plus the boundary and closed
                // by a final "--boundary--".
                if (body != null && postData != null) {
                    String boundary = id.toString();
                    headers.put("Content-Type", "multipart/form-data; boundary="+boundary);
                    String startSeparator = "--"+boundary+"\r\n";
                    gzipOut.write(startSeparator.getBytes(Constants.CHARSET));
                    gzipOut.write("Content-Disposition: form-data; name=\"meta\"\r\n".getBytes(Constants.CHARSET));
                    gzipOut.write("Content-Type: application/json\r\n\r\n".getBytes(Constants.CHARSET));
                    gzipOut.write(body.getBytes(Constants.CHARSET));
                    gzipOut.write("\r\n".getBytes(Constants.CHARSET));

                    // Part name is the mime type's leading segment before '/'
                    int slashIndex = postDataMimeType.indexOf('/');
                    String key = "undefined";
                    if (slashIndex > 0) {
                        key = postDataMimeType.substring(0, slashIndex);
                    }
                    startSeparator = "--"+boundary+"\r\n";
                    gzipOut.write(startSeparator.getBytes(Constants.CHARSET));
                    String contentDisposition = "Content-Disposition: form-data; name=\""+key+"\"; size=" + String.valueOf(postData.length) + "\r\n";
                    gzipOut.write(contentDisposition.getBytes(Constants.CHARSET));
                    String contentType = "Content-Type: " + postDataMimeType +"\r\n\r\n";
                    gzipOut.write(contentType.getBytes(Constants.CHARSET));
                    gzipOut.write(postData);
                    gzipOut.write("\r\n".getBytes(Constants.CHARSET));
                    String endSeparator = "--"+boundary+"--\r\n";
                    gzipOut.write(endSeparator.getBytes(Constants.CHARSET));
                }
                else if (body != null) {
                    this.headers.put("Content-Type", "application/json;charset=utf-8");
                    gzipOut.write(body.getBytes(Constants.CHARSET));
                }
                else {
                    headers.put("Content-Type", postDataMimeType);
                    gzipOut.write(postData);
                }
                gzipOut.flush();
                // Closing finishes the gzip stream and writes its trailer, which must happen
                // before toByteArray so the body is a complete gzip payload.
                gzipOut.close();
                this.body = byteOut.toByteArray();
                // Set only after compression succeeds, so a failed build never advertises an
                // encoding for a missing body.
                this.headers.put("Content-Encoding", "gzip");
            }
            catch (Exception ex) {
                // handle gzip error
                if (this.exception == null) {
                    this.exception = ex;
                }
                SafetyUtil.reportIssue(1000, "Sender exception, unable to create request", ex, true);
            }
            finally {
                // Closes the gzip stream again when an exception skipped the close inside the try.
                SafetyUtil.closeQuietly(gzipOut, true);
            }
        }
    }

    // Status line and headers captured by execute. body is filled only for 2xx responses;
    // errorBody is filled only for non-2xx responses whose error text is 1 to 9,999 bytes.
    static class Response {
        final int statusCode;
        final String message;
        final Map<String, List<String>> headers;
        byte body[];
        String errorBody;
        private Response(int statusCode, String message, Map<String, List<String>> headers) {
            this.statusCode = statusCode;
            this.message = message;
            this.headers = headers;
        }
    }
}
