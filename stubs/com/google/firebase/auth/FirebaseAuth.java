// Stand-in for the Firebase Auth SDK: email/password sign-in against accounts from a JSON file (firebase.auth.json).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FirebaseAuth {
    private static FirebaseAuth instance;
    private final JsonArray accounts;
    private volatile FirebaseUser currentUser;

    private FirebaseAuth(JsonArray accounts) {
        this.accounts = accounts;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth(loadAccounts(System.getProperty("firebase.auth.json")));
        return instance;
    }

    private static JsonArray loadAccounts(String file) {
        if (file == null || file.isEmpty()) return new JsonArray();
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            JsonObject json = new Gson().fromJson(in, JsonObject.class);
            return json != null && json.has("accounts") ? json.getAsJsonArray("accounts") : new JsonArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read firebase.auth.json file " + file, e);
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Unlike Firebase Auth, this stub checks nothing remotely and completes at once. It fails with
     * a plain Exception rather than a FirebaseAuthException, and it treats an empty email as an
     * unknown account instead of throwing IllegalArgumentException.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        for (JsonElement e : accounts) {
            JsonObject account = e.getAsJsonObject();
            if (!email.trim().equalsIgnoreCase(text(account, "email"))) continue;
            if (!password.equals(text(account, "password"))) return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
            FirebaseUser user = new FirebaseUser(text(account, "uid"));
            currentUser = user;
            return Tasks.forResult(new AuthResult(user));
        }
        return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public void signOut() {
        currentUser = null;
    }
}
