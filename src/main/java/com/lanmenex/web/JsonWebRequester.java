package com.lanmenex.web;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request object as JSON over HTTP and reads the JSON answer into the given type.
 * Failures (I/O, a non-2xx status, a bad body) are thrown to the caller.
 */
public class JsonWebRequester {
    /**
     * Used for connect and again for read, so one call can take up to about 60 s.
     */
    private static final int TIMEOUT = 30000;
    private static final String CHARSET = "UTF-8";

    /** A plain GET: the request carries nothing. */
    public static <T> T get(String url, Object request, Class<T> type, Gson gson) throws Exception {
        return send(url, "GET", null, type, gson);
    }

    /** A POST whose body is the request as JSON. */
    public static <T> T post(String url, Object request, Class<T> type, Gson gson) throws Exception {
        // Gson turns a null request into the body "null".
        return send(url, "POST", gson.toJson(request), type, gson);
    }

    private static <T> T send(String url, String method, String body, Class<T> type, Gson gson) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                // Must precede getOutputStream, which throws without it.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
                // Opening the stream sends the headers, so every setRequestProperty has to come
                // before this.
                OutputStream out = connection.getOutputStream();
                // Encoded in the same charset that the Content-Type declares.
                out.write(body.getBytes(CHARSET));
                out.close();
            }
            // This completes the request. A 4xx or 5xx arrives here as a code, not an exception.
            int code = connection.getResponseCode();
            // 201 and 204 pass. An empty 204 body parses to null, which is returned.
            if (code / 100 != 2)
                throw new IOException("HTTP " + code + " from " + url);
            // A body that isn't valid JSON for the type throws from Gson to the caller.
            return gson.fromJson(read(connection.getInputStream()), type);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        // Always decoded as UTF-8, whatever charset the answer names.
        return bytes.toString(CHARSET);
    }
}
