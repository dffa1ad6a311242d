// Stands in for the Parse Android SDK's ParseQuery: equality and "or" constraints sent as a
// REST "where" clause.
package com.parse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParseQuery<T extends ParseObject> {
    private final String className;
    private final JSONObject where;

    private ParseQuery(String className, JSONObject where) {
        this.className = className;
        this.where = where;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<T>(className, new JSONObject());
    }

    /**
     * Equality, or "contains" on array fields: sent as {"key":{"$in":[value]}}, which means
     * both on the server (a bare value fails against array columns on PostgreSQL).
     */
    public ParseQuery<T> whereEqualTo(String key, Object value) {
        try {
            where.put(key, value == null ? JSONObject.NULL
                    : new JSONObject().put("$in", new JSONArray().put(ParseObject.encode(value))));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot encode value for " + key, e);
        }
        return this;
    }

    public static <T extends ParseObject> ParseQuery<T> or(List<ParseQuery<T>> queries) {
        JSONArray clauses = new JSONArray();
        String className = null;
        // An empty list leaves className null, and queries on different classes keep the last
        // class; the Parse SDK's or throws an IllegalArgumentException in both cases.
        for (ParseQuery<T> q : queries) {
            className = q.className;
            clauses.put(q.where);
        }
        try {
            return new ParseQuery<T>(className, new JSONObject().put("$or", clauses));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        final String query = where.toString();
        Parse.background(() -> {
            JSONObject answer = Parse.request("GET", "classes/" + className + "?where="
                    + URLEncoder.encode(query, "UTF-8"), null, true);
            JSONArray results = answer.optJSONArray("results");
            List<T> list = new ArrayList<>();
            for (int i = 0; results != null && i < results.length(); i++) {
                ParseObject o = new ParseObject(className);
                o.merge(results.getJSONObject(i));
                list.add((T) o);
            }
            return list;
        }, callback == null ? null : (r, e) -> callback.done(r, e));
    }

    @SuppressWarnings("unchecked")
    public void getInBackground(final String objectId, final GetCallback<T> callback) {
        Parse.background(() -> {
            JSONObject answer = Parse.request("GET", "classes/" + className + "/"
                    + URLEncoder.encode(objectId, "UTF-8"), null, true);
            ParseObject o = new ParseObject(className);
            o.merge(answer);
            return (T) o;
        }, callback == null ? null : (r, e) -> callback.done(r, e));
    }
}
