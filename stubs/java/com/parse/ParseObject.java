// Stands in for the Parse Android SDK's ParseObject: a class name, an objectId and fields,
// saved and deleted through Parse's REST API.
package com.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParseObject {
    final String className;
    private String objectId;
    private final Map<String, Object> data = new HashMap<>();
    private final Set<String> dirty = new LinkedHashSet<>();

    public ParseObject(String className) {
        this.className = className;
    }

    public static ParseObject createWithoutData(String className, String objectId) {
        ParseObject o = new ParseObject(className);
        o.objectId = objectId;
        return o;
    }

    /**
     * A null value is stored and later sent as JSON null, whereas the Parse SDK's put rejects a
     * null value with an IllegalArgumentException.
     */
    public synchronized void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
    }

    public synchronized Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = get(key);
        return v instanceof String ? (String) v : null;
    }

    public synchronized String getObjectId() {
        return objectId;
    }

    /** REST path of this object's class. */
    String path() {
        return "classes/" + className;
    }

    public void saveInBackground(final SaveCallback callback) {
        Parse.background(() -> {
            save();
            return null;
        }, callback == null ? null : (r, e) -> callback.done(e));
    }

    /** Sends the changed fields (POST when new, PUT otherwise); runs on the background thread. */
    void save() throws Exception {
        List<String> keys;
        List<Object> values = new ArrayList<>();
        String id;
        synchronized (this) {
            keys = new ArrayList<>(dirty);
            for (String k : keys) {
                values.add(data.get(k));
            }
            id = objectId;
        }
        JSONObject body = new JSONObject();
        for (int i = 0; i < keys.size(); i++) {
            body.put(keys.get(i), encode(values.get(i)));
        }
        JSONObject answer = id == null
                ? Parse.request("POST", path(), body, true)
                : Parse.request("PUT", path() + "/" + id, body, true);
        synchronized (this) {
            dirty.removeAll(keys);
            merge(answer);
        }
    }

    public void deleteInBackground(final DeleteCallback callback) {
        Parse.background(() -> {
            delete();
            return null;
        }, callback == null ? null : (r, e) -> callback.done(e));
    }

    /**
     * Sends one DELETE per object in list order and stops at the first failure, so deletions that
     * already succeeded stay done; the Parse SDK sends these deletions as a batch instead.
     */
    public static void deleteAllInBackground(final List<ParseObject> objects, final DeleteCallback callback) {
        final List<ParseObject> copy = objects == null ? new ArrayList<>() : new ArrayList<>(objects);
        Parse.background(() -> {
            for (ParseObject o : copy) {
                o.delete();
            }
            return null;
        }, callback == null ? null : (r, e) -> callback.done(e));
    }

    void delete() throws Exception {
        String id = getObjectId();
        if (id == null) {
            throw new ParseException(Parse.OTHER_CAUSE, "Cannot delete an object without objectId");
        }
        Parse.request("DELETE", path() + "/" + id, null, true);
    }

    /** Takes the server's fields into this object (objectId, createdAt, ... as sent). */
    synchronized void merge(JSONObject json) {
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equals("objectId")) {
                objectId = json.optString(k, null);
            } else {
                data.put(k, decode(json.opt(k)));
            }
        }
    }

    synchronized void remove(String key) {
        data.remove(key);
        dirty.remove(key);
    }

    static Object encode(Object v) throws Exception {
        if (v == null) {
            return JSONObject.NULL;
        } else if (v instanceof ParseFile) {
            return ((ParseFile) v).toJson();
        } else if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object e : (Collection<?>) v) {
                a.put(encode(e));
            }
            return a;
        }
        return v;
    }

    /** JSON arrays become ArrayLists and file fields ParseFiles; other values stay as sent. */
    static Object decode(Object v) {
        if (v == null || v == JSONObject.NULL) {
            return null;
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> list = new ArrayList<>(a.length());
            for (int i = 0; i < a.length(); i++) {
                list.add(decode(a.opt(i)));
            }
            return list;
        } else if (v instanceof JSONObject && "File".equals(((JSONObject) v).optString("__type"))) {
            JSONObject o = (JSONObject) v;
            return new ParseFile(o.optString("name", null), o.optString("url", null));
        }
        return v;
    }
}
