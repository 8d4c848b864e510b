/*
 * Builds seven borderless, undimmed dialogs (sign-up, login, create repo, join repo, clear
 * history, sync info and genre) and wires their buttons to Firebase account calls or to repo calls
 * on TabActivity.fireBase. All state is static. The constructor stores the Firebase reference,
 * activity and context, then builds every dialog, so the show and get methods work only after one
 * DialogHandler has been constructed. Any later construction replaces every dialog and listener.
 * The sign-up and login handlers share the email and password fields, and report progress through
 * TabActivity's spinner and auth handlers.
 */
package sound.staxx.big.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.Map;

import sound.staxx.big.analytics.BoomTownAnalytics;
import sound.staxx.big.soundpriority.R;
import sound.staxx.big.soundpriority.TabActivity;
import sound.staxx.big.utils.SharedPreferencesUtils;

public class DialogHandler {

    /**
     * Firebase root used for createUser and authWithPassword. It is static, so the latest
     * constructor call sets it for every dialog.
     */
    private static Firebase mFirebaseRef;
    /**
     * The activity supplies SharedPreferences and color lookups. The context is what each Dialog
     * is built with.
     */
    private static Activity activity;
    private static Context context;

    /**
     * The fields must be assigned before the builder calls, because every builder creates its
     * Dialog from context. Each builder touches only its own dialog and views, so their order
     * among themselves does not matter.
     */
    public DialogHandler(Firebase firebase, Activity activity, Context context) {
        this.mFirebaseRef = firebase;
        this.activity = activity;
        this.context = context;
        createSignUpDialog();
        createLoginDialog();
        createRepoDialog();
        joinRepoDialog();
        createClearHistoryDialog();
        createSyncInfoDialog();
        createGenreDialog();
    }

    /**
     * Last typed credentials, written by both the sign-up and login handlers, so they hold
     * whichever form was submitted most recently.
     */
    private static String email;
    private static String password;

    /**
     * Last submitted repo names: create keeps the raw text, while join trims surrounding
     * whitespace first.
     */
    private static String repoName;
    private static String jRepoName;

    private static RelativeLayout signupBtn;
    public static EditText emailField;
    private static EditText passwordField;
    public static Dialog cSignUpdialog;

    private static RelativeLayout cRepoBtn;
    private static EditText repoNameField;
    public static Dialog cRepoDialog;

    private static RelativeLayout jRepoBtn;
    private static EditText jRepoNameField;
    public static Dialog jRepoDialog;

    private static RelativeLayout qCloseBtn;
    public static Dialog qSyncInfodialog;

    public static Dialog cHistoryDialog;

    private static EditText emailLoginField;
    private static EditText passwordLoginField;
    private static RelativeLayout loginBtn;
    public static Dialog cLogindialog;

    public static Dialog sGenreDialog;

    /**
     * Sets a transparent window background, then FLAG_DIM_BEHIND with dimAmount 0 so nothing
     * behind is darkened, and removes the title bar. It looks up the email, password and button
     * views before addSignUpBtn runs, since that method dereferences passwordField and signupBtn.
     */
    public static void createSignUpDialog() {
        cSignUpdialog = new Dialog(context);
        Window window = cSignUpdialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added.
        cSignUpdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cSignUpdialog.setContentView(R.layout.signup_dialog);
        emailField = cSignUpdialog.findViewById(R.id.edit_email);
        passwordField = cSignUpdialog.findViewById(R.id.edit_password);
        signupBtn = cSignUpdialog.findViewById(R.id.signup_btn);
        addSignUpBtn(cSignUpdialog);
    }

