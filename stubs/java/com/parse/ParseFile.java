// Stands in for the Parse Android SDK's ParseFile: bytes uploaded to files/<name>, read back by URL.
package com.parse;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public class ParseFile {
    private String name;
    private String url;
    private byte[] data;

    public ParseFile(String name, byte[] data) {
        this.name = name == null ? "file" : name;
        this.data = data;
    }

    ParseFile(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public void saveInBackground() {
        Parse.background(() -> {
            upload();
            return null;
        }, null);
    }

    /** Uploads once; afterwards name and url are the server's. Runs on the background thread. */
    synchronized void upload() throws Exception {
        if (url != null || data == null) {
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        String path = "files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        JSONObject answer = Parse.request("POST", path, data, type == null ? "image/png" : type, true);
        name = answer.getString("name");
        url = answer.getString("url");
    }

    /** The {"__type":"File"} form used inside objects; uploads first if still needed. */
    JSONObject toJson() throws Exception {
        upload();
        synchronized (this) {
            return new JSONObject().put("__type", "File").put("name", name).put("url", url);
        }
    }

    public void getDataInBackground(final GetDataCallback callback) {
        Parse.background(() -> {
            synchronized (ParseFile.this) {
                if (data == null) {
                    if (url == null) {
                        throw new ParseException(Parse.OTHER_CAUSE, "File has no url");
                    }
                    data = Parse.http("GET", url, null, null, false, false);
                }
                return data;
            }
        }, callback == null ? null : (d, e) -> callback.done(d, e));
    }
}
