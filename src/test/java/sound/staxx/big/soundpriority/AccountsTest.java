/*
 * Drives TabActivity's sign-in flows through AppTestBase: the email sign-up and log-in dialogs, a
 * keyboard submit, Facebook login results, sign-out and restart, and the removal of the auth
 * listener. Being signed in is read back as the stored signature, which must stay null after each
 * refused attempt. Each successful path ends in assertTabsWithJoinedRepo. It checks that the
 * stored repo is "REPO_KEY_" plus the uid, seeds one track into that repo's queue and the user's
 * history, and expects the main tabs to list it. Emails and tokens come from newUid, so no two
 * tests share an account.
 */
package sound.staxx.big.soundpriority;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTestBase {

    /**
     * Milliseconds of real time let pass, so any timer started at launch has run before the screen
     * is checked again.
     */
    private static final long SPLASH = 3600;

    @Test
    public void emailSignUpRejectsEmptyEmailThenCreatesAccountAndJoinsOwnRepo() {
        toOnboarding();
        Dialog dialog = openSignUp();
        // An empty email with a valid password must be refused. The dialog stays open, the error
        // shows as a snackbar inside the dialog's own window, and no signature is stored.
        fill(dialog, R.id.edit_email, "", R.id.edit_password, "secret1");
        click(dialog.findViewById(R.id.signup_btn));
        assertTrue(dialog.isShowing());
        assertTrue(snackbars(dialog.getWindow().getDecorView())
                .contains("FirebaseError: The specified email address is invalid."));
        assertNull(signature());

        // The same open dialog is reused, and a fresh address means the account cannot already
        // exist in the database.
        fill(dialog, R.id.edit_email, newUid() + "@example.com", R.id.edit_password, "secret1");
        click(dialog.findViewById(R.id.signup_btn));
        assertFalse(dialog.isShowing());
        assertSignedUp(signature());
    }

    @Test
    public void signUpFromKeyboardDoneGivesEachEmailItsOwnUserAndRepo() {
        toOnboarding();
        // Signs up, signs out and signs up again with a second address. The two stored signatures
        // must differ, so the second account does not reuse the first user.
        String first = signUpFromKeyboard(newUid() + "@example.com");
        selectDrawerItem(R.id.sign_out);
        waitUntil("onboarding after sign-out", () -> visible(R.id.onboarding_layout));
        String second = signUpFromKeyboard(newUid() + "@example.com");
        assertNotEquals(first, second);
    }

    @Test
    public void emailLogInShakesOnWrongPasswordThenSignsInAndJoinsRepo() {
        String email = newUid() + "@example.com";
        String uid = createAccount(email, "right-pw");
        toOnboarding();
        click(view(R.id.login_button_email));
        // The login dialog is read from DialogHandler's static field, because it has its own
        // window rather than a place in the activity's view tree.
        Dialog dialog = DialogHandler.cLogindialog;
        assertTrue(dialog.isShowing());

        fill(dialog, R.id.input_email, email, R.id.input_password, "wrong-pw");
        dialog.findViewById(R.id.login_btn).performClick();
        // Only the sign-in answer: a full idle also runs the frames that finish the 500 ms shake.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The shake is still attached to the dialog's layout at this point. After the full idle
        // that follows, the error snackbar is looked for in the activity's window, not the
        // dialog's.
        assertNotNull(dialog.findViewById(R.id.login_dialog).getAnimation());
        idle();
        assertTrue(snackbars(activity.getWindow().getDecorView())
                .contains("FirebaseError: The specified password is incorrect."));
        assertTrue(dialog.isShowing());
        assertNull(signature());

        fill(dialog, R.id.input_email, email, R.id.input_password, "right-pw");
        click(dialog.findViewById(R.id.login_btn));
        assertFalse(dialog.isShowing());
        // Logging in must store the uid that createAccount got back for this address.
        assertEquals(uid, signature());
        assertTabsWithJoinedRepo(uid);
    }

    @Test
    public void facebookLoginSignsInWithFirebaseCredentialAndJoinsOwnRepo() {
        toOnboarding();
        // The access token is a fresh id, so the Firebase user made from the credential is new.
        // Its uid is then read straight from FirebaseAuth.
        answerFacebookLogin(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, newUid()));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, signature());
        assertEquals("REPO_KEY_" + uid, read("users/" + uid + "/repoName").getValue());
        assertTabsWithJoinedRepo(uid);
    }

    @Test
    public void canceledFacebookLoginShowsMessageAndStaysOnOnboarding() {
        toOnboarding();
        // A canceled result must leave the user signed out with a "facebook:onCancel" snackbar.
        // Once the splash time has passed, onboarding must still be shown instead of the drawer.
        answerFacebookLogin(Activity.RESULT_CANCELED, new Intent());
        assertTrue(snackbars(activity.getWindow().getDecorView()).contains("facebook:onCancel"));
        assertNull(signature());
        pass(SPLASH);
        assertTrue(visible(R.id.onboarding_layout));
        assertFalse(visible(R.id.drawer_layout));
    }

    @Test
    public void signOutFromDrawerReturnsToOnboardingAlsoAfterRestart() {
        launchSignedIn(newUid());
        waitUntil("main tabs", () -> visible(R.id.drawer_layout));

        selectDrawerItem(R.id.sign_out);
        waitUntil("onboarding after sign-out", () -> visible(R.id.onboarding_layout));
        assertEquals(View.GONE, view(R.id.drawer_layout).getVisibility());
        assertNull(signature());

        // Destroys this activity and launches a new one. With the signature cleared by sign-out,
        // the new launch must also land on onboarding.
        controller.pause().stop().destroy();
        toOnboarding();
        assertFalse(visible(R.id.drawer_layout));
    }

    @Test
    public void aScreenStoppedTwiceLeavesNoSignInListenerBehind() throws Exception {
        launchSignedIn(newUid());
        // Stops the activity twice, with a restart in between, then destroys it.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        // Nulled so closeActivity does not pause and stop an activity that is already destroyed.
        controller = null;
        // Reads the activity's auth listener and FirebaseAuth's private listener list by
        // reflection, and the listener must no longer be in that list.
        Object listener = field(activity, TabActivity.class, "mAuthListener");
        assertFalse(((List<?>) field(FirebaseAuth.getInstance(), FirebaseAuth.class, "listeners")).contains(listener));
    }

    /**
     * getDeclaredField does not search superclasses, so type must be the class that declares the
     * field, which may differ from the owner's own class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Launches as from the launcher and waits, up to the base class's ten seconds, for the
     * onboarding layout that follows the splash.
     */
    private void toOnboarding() {
        launch();
        waitUntil("onboarding after the splash", () -> visible(R.id.onboarding_layout));
    }

    private Dialog openSignUp() {
        click(view(R.id.signup_button_email));
        assertTrue(DialogHandler.cSignUpdialog.isShowing());
        return DialogHandler.cSignUpdialog;
    }

    /**
     * Submits the sign-up through the password field's Done action instead of the button. It then
     * checks the same outcome as a button sign-up and returns the new uid.
     */
    private String signUpFromKeyboard(String email) {
        Dialog dialog = openSignUp();
        fill(dialog, R.id.edit_email, email, R.id.edit_password, "secret1");
        ((EditText) dialog.findViewById(R.id.edit_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertFalse(dialog.isShowing());
        String uid = signature();
        assertSignedUp(uid);
        return uid;
    }

    private void assertSignedUp(String uid) {
        assertNotNull(uid);
        // The sign-up must record "password" as the provider and the user's own repo key under
        // users/<uid>.
        assertEquals("password", read("users/" + uid + "/provider").getValue());
        assertEquals("REPO_KEY_" + uid, read("users/" + uid + "/repoName").getValue());
        assertTabsWithJoinedRepo(uid);
    }

    /** The stored repo is the user's own, its queue and the user's history show, then the tabs. */
    private void assertTabsWithJoinedRepo(String uid) {
        String repo = "REPO_KEY_" + uid;
        assertEquals(repo, SharedPreferencesUtils.getRepoName(activity));
        String title = newUid();
        // The title is a fresh id, so a row with it can only come from this seeding. The nested
        // user map matches the "username" field that User reads.
        Map<String, Object> track = Map.of("title", title, "vote", 1, "user", Map.of("username", "dj"));
        database("queue/" + repo + "/1").setValue(track);
        database("history/" + uid).push().setValue(track);
        waitUntil("main tabs", () -> visible(R.id.drawer_layout));
        assertFalse(visible(R.id.onboarding_layout));
        // Pages 1 and 2 must each list exactly the seeded title as their only row.
        assertEquals(Collections.singletonList(title), rows(list(1), R.id.queue_track_title));
        assertEquals(Collections.singletonList(title), rows(list(2), R.id.queue_track_title));
    }

    private void answerFacebookLogin(int resultCode, Intent data) {
        click(view(R.id.login_onboarding_layout));
        // The Facebook login must have been started for a result, with the login action and
        // request code. The test answers it with the given result and idles so the app's callback
        // runs.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        assertEquals(LoginManager.REQUEST_CODE, login.requestCode);
        shadowOf(activity).receiveResult(login.intent, resultCode, data);
        idle();
    }

    private static void fill(Dialog dialog, int emailId, String email, int passwordId, String password) {
        ((EditText) dialog.findViewById(emailId)).setText(email);
        ((EditText) dialog.findViewById(passwordId)).setText(password);
    }

    /**
     * Creates an email account straight in the database, outside the app. The uid reaches the
     * callback through a one-element array, and any error fails the test at once. Idling the
     * looper makes sure the callback has run before the uid is checked.
     */
    private static String createAccount(String email, String password) {
        String[] uid = new String[1];
        database("").createUser(email, password, new Firebase.ValueResultHandler<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                uid[0] = (String) result.get("uid");
            }

            @Override
            public void onError(FirebaseError error) {
                throw new AssertionError(error.toString());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(uid[0]);
        return uid[0];
    }

    private String signature() {
        return SharedPreferencesUtils.getSignature(activity);
    }

    /**
     * Collects, depth first, the text of every view under root that has the Snackbar text id. An
     * empty list means no snackbar is shown in that window.
     */
    private static List<String> snackbars(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getId() == android.support.design.R.id.snackbar_text) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(snackbars(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
