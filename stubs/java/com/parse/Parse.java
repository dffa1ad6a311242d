// Stands in for the Parse Android SDK's Parse entry point: configuration plus a small
// REST client (HttpURLConnection + org.json) shared by the other com.parse classes.
package com.parse;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

public class Parse {
    static final int CONNECTION_FAILED = 100;
    static final int OTHER_CAUSE = -1;

    static volatile Context context;
    static volatile String applicationId;
    static volatile String clientKey;
    static volatile String serverUrl;

    // All requests run in call order on one background thread.
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "parse-client");
        t.setDaemon(true);
        return t;
    });
    private static Handler mainHandler;

    public static void initialize(Context ctx, String appId, String key) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        applicationId = appId;
        clientKey = key;
        try {
            Bundle meta = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String url = meta == null ? null : meta.getString("com.parse.SERVER_URL");
            if (url != null) {
                serverUrl = url.endsWith("/") ? url : url + "/";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keep any previously configured server
        }
    }

    interface Work<R> {
        R run() throws Exception;
    }

    interface Done<R> {
        void done(R result, ParseException e);
    }

    /** Runs work on the background thread, then delivers the outcome on the main thread. */
    static <R> void background(final Work<R> work, final Done<R> done) {
        // The Parse SDK runs its background work on a thread pool, but here every call waits
        // behind all earlier ones, so one slow request delays every later callback.
        EXECUTOR.execute(() -> {
            R result = null;
            ParseException error = null;
            try {
                result = work.run();
            } catch (ParseException e) {
                error = e;
            } catch (IOException e) {
                error = new ParseException(CONNECTION_FAILED, String.valueOf(e));
            } catch (Exception e) {
                error = new ParseException(OTHER_CAUSE, String.valueOf(e));
            }
            if (done != null) {
                final R r = error == null ? result : null;
                final ParseException err = error;
                onMain(() -> done.done(r, err));
            }
        });
    }

    static synchronized void onMain(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    /** A JSON request to the server; path is relative to the server URL. */
    static JSONObject request(String method, String path, JSONObject body, boolean withSession)
            throws ParseException, IOException, JSONException {
        return request(method, path, body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8),
                "application/json", withSession);
    }

    /** A request with a raw body whose answer is JSON. */
    static JSONObject request(String method, String path, byte[] body, String contentType, boolean withSession)
            throws ParseException, IOException, JSONException {
        if (serverUrl == null) {
            throw new ParseException(CONNECTION_FAILED, "Parse server URL not configured");
        }
        byte[] answer = http(method, serverUrl + path, body, contentType, true, withSession);
        String text = new String(answer, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /** Raw HTTP; Parse headers only when parseHeaders. Non-2xx answers become ParseExceptions. */
    static byte[] http(String method, String url, byte[] body, String contentType,
            boolean parseHeaders, boolean withSession) throws ParseException, IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (parseHeaders) {
                conn.setRequestProperty("X-Parse-Application-Id", applicationId);
                conn.setRequestProperty("X-Parse-Client-Key", clientKey);
                ParseUser user = ParseUser.getCurrentUser();
                String token = user == null ? null : user.getSessionToken();
                if (withSession && token != null) {
                    conn.setRequestProperty("X-Parse-Session-Token", token);
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            byte[] answer = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
            if (!ok) {
                String text = new String(answer, StandardCharsets.UTF_8);
                try {
                    JSONObject err = new JSONObject(text);
                    throw new ParseException(err.optInt("code", OTHER_CAUSE), err.optString("error", text));
                } catch (JSONException notJson) {
                    throw new ParseException(OTHER_CAUSE, "HTTP " + status + ": " + text);
                }
            }
            return answer;
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
