// Stand-in for a Firebase Realtime Database snapshot: an immutable view of a copied value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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
        for (String key : f.splitPath(path)) {
            if (!(node instanceof TreeMap)) {
                return new DataSnapshot(null);
            }
            node = f.asNode(node).get(key);
        }
        return new DataSnapshot(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null || type == null) {
            return null;
        }
        if (type == Integer.class || type == int.class) {
            return (T) toInteger();
        }
        if (type == String.class) {
            return (T) toText();
        }
        if (!type.isInstance(value)) {
            return null;
        }
        return type.cast(f.copy(value));
    }

    public Iterable<DataSnapshot> getChildren() {
        if (!(value instanceof TreeMap)) {
            return Collections.<DataSnapshot>emptyList();
        }
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        for (Map.Entry<String, Object> entry : f.asNode(value).entrySet()) {
            children.add(new DataSnapshot(entry.getValue()));
        }
        return Collections.unmodifiableList(children);
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof TreeMap ? f.asNode(value).size() : 0;
    }

    private Integer toInteger() {
        if (value instanceof Number) {
            return Integer.valueOf(((Number) value).intValue());
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException notANumber) {
                return null;
            }
        }
        return null;
    }

    private String toText() {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Long) {
            return Long.toString((Long) value);
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return null;
    }
}
