// Stands in for the Parse Android SDK's RequestPasswordResetCallback (always called on the main thread).
package com.parse;

public interface RequestPasswordResetCallback {
    void done(ParseException e);
}
