// Stand-in for com.firebase.client.Firebase of the old Firebase realtime database Android client:
// a reference to a path of an in-memory tree shared by every reference to the same host, plus that
// host's email/password accounts. Nothing leaves the process; results arrive on the main looper.
package com.firebase.client;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Firebase extends Query {

    public interface CompletionListener {
        void onComplete(FirebaseError error, Firebase ref);
    }

    public interface ValueResultHandler<T> {
        void onSuccess(T result);

        void onError(FirebaseError error);
    }

    public interface AuthResultHandler {
        void onAuthenticated(AuthData authData);

        void onAuthenticationError(FirebaseError error);
    }

    /** For example "https://name.firebaseio.com/a/b": host name.firebaseio.com, path a/b. */
    public Firebase(String url) {
        this(URI.create(url));
    }

    private Firebase(URI uri) {
        this(Store.forHost(uri.getHost()), Store.segments(uri.getPath() == null ? "" : uri.getPath()));
    }

    private Firebase(Store store, List<String> path) {
        super(store, path, null);
    }

    /** Nothing to set up in memory. */
    public static void setAndroidContext(Context context) {
    }

    /** The reference at a child path, e.g. "queue" or "queue/repo". */
    public Firebase child(String path) {
        List<String> childPath = new ArrayList<String>(this.path);
        childPath.addAll(Store.segments(path));
        return new Firebase(store, childPath);
    }

    /** A new child whose key sorts after every earlier push key. */
    public Firebase push() {
        return child(Store.nextPushKey());
    }

    public Query orderByChild(String key) {
        return new Query(store, path, key);
    }

    /** Stores a bean or map as JSON would hold it; null removes the node. */
    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        store.write(Collections.singletonMap(path, Store.toTree(value)));
        if (listener != null) {
            Store.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, Firebase.this);
                }
            });
        }
    }

    /** Replaces only the given children (keys may be paths), keeping the node's others. */
    public void updateChildren(Map<String, Object> children) {
        Map<List<String>, Object> writes = new LinkedHashMap<List<String>, Object>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            writes.put(child(entry.getKey()).path, Store.toTree(entry.getValue()));
        }
        store.write(writes);
    }

    public void removeValue() {
        setValue(null);
    }

    /** Answers {"uid": new uid}, or an error for a malformed or taken email or an empty password. */
    public void createUser(String email, String password, final ValueResultHandler<Map<String, Object>> handler) {
        final Map<String, Object> result = new HashMap<String, Object>();
        FirebaseError error = null;
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = new FirebaseError(FirebaseError.INVALID_EMAIL, "The specified email address is invalid.");
        } else if (password == null || password.isEmpty()) {
            error = new FirebaseError(FirebaseError.INVALID_PASSWORD, "The specified password is invalid.");
        } else {
            String uid = store.addAccount(email, password);
            if (uid == null) {
                error = new FirebaseError(FirebaseError.EMAIL_TAKEN, "The specified email address is already in use.");
            } else {
                result.put("uid", uid);
            }
        }
        final FirebaseError answer = error;
        Store.post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    handler.onError(answer);
                } else {
                    handler.onSuccess(result);
                }
            }
        });
    }

    /** Signs in an account made by createUser on this host. */
    public void authWithPassword(String email, String password, final AuthResultHandler handler) {
        Store.Account account = store.account(email);
        final FirebaseError error;
        final AuthData authData;
        if (account == null) {
            error = new FirebaseError(FirebaseError.USER_DOES_NOT_EXIST, "The specified user does not exist.");
            authData = null;
        } else if (!account.matches(password)) {
            error = new FirebaseError(FirebaseError.INVALID_PASSWORD, "The specified password is incorrect.");
            authData = null;
        } else {
            Map<String, Object> providerData = new HashMap<String, Object>();
            providerData.put("email", email);
            error = null;
            authData = new AuthData(account.uid, "password", providerData);
        }
        Store.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    handler.onAuthenticationError(error);
                } else {
                    handler.onAuthenticated(authData);
                }
            }
        });
    }
}
