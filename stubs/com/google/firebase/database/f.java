// Replacement for the Firebase Realtime Database, whose server can't be had here: the whole tree
// lives in memory, read at first use from a JSON data file (System property kidsapp.database,
// default stubs/data/database.json). Without a readable file the database is unavailable.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class f {

    // Whole-number keys first, in numeric order; then all other keys in String order.
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String left, String right) {
            boolean leftNumber = left.matches("\\d+");
            boolean rightNumber = right.matches("\\d+");
            if (leftNumber && rightNumber && left.length() != right.length()) {
                return left.length() - right.length();
            }
            if (leftNumber != rightNumber) {
                return leftNumber ? -1 : 1;
            }
            return left.compareTo(right);
        }
    };

    private static f instance;

    // null when the data file could not be read.
    private final TreeMap<String, Object> root;

    private f(TreeMap<String, Object> root) {
        this.root = root;
    }

    public static synchronized f a() {
        if (instance == null) {
            instance = new f(load(System.getProperty("kidsapp.database", "stubs/data/database.json")));
        }
        return instance;
    }

    public DatabaseReference a(String path) {
        List<String> keys = new ArrayList<String>();
        for (String key : path.split("/")) {
            if (key.length() > 0) {
                keys.add(key);
            }
        }
        return new DatabaseReference(this, keys);
    }

    boolean isAvailable() {
        return root != null;
    }

    /** A copy of the value at the path, or null when there is none. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof TreeMap ? asNode(node).get(key) : null;
        }
        return copy(node);
    }

    /** Stores value at the path, making the nodes on the way; null removes it. */
    synchronized void write(List<String> path, Object value) {
        if (root == null || path.isEmpty()) {
            return;
        }
        TreeMap<String, Object> node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            if (!(node.get(key) instanceof TreeMap)) {
                node.put(key, new TreeMap<String, Object>(KEY_ORDER));
            }
            node = asNode(node.get(key));
        }
        String key = path.get(path.size() - 1);
        if (value == null) {
            // Emptied parent nodes stay and still exist; Firebase drops a node once its last child
            // goes.
            node.remove(key);
        } else {
            // A Map or List is kept whole as one leaf; Firebase makes it child nodes.
            node.put(key, value instanceof Integer ? Long.valueOf((Integer) value) : value);
        }
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> asNode(Object value) {
        return (TreeMap<String, Object>) value;
    }

    private static Object copy(Object value) {
        if (!(value instanceof TreeMap)) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<String, Object>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : asNode(value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    private static TreeMap<String, Object> load(String fileName) {
        try (Reader reader = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            return element.isJsonObject() ? asNode(fromJson(element)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Objects become nodes; strings, whole numbers (Long), other numbers and booleans leaves. */
    private static Object fromJson(JsonElement element) {
        if (element.isJsonObject()) {
            TreeMap<String, Object> node = new TreeMap<String, Object>(KEY_ORDER);
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (!entry.getValue().isJsonNull()) {
                    node.put(entry.getKey(), fromJson(entry.getValue()));
                }
            }
            return node;
        }
        // A JSON array throws here, leaving no database; Firebase stores arrays as index-keyed
        // nodes.
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            return number == Math.rint(number) ? (Object) primitive.getAsLong() : (Object) number;
        }
        return primitive.getAsString();
    }
}
