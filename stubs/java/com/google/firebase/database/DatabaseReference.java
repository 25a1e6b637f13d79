// Stand-in for a Firebase Realtime Database location: a path into the process's in-memory tree of
// nested maps. Writes change the tree at once; listeners get a copy of the node on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    static final Map<String, Object> root = new TreeMap<>();
    private final List<String> keys;

    DatabaseReference(List<String> keys) {
        this.keys = keys;
    }

    public DatabaseReference child(String pathString) {
        List<String> childKeys = new ArrayList<>(keys);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childKeys.add(key);
            }
        }
        return new DatabaseReference(childKeys);
    }

    /**
     * Returns void rather than a Task, and non-map objects are stored as they are instead of being
     * turned into fields.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (root) {
            Map<String, Object> node = root;
            for (String key : keys.subList(0, keys.size() - 1)) {
                if (!(node.get(key) instanceof Map)) {
                    node.put(key, new TreeMap<String, Object>());
                }
                node = (Map<String, Object>) node.get(key);
            }
            String last = keys.get(keys.size() - 1);
            if (value == null) {
                node.remove(last);
            } else {
                node.put(last, DataSnapshot.copy(value));
            }
        }
    }

    public void updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            child(entry.getKey()).setValue(entry.getValue());
        }
    }

    DataSnapshot snapshot() {
        synchronized (root) {
            Object node = root;
            for (String key : keys) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            return new DataSnapshot(DataSnapshot.copy(node));
        }
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot()));
    }

    /**
     * Delivers the current value once and never again, unlike the real listener, which fires on
     * every later change.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        addListenerForSingleValueEvent(listener);
        return listener;
    }
}
