// Stand-in for Firebase Auth's FirebaseAuth (the server's account lookup included): signs in with
// a provider credential. A credential's token always maps to the same user: the uid is "fb-" and
// the first 25 hex digits of the token's SHA-256. An empty token is refused. As with the real
// service, the result arrives later on the main looper: the auth-state listeners hear of the new
// user first, the returned task completes in a later post. Listeners are told of each sign-in,
// not when they are added.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        final Handler main = new Handler(Looper.getMainLooper());
        final String token = credential.getToken();
        if (TextUtils.isEmpty(token)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    source.setException(new FirebaseException(
                            "The supplied auth credential is malformed: empty " + credential.getProvider() + " token"));
                }
            });
            return source.getTask();
        }
        final FirebaseUser user = new FirebaseUser(uidFor(token));
        main.post(new Runnable() {
            @Override
            public void run() {
                currentUser = user;
                // A copy: a listener may remove itself while being told.
                for (AuthStateListener listener : new ArrayList<>(listeners)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        source.setResult(new AuthResult(user));
                    }
                });
            }
        });
        return source.getTask();
    }

    private static String uidFor(String token) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(token.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder("fb-");
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(0, 3 + 25);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
