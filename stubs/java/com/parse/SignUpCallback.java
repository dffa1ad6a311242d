// Stands in for the Parse Android SDK's SignUpCallback (always called on the main thread).
package com.parse;

public interface SignUpCallback {
    void done(ParseException e);
}
