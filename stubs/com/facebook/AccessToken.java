// Stand-in for the Facebook Android SDK's AccessToken: the token string the login screen returned.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** The token itself is kept out of logs. */
    @Override
    public String toString() {
        return "{AccessToken token:<removed>}";
    }
}
