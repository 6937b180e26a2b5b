package com.melvalor.android.internal.util;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class NetworkingUtil {

    private NetworkingUtil() {
    }

    /**
     * @return the time in RFC 1123 form in GMT, as If-Modified-Since takes it
     */
    public static String formatHttpDate(long millis) {
        // A new formatter on each call, since SimpleDateFormat keeps state between calls.
        // Locale.US keeps day and month names in English; 0 gives "Thu, 01 Jan 1970 00:00:00 GMT".
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    /**
     * Reads the stream to its end; a null stream, such as a missing error body, gives no bytes
     */
    public static byte[] readFully(InputStream in, int sizeHint) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        // sizeHint only sizes the first buffer, never below 1024, and doesn't limit the read. The
        // stream is left open.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(sizeHint, 1024));
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * @return the uri with each pair appended as an encoded query parameter, or null for a null uri
     */
    public static Uri appendQueryParameters(Map<String, String> queries, Uri uri) {
        if (uri == null) {
            return null;
        }
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> query : queries.entrySet()) {
            builder.appendQueryParameter(query.getKey(), query.getValue());
        }
        return builder.build();
    }
}
