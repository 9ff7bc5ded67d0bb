// Stand-in for the Firebase Instance ID SDK's InstanceIdResult: holds this process's token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
