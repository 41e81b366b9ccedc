// Stand-in for the Firebase Realtime Database (not served by any registry here): one in-memory
// tree per process, with only the members that the app calls.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** Children keep the order they were first set in. */
    final Map<String, Object> root = new LinkedHashMap<>();
    /** Each listener with the reference that it watches, in the order they were added. */
    final Map<ValueEventListener, DatabaseReference> listeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * Any path is accepted here, unlike Firebase, which throws on '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
