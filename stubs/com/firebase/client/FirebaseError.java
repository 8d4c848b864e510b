// Stand-in for com.firebase.client.FirebaseError of the old Firebase realtime database Android
// client: the error the in-memory database and its password accounts answer with.
package com.firebase.client;

public class FirebaseError {
    // This stand-in's own codes.
    static final int INVALID_EMAIL = -1;
    static final int EMAIL_TAKEN = -2;
    static final int INVALID_PASSWORD = -3;
    static final int USER_DOES_NOT_EXIST = -4;

    private final int code;
    private final String message;

    public FirebaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FirebaseError: " + message;
    }
}
