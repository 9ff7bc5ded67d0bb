// Stand-in for the Firebase Realtime Database SDK: an in-memory JSON tree (see README).
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;
    private JsonObject root = new JsonObject();

    private FirebaseDatabase() {}

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.database.json");
            // The tree is seeded from the JSON file named by the system property
            // firebase.database.json, where the real SDK starts from the server's data.
            if (file != null && !file.isEmpty()) instance.importJson(file);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, List.of());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, segments(List.of(), path));
    }

    private void importJson(String file) {
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            JsonElement tree = normalize(GSON.fromJson(in, JsonElement.class));
            if (tree != null && !tree.isJsonObject()) throw new IllegalStateException("The JSON in " + file + " is not an object");
            root = tree == null ? new JsonObject() : tree.getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read firebase.database.json file " + file, e);
        }
    }

    /** Appends the '/'-separated segments of path to base. */
    static List<String> segments(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        // The real SDK throws for keys containing '.', '#', '$', '[' or ']'; this split accepts
        // and stores them.
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            out.add(key);
        }
        return out;
    }

    synchronized JsonElement read(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            if (!node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(key);
            if (node == null) return null;
        }
        return node.deepCopy();
    }

    synchronized void write(List<String> path, Object value) {
        // Gson builds the tree from the value's fields, where the real SDK maps public fields and
        // getters.
        put(path, normalize(GSON.toJsonTree(value)));
    }

    synchronized void update(List<String> base, Map<String, Object> values) {
        List<List<String>> paths = new ArrayList<>();
        List<JsonElement> trees = new ArrayList<>();
        // The real SDK rejects an update whose paths overlap, one an ancestor of another; here
        // each path is written in the map's iteration order, so a later one overwrites an earlier
        // one.
        for (Map.Entry<String, Object> e : values.entrySet()) {
            paths.add(segments(base, e.getKey()));
            trees.add(normalize(GSON.toJsonTree(e.getValue())));
        }
        for (int i = 0; i < paths.size(); i++) put(paths.get(i), trees.get(i));
    }

    private void put(List<String> path, JsonElement value) {
        if (path.isEmpty()) {
            root = value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
            return;
        }
        List<JsonObject> chain = new ArrayList<>();
        JsonObject node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            chain.add(node);
            JsonElement next = node.get(key);
            if (next == null || !next.isJsonObject()) {
                if (value == null) return;
                next = new JsonObject();
                node.add(key, next);
            }
            node = next.getAsJsonObject();
        }
        String last = path.get(path.size() - 1);
        if (value != null) {
            node.add(last, value);
            return;
        }
        node.remove(last);
        for (int i = chain.size() - 1; i >= 0 && node.size() == 0; i--) {
            chain.get(i).remove(path.get(i));
            node = chain.get(i);
        }
    }

    /** Storage form: no nulls, no empty objects, arrays become objects keyed "0", "1", ... */
    static JsonElement normalize(JsonElement e) {
        if (e == null || e instanceof JsonNull) return null;
        if (e.isJsonPrimitive()) return e;
        JsonObject out = new JsonObject();
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) addIfPresent(out, String.valueOf(i), normalize(a.get(i)));
        } else {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) addIfPresent(out, c.getKey(), normalize(c.getValue()));
        }
        return out.size() == 0 ? null : out;
    }

    private static void addIfPresent(JsonObject o, String key, JsonElement value) {
        if (value != null) o.add(key, value);
    }

    /** Read form, as the real SDK gives it: objects whose keys are mostly 0..n become arrays. */
    static JsonElement toValue(JsonElement e) {
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        int max = -1;
        for (String key : o.keySet()) {
            Integer i = intKey(key);
            if (i == null || i < 0) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, i);
        }
        if (max < 2 * o.size()) {
            JsonElement[] items = new JsonElement[max + 1];
            Arrays.fill(items, JsonNull.INSTANCE);
            for (Map.Entry<String, JsonElement> c : o.entrySet()) items[Integer.parseInt(c.getKey())] = toValue(c.getValue());
            JsonArray a = new JsonArray();
            for (JsonElement item : items) a.add(item);
            return a;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> c : o.entrySet()) out.add(c.getKey(), toValue(c.getValue()));
        return out;
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(key);
        return v == (int) v ? (int) v : null;
    }

    /** Firebase key order: 32-bit integer keys first, numerically, then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }
}
