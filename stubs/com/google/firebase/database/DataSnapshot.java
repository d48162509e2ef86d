// Stand-in for a Firebase Realtime Database snapshot: a copied value of the in-memory tree of f.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DataSnapshot {

    // A node (TreeMap), a leaf (String, Long, Double, Boolean) or null when there is no data.
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean hasChild(String key) {
        return child(key).exists();
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            node = node instanceof TreeMap ? f.asNode(node).get(key) : null;
        }
        return new DataSnapshot(node);
    }

    /** The value as the Integer or String asked for; null when there is none. */
    public <T> T getValue(Class<T> type) {
        // Numbers read as String and numeric Strings read as Integer convert here; Firebase throws
        // instead.
        Object result = value;
        if (type == Integer.class && value instanceof Number) {
            result = ((Number) value).intValue();
        } else if (type == Integer.class && value instanceof String) {
            result = Integer.valueOf(((String) value).trim());
        } else if (type == String.class && value != null && !(value instanceof TreeMap)) {
            result = String.valueOf(value);
        }
        return type.cast(result);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof TreeMap) {
            for (Object child : f.asNode(value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof TreeMap ? f.asNode(value).size() : 0;
    }
}
