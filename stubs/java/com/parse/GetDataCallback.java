// Stands in for the Parse Android SDK's GetDataCallback (always called on the main thread).
package com.parse;

public interface GetDataCallback {
    void done(byte[] data, ParseException e);
}
