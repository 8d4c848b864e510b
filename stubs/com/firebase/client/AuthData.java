// Stand-in for com.firebase.client.AuthData of the old Firebase realtime database Android client:
// the result of a password sign-in against the in-memory accounts.
package com.firebase.client;

import java.util.Map;

public class AuthData {
    private final String uid;
    private final String provider;
    private final Map<String, Object> providerData;

    AuthData(String uid, String provider, Map<String, Object> providerData) {
        this.uid = uid;
        this.provider = provider;
        this.providerData = providerData;
    }

    public String getUid() {
        return uid;
    }

    public String getProvider() {
        return provider;
    }

    public Map<String, Object> getProviderData() {
        return providerData;
    }
}
