// Stand-in for the Firebase Realtime Database: the whole tree lives in memory, loaded from a
// local JSON file, since the server can't be had here.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class f {

    private static final String DEFAULT_FILE = "stubs/data/database.json";

    // Digit-only keys first, in numeric order; then all other keys in String order.
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String left, String right) {
            boolean leftNumber = isNumber(left);
            boolean rightNumber = isNumber(right);
            if (leftNumber && rightNumber) {
                String l = stripZeros(left);
                String r = stripZeros(right);
                if (l.length() != r.length()) {
                    return l.length() < r.length() ? -1 : 1;
                }
                int result = l.compareTo(r);
                // "7" and "007" are the same number but still two keys.
                return result != 0 ? result : left.compareTo(right);
            }
            if (leftNumber) {
                return -1;
            }
            if (rightNumber) {
                return 1;
            }
            return left.compareTo(right);
        }
    };

    private static f instance;

    // null when the data file could not be read: the database is then unavailable.
    private final TreeMap<String, Object> root;

    private f(TreeMap<String, Object> root) {
        this.root = root;
    }

    public static synchronized f a() {
        if (instance == null) {
            instance = new f(load(System.getProperty("kidsapp.database", DEFAULT_FILE)));
        }
        return instance;
    }

    public DatabaseReference a(String path) {
        return new DatabaseReference(this, splitPath(path));
    }

    // ---- plumbing for DatabaseReference and DataSnapshot ----

    boolean isAvailable() {
        return root != null;
    }

    /** A deep copy of the value at the path, or null when absent or unavailable. */
    synchronized Object read(List<String> path) {
        if (root == null) {
            return null;
        }
        Object node = root;
        for (String key : path) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = asNode(node).get(key);
        }
        return copy(node);
    }

    /** Stores value at the path; null (or something that holds no data) removes it. */
    synchronized void write(List<String> path, Object value) {
        if (root == null) {
            return;
        }
        Object converted = convert(value);
        if (path.isEmpty()) {
            // The root stays a node: only a node (or null) can replace it.
            if (converted == null) {
                root.clear();
            } else if (converted instanceof TreeMap) {
                root.clear();
                root.putAll(asNode(converted));
            }
            return;
        }
        if (converted == null) {
            remove(root, path, 0);
            return;
        }
        TreeMap<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            String key = path.get(i);
            Object next = node.get(key);
            if (!(next instanceof TreeMap)) {
                next = newNode();
                node.put(key, next);
            }
            node = asNode(next);
        }
        node.put(path.get(path.size() - 1), converted);
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<String, Object>(KEY_ORDER);
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> asNode(Object value) {
        return (TreeMap<String, Object>) value;
    }

    static Object copy(Object value) {
        if (value instanceof TreeMap) {
            TreeMap<String, Object> copy = newNode();
            for (Map.Entry<String, Object> entry : asNode(value).entrySet()) {
                copy.put(entry.getKey(), copy(entry.getValue()));
            }
            return copy;
        }
        return value;
    }

    static List<String> splitPath(String path) {
        List<String> keys = new ArrayList<String>();
        if (path == null) {
            return keys;
        }
        for (String key : path.split("/")) {
            if (key.length() > 0) {
                keys.add(key);
            }
        }
        return keys;
    }

    // ---- private helpers ----

    private static boolean isNumber(String key) {
        if (key.isEmpty()) {
            return false;
        }
        for (int i = 0; i < key.length(); i++) {
            char ch = key.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    private static String stripZeros(String digits) {
        int i = 0;
        while (i < digits.length() - 1 && digits.charAt(i) == '0') {
            i++;
        }
        return digits.substring(i);
    }

    /** Removes path[index..] below node; drops nodes left empty. Returns true when node is empty. */
    private static boolean remove(TreeMap<String, Object> node, List<String> path, int index) {
        String key = path.get(index);
        if (index == path.size() - 1) {
            node.remove(key);
        } else {
            Object next = node.get(key);
            if (!(next instanceof TreeMap)) {
                return node.isEmpty();
            }
            if (remove(asNode(next), path, index + 1)) {
                node.remove(key);
            }
        }
        return node.isEmpty();
    }

    /** Turns a written Java value into a stored one; null means "no data". */
    private static Object convert(Object value) {
        if (value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return Long.valueOf(((Number) value).longValue());
        }
        if (value instanceof Float) {
            return Double.valueOf(((Float) value).doubleValue());
        }
        if (value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof Map) {
            TreeMap<String, Object> node = newNode();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                Object child = convert(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        // Anything else cannot be stored.
        return null;
    }

    private static TreeMap<String, Object> load(String fileName) {
        try (Reader reader = new InputStreamReader(new FileInputStream(fileName),
                StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            TreeMap<String, Object> node = fromJson(element.getAsJsonObject());
            return node != null ? node : newNode();
        } catch (Exception e) {
            return null;
        } catch (StackOverflowError e) {
            return null;
        }
    }

    /** A node for a JSON object, or null when it holds no data. */
    private static TreeMap<String, Object> fromJson(JsonObject object) {
        TreeMap<String, Object> node = newNode();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            Object value = fromJson(entry.getValue());
            if (value != null) {
                node.put(entry.getKey(), value);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return fromJson(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            // Arrays are kept as nodes keyed "0", "1", ...
            JsonObject object = new JsonObject();
            for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                object.add(Integer.toString(i), element.getAsJsonArray().get(i));
            }
            return fromJson(object);
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return Boolean.valueOf(primitive.getAsBoolean());
        }
        if (primitive.isNumber()) {
            try {
                BigDecimal number = primitive.getAsBigDecimal();
                try {
                    return Long.valueOf(number.longValueExact());
                } catch (ArithmeticException notIntegral) {
                    return Double.valueOf(number.doubleValue());
                }
            } catch (NumberFormatException notDecimal) {
                // Lenient JSON may hold NaN or Infinity.
                return Double.valueOf(primitive.getAsDouble());
            }
        }
        return primitive.getAsString();
    }
}
