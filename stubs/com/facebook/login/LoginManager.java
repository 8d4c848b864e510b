// Stand-in for the Facebook Android SDK's LoginManager. A login starts the Facebook login screen
// for a result (intent action ACTION_LOGIN, request code REQUEST_CODE, the asked permissions under
// EXTRA_PERMISSIONS). Whoever answers that screen (the Facebook app, or a test) sends back
// RESULT_OK with the access token under EXTRA_ACCESS_TOKEN, RESULT_CANCELED, or an error message
// under EXTRA_ERROR. The activity passes the result to its CallbackManager, which reports it to the
// registered FacebookCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {

    /** Action of the intent that opens the Facebook login screen. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** Request code the login screen is started with; its result must come back under it. */
    public static final int REQUEST_CODE = 64206;
    /** String array list extra of the login intent: the read permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    /** String extra of the result data: the access token of the signed-in Facebook user. */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";
    /** String extra of the result data: why the login failed. */
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        deliver(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Unexpected login result code " + resultCode));
        } else if (TextUtils.isEmpty(token)) {
            callback.onError(new FacebookException("The login screen returned no access token"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        }
    }
}
