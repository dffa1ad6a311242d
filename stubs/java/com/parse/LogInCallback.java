// Stands in for the Parse Android SDK's LogInCallback (always called on the main thread).
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
