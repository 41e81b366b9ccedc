// Stand-in for the Firebase Realtime Database (not served by any registry here): one in-memory
// tree per process, with only the members that the app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** Children keep the order they were first set in. */
    final Map<String, Object> root = new LinkedHashMap<>();
    final List<DatabaseReference> watched = new ArrayList<>();
    final List<ValueEventListener> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
