// Stand-in for the Firebase Realtime Database SDK's DataSnapshot: a deep copy of one node of the JSON tree.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : value.getAsJsonObject().entrySet()) children.add(new DataSnapshot(c.getKey(), c.getValue()));
            children.sort((a, b) -> FirebaseDatabase.compareKeys(a.key, b.key));
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        // getValue maps JSON to the type through Gson's field-based mapping, while the real SDK's
        // own mapper uses public fields and getters/setters.
        return value == null ? null : FirebaseDatabase.GSON.fromJson(FirebaseDatabase.toValue(value), type);
    }
}
