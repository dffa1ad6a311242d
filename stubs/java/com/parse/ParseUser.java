// Stands in for the Parse Android SDK's ParseUser: sign-up, log-in, password reset and the
// current user (kept in memory) whose session token goes with later requests.
package com.parse;

import java.net.URLEncoder;
import org.json.JSONObject;

public class ParseUser extends ParseObject {
    private static volatile ParseUser currentUser;

    public ParseUser() {
        super("_User");
    }

    @Override
    String path() {
        return "users";
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getUsername() {
        return getString("username");
    }

    String getSessionToken() {
        return getString("sessionToken");
    }

    public static ParseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Sends the request without checking that a username and password are set, whereas the Parse
     * SDK rejects a blank one before making any request.
     */
    public void signUpInBackground(final SignUpCallback callback) {
        Parse.background(() -> {
            save();
            remove("password");
            currentUser = this;
            return null;
        }, callback == null ? null : (r, e) -> callback.done(e));
    }

    public static void logInInBackground(final String username, final String password,
            final LogInCallback callback) {
        Parse.background(() -> {
            JSONObject answer = Parse.request("GET", "login?username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8"), null, false);
            ParseUser user = new ParseUser();
            user.merge(answer);
            currentUser = user;
            return user;
        }, callback == null ? null : (u, e) -> callback.done(u, e));
    }

    public static void requestPasswordResetInBackground(final String email,
            final RequestPasswordResetCallback callback) {
        Parse.background(() -> Parse.request("POST", "requestPasswordReset",
                new JSONObject().put("email", email), false),
                callback == null ? null : (r, e) -> callback.done(e));
    }
}
