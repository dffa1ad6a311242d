// Stands in for the Parse Android SDK's DeleteCallback (always called on the main thread).
package com.parse;

public interface DeleteCallback {
    void done(ParseException e);
}
