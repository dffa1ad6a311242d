// Stands in for the Parse Android SDK's SaveCallback (always called on the main thread).
package com.parse;

public interface SaveCallback {
    void done(ParseException e);
}