    /**
     * Binds two entry points that run the same sign-up flow: pressing Enter or Done on the
     * password field, and tapping the sign-up button. Each shows the spinner, reads both fields,
     * asks Firebase to create the account, and on success signs in with the same credentials.
     */
    private static void addSignUpBtn(final Dialog d) {
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this reads as (a non-null Enter key event) or the
                // Done IME action. For example, a Done press with a null event still starts
                // sign-up.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    TabActivity.spinner.setVisibility(View.VISIBLE);
                    email = emailField.getText().toString();
                    password = passwordField.getText().toString();
                    final String signUpEmail = email, signUpPassword = password;
                    Log.d("signup_btn", email);
                    // email and password are static and may change before the callback below
                    // runs, so it signs in with the copies taken here.
                    mFirebaseRef.createUser(email,
                            password,
                            new Firebase.ValueResultHandler<Map<String, Object>>() {
                                @Override
                                public void onSuccess(Map<String, Object> result) {
                                    // On success it dismisses the dialog and builds a User from
                                    // the returned uid, with the literal string "null" as repo
                                    // name. It then signs in through TabActivity.authHandler,
                                    // stores the uid under KEY_SIGNATURE and hides the spinner.
                                    Log.d("firebase_account", " " + result.get("uid"));
                                    BoomTownAnalytics.logEventSignupEmail(TabActivity.getFirebaseAnalytics(), null);
                                    d.dismiss();
                                    User user = new User(result.get("uid"), "null");
                                    mFirebaseRef.authWithPassword(signUpEmail, signUpPassword, TabActivity.authHandler);
                                    SharedPreferencesUtils.setEntryPreference(activity, SharedPreferencesUtils.KEY_SIGNATURE, user.getUid());
                                    TabActivity.spinner.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(FirebaseError firebaseError) {
                                    // The spinner is hidden before the Snackbar is shown, so a
                                    // failed sign-up does not leave it visible.
                                    TabActivity.spinner.setVisibility(View.GONE);
                                    // The Snackbar text is the error's string form, anchored to
                                    // whichever view in the dialog currently has focus.
                                    Snackbar.make(d.getCurrentFocus(), "" + firebaseError, Snackbar.LENGTH_LONG)
                                            .setActionTextColor(ContextCompat.getColor(activity, R.color.success))
                                            .show();
                                    Log.d("FirebaseError", "FirebaseError: " + firebaseError);
                                }
                            });
                }
                // Returning false leaves the key or IME action unconsumed, so the field's default
                // handling still runs.
                return false;
            }
        });

        signupBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                TabActivity.spinner.setVisibility(View.VISIBLE);
                email = emailField.getText().toString();
                password = passwordField.getText().toString();
                // Same flow as the editor action above; the local copies again keep the later
                // sign-in tied to the credentials submitted by this click.
                final String signUpEmail = email, signUpPassword = password;
                Log.d("signup_btn", email);
                mFirebaseRef.createUser(email,
                        password,
                        new Firebase.ValueResultHandler<Map<String, Object>>() {
                            @Override
                            public void onSuccess(Map<String, Object> result) {
                                Log.d("firebase_account", " " + result.get("uid"));
                                BoomTownAnalytics.logEventSignupEmail(TabActivity.getFirebaseAnalytics(), null);
                                d.dismiss();
                                User user = new User(result.get("uid"), "null");
                                mFirebaseRef.authWithPassword(signUpEmail, signUpPassword, TabActivity.authHandler);
                                SharedPreferencesUtils.setEntryPreference(activity, SharedPreferencesUtils.KEY_SIGNATURE, user.getUid());
                                TabActivity.spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(FirebaseError firebaseError) {
                                TabActivity.spinner.setVisibility(View.GONE);
                                Snackbar.make(d.getCurrentFocus(), "" + firebaseError, Snackbar.LENGTH_LONG)
                                        .setActionTextColor(ContextCompat.getColor(activity, R.color.success))
                                        .show();
                                Log.d("FirebaseError", "FirebaseError: " + firebaseError);
                            }
                        });
            }
        });
    }

    /**
     * The constructor must have run first, otherwise cSignUpdialog is still null.
     */
    public static void showSignUpDialog() {
        cSignUpdialog.show();
    }

    /**
     * Same window setup as the sign-up dialog, holding one name field and a create button.
     */
    public static void createRepoDialog() {
        cRepoDialog = new Dialog(context);
        Window window = cRepoDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
        cRepoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cRepoDialog.setContentView(R.layout.repo_dialog);
        repoNameField = cRepoDialog.findViewById(R.id.edit_repo_name);
        cRepoBtn = cRepoDialog.findViewById(R.id.create_repo_btn);
        addCreateRepoBtn(cRepoDialog);
    }

    private static void addCreateRepoBtn(final Dialog d) {
        cRepoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The name is passed untrimmed, and this handler does not dismiss the dialog.
                repoName = repoNameField.getText().toString();
                Log.d("repo_btn", " " + repoName);
                TabActivity.fireBase.createRepo(repoName);
            }
        });
    }

    public static void showRepoDialog() {
        cRepoDialog.show();
    }

    public static void joinRepoDialog() {
        jRepoDialog = new Dialog(context);
        Window window = jRepoDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
        jRepoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        jRepoDialog.setContentView(R.layout.join_repo_dialog);
        jRepoNameField = jRepoDialog.findViewById(R.id.join_repo_name);
        jRepoBtn = jRepoDialog.findViewById(R.id.join_repo_btn);
        addJoinRepoBtn(jRepoDialog);
    }

    private static void addJoinRepoBtn(final Dialog d) {
        jRepoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Unlike create, the name is trimmed, so " my-repo " is joined as "my-repo".
                jRepoName = jRepoNameField.getText().toString().trim();
                Log.d("repo_btn", " " + jRepoName);
                TabActivity.fireBase.joinRepo(jRepoName);
            }
        });
    }

    public static void showJoinRepoDialog() {
        jRepoDialog.show();
    }

    /**
     * The login dialog has its own email and password views, separate from the sign-up ones.
     */
    public static void createLoginDialog() {
        cLogindialog = new Dialog(context);
        Window window = cLogindialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
        cLogindialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cLogindialog.setContentView(R.layout.login_dialog);
        emailLoginField = cLogindialog.findViewById(R.id.input_email);
        passwordLoginField = cLogindialog.findViewById(R.id.input_password);
        loginBtn = cLogindialog.findViewById(R.id.login_btn);
        addLoginBtn(cLogindialog);
    }

    private static void addLoginBtn(final Dialog d) {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // This overwrites the shared static email and password, including any sign-up
                // values. The result goes to TabActivity.authHandlerLogin rather than the sign-up
                // authHandler.
                email = emailLoginField.getText().toString();
                password = passwordLoginField.getText().toString();
                System.out.println("login clicked");
                // No dismissal happens here; the dialog stays open until something closes it
                // through getLoginDialog or directly.
                mFirebaseRef.authWithPassword(email, password, TabActivity.authHandlerLogin);
            }
        });
    }

    /**
     * Returns the static login dialog; nothing in this class dismisses it after a login attempt.
     */
    public static Dialog getLoginDialog() {
        return cLogindialog;
    }

    public static void showLoginDialog() {
        cLogindialog.show();
    }

    /**
     * Only inflates the layout: no views are looked up and no listeners are bound here.
     */
    public static void createClearHistoryDialog() {
        cHistoryDialog = new Dialog(context);
        Window window = cHistoryDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
        cHistoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cHistoryDialog.setContentView(R.layout.clear_history_dialog);
    }

    public static void showClearHistoryDialog() {
        cHistoryDialog.show();
    }

    public static void createSyncInfoDialog() {
        qSyncInfodialog = new Dialog(context);
        Window window = qSyncInfodialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
        qSyncInfodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qSyncInfodialog.setContentView(R.layout.sync_info_dialog);
        qCloseBtn = qSyncInfodialog.findViewById(R.id.close_btn);
        addSyncInfoBtn(qSyncInfodialog);
    }

    /**
     * The close button dismisses the static qSyncInfodialog, which is the same dialog passed in as
     * d.
     */
    private static void addSyncInfoBtn(final Dialog d) {
        qCloseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                qSyncInfodialog.dismiss();
            }
        });
    }

    public static void showSyncInfoDialog() {
        qSyncInfodialog.show();
    }

    /**
     * Unlike the other dialogs, this window's gravity is Gravity.RIGHT, which pins the dialog to
     * the right edge of the screen. No listeners are bound.
     */
    public static void createGenreDialog() {
        sGenreDialog = new Dialog(context);
        Window window = sGenreDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.RIGHT;
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
        sGenreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sGenreDialog.setContentView(R.layout.genre_dialog);
    }

    /**
     * Unlike the other accessors, this is an instance method, so it needs a DialogHandler
     * reference even though it returns the shared static dialog.
     */
    public Dialog getGenreDialog() {
        return sGenreDialog;
    }

    public static void showGenreDialog() {
        sGenreDialog.show();
    }

}
