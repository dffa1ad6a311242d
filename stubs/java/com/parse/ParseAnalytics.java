// Stands in for the Parse Android SDK's ParseAnalytics: records an AppOpened event.
package com.parse;

import android.content.Intent;
import org.json.JSONObject;

public class ParseAnalytics {
    public static void trackAppOpened(Intent intent) {
        Parse.background(() -> Parse.request("POST", "events/AppOpened", new JSONObject(), true), null);
    }
}
