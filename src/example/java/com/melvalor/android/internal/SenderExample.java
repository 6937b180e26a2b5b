/*
 * Loads settings and an event batch from two JSON files, installs a Config built from the
 * settings, then creates a Sender. It fetches the config for the path segments given on the
 * command line and waits up to 60 s for any callback. If a callback came in time, it sends the
 * events with the default time zone ID and waits up to 60 s again. The static callbacks and the
 * semaphore link Sender's callback thread to main: each callback prints its result and hands main
 * one permit.
 */
package com.melvalor.android.internal;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the account's config and sends a batch of events with Sender.
 * Usage: SenderExample SETTINGS.json EVENTS.json [CONFIG-PATH-SEGMENT...]
 */
public class SenderExample {

    /**
     * Starts with no permits, so each tryAcquire in main returns true only after one callback,
     * success or failure, has released one.
     */
    private static final Semaphore answered = new Semaphore(0);

    // Sender holds its callbacks weakly, so they live in fields.
    private static final Sender.SuccessJsonCallback onConfig = (source, id, response, data) -> {
        System.out.println("config: " + response.statusCode + " " + data);
        answered.release();
    };
    private static final Sender.SuccessJsonArrayCallback onEvents = (source, id, response, data) -> {
        System.out.println("events: " + response.statusCode + " " + data);
        answered.release();
    };
    private static final Sender.FailureCallback onFailure = (source, id, response, exception) -> {
        // The null check lets a failure that carries no response print just the exception.
        System.out.println("failed: " + (response == null ? "" : response.statusCode + " ") + exception);
        answered.release();
    };

    public static void main(String[] args) throws Exception {
        JSONObject settings = new JSONObject(read(args[0]));
        JSONArray events = new JSONArray(read(args[1]));
        // Arguments after the second become path segments; with exactly two arguments subList(2,
        // 2) gives an empty list, not null.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(args).subList(2, args.length));

        // Flags 0 make hasFlag false for every flag.
        DependencyManager.setConfig(new Config(settings, 0));
        Sender sender = new Sender();
        // A null ifSince sends no If-Modified-Since header; SenderTest expects this.
        sender.fetchConfig(paths, null, new WeakReference<>(onConfig), new WeakReference<>(onFailure));
        // Any callback, the failure callback included, lets the events go out. On a timeout no
        // events are sent, and the wait below then also runs its full 60 s before printing the
        // timeout line.
        if (answered.tryAcquire(60, TimeUnit.SECONDS)) {
            sender.sendEvents(events, TimeZone.getDefault().getID(),
                    new WeakReference<>(onEvents), new WeakReference<>(onFailure));
        }
        if (!answered.tryAcquire(60, TimeUnit.SECONDS)) {
            System.out.println("no answer in time");
        }
    }

    /**
     * Reads the whole file and decodes it as UTF-8 before JSON parsing.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
