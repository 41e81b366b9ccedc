// Stand-in for Firebase's DatabaseReference: a path into FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path.replaceAll("^/+|/+$", "");
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path.isEmpty() ? key : path + "/" + key);
    }

    /** Sets the value at this path (null removes it) and tells the listeners at, above or below it. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (database) {
            Map<String, Object> node = database.root;
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(keys[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], value);
            }
            // A copy, as a listener may add another while it is told.
            for (Map.Entry<ValueEventListener, DatabaseReference> e : new ArrayList<>(database.listeners.entrySet())) {
                String other = e.getValue().path;
                if (other.isEmpty() || (path + "/").startsWith(other + "/") || (other + "/").startsWith(path + "/")) {
                    // Listeners run at once on the calling thread, unlike Firebase, which posts
                    // events to the main thread.
                    e.getKey().onDataChange(e.getValue().snapshot());
                }
            }
        }
    }

    /** Hands the listener the current data at once, then again on every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listeners.put(listener, this);
            // The first value arrives inside this call, unlike Firebase, which delivers it later.
            listener.onDataChange(snapshot());
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listeners.remove(listener);
        }
    }

    private DataSnapshot snapshot() {
        Object value = database.root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), value);
    }
}
