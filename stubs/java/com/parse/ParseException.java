// Stands in for the Parse Android SDK's ParseException: an error code plus message.
package com.parse;

public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
