/*
 * Connects the app to one Firebase Realtime Database whose host is built from the given name, and
 * keeps that reference in a static field that getInstance returns. Tracks are written to
 * queue/<repo>/<start_date> or under a push key in history/<repo>, and user fields such as
 * repoName and syncStatus are merged into users/<signature>. joinRepo and joinHistory each keep
 * one live listener that rebuilds the whole list on every change, reverses it and hands it to the
 * queue or history panel. Auth results and read errors reach the UI through the DataBaseListener,
 * which is the TabActivity passed in as context. The panel setters must run before any callback
 * that uses the panels fires.
 */
package sound.staxx.big.firebase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.accounts.User;
import sound.staxx.big.analytics.BoomTownAnalytics;
import sound.staxx.big.panels.HistoryPanel;
import sound.staxx.big.panels.QueuePanel;
import sound.staxx.big.soundcloud.Track;
import sound.staxx.big.soundpriority.R;
import sound.staxx.big.soundpriority.TabActivity;
import sound.staxx.big.utils.MaterialEffects;
import sound.staxx.big.utils.SharedPreferencesUtils;

public class Firebase_Handler {
    /**
     * Static, so each new handler replaces the reference that getInstance and earlier handlers
     * use.
     */
    private static Firebase myFirebaseRef;
    private DataBaseListener dbListener;
    private DataBaseListener queueListener;
    private Track existsTrack;
    private Activity activity;
    private HistoryPanel historyPanel;
    /**
     * Overwritten with every track the queue and history listeners read; after a pass it holds the
     * last child read.
     */
    private Track savedTrack;
    /**
     * Set by the write callbacks: true after the most recent completed write succeeded, false
     * after it failed, and null before any write finishes.
     */
    private Boolean dbStatus;
    private Boolean childStatus;
    private QueuePanel queuePanel;
    // The listeners of the latest joinRepo and joinHistory, removed when another join replaces them.
    private Query queueQuery, historyQuery;
    private ValueEventListener queueEventListener, historyEventListener;

    /**
     * context must be a TabActivity, or the cast below throws ClassCastException.
     */
    public Firebase_Handler(String database, String branch, Activity activity, Context context) {
        // The database name becomes the subdomain of the database host.
        myFirebaseRef = new Firebase("https://" + database + ".firebaseio.com/");
        myFirebaseRef.child("queue");
        savedTrack = new Track();
        dbListener = (TabActivity) context;
        this.activity = activity;
    }

    /**
     * Returns null until a handler has been constructed.
     */
    public static Firebase getInstance() {
        return myFirebaseRef;
    }

    public void setQueuePanel(QueuePanel queuePanel) {
        this.queuePanel = queuePanel;
    }

    public void setHistoryPanel(HistoryPanel historyPanel) {
        this.historyPanel = historyPanel;
    }

    /***
     * queue listener observer pattern interface. it is Override by {@code
     * TabActivity.java} to update information off the Firebase database
     *******/
    public interface DataBaseListener {
        void updateRepoName();

        void updateLoginRepoName();

        void displayError(String error);

        void updateLayoutVisibility();
    }

    /***
     * This method is used to write our track information to the Firebase
     * database
     *****************************************************************************/
    public Boolean writeTrack(String repo, String start_date, final Track track) {
        // setValue replaces whatever is stored at that start_date, so two tracks written to the
        // same repo with the same start_date leave only the later one. The method returns before
        // the write completes, and the outcome lands in dbStatus in the callback.
        myFirebaseRef.child("queue").child(repo).child(start_date).setValue(track,
                new Firebase.CompletionListener() {
                    @Override
                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                        if (firebaseError != null) {
                            System.out.println("Data could not be saved. " + firebaseError.getMessage());
                            dbStatus = false;
                        } else {
                            // The music_shared event is logged only after the server confirms the
                            // write.
                            BoomTownAnalytics.logEventMusicShared(TabActivity.getFirebaseAnalytics(), BoomTownAnalytics.buildMusicSharedParams(track));
                            System.out.println("Data saved successfully.");
                            dbStatus = true;
                        }
                    }
                });
        return false;
    }
    /***
     * This method is used to write our track information to Firebase history
     * database
     *****************************************************************************/
    public Boolean saveTrackToHistory(String repo, final Track track)
    {
        // push creates a new key ordered by creation time, so history entries never overwrite each
        // other and read back oldest first.
        myFirebaseRef.child("history").child(repo).push().setValue(track,
            new Firebase.CompletionListener() {
                    @Override
                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                    if (firebaseError != null) {
                        System.out.println("Data could not be saved. " + firebaseError.getMessage());
                        dbStatus = false;
                    } else {
                        BoomTownAnalytics.logEventMusicHistory(TabActivity.getFirebaseAnalytics(),BoomTownAnalytics.buildMusicHistoryParams(track)); // Analytics
                        System.out.println("Data saved successfully.");
                        dbStatus = true;
                    }
                }
        });
        return false;
    }

    /*****************************************************************************
     * Writes the repo name under the user's signature and stores it locally.
     *****/
    public Boolean writeRepo(String signature, String repoName) {
        // updateChildren merges repoName into the user node and leaves its other fields in place;
        // the local preference is set without waiting for the server.
        Map<String, Object> repo = new HashMap<String, Object>();
        repo.put("repoName", repoName);
        myFirebaseRef.child("users").child(signature).updateChildren(repo);
        SharedPreferencesUtils.setEntryPreference(activity, SharedPreferencesUtils.KEY_REPO_NAME, repoName);
        return false;
    }

    /**
     * Same merge as writeRepo, for syncStatus only.
     */
    public Boolean writePlayingStatus(String signature, int syncStatus) {
        Map<String, Object> status = new HashMap<String, Object>();
        status.put("syncStatus", syncStatus);
        myFirebaseRef.child("users").child(signature).updateChildren(status);
        return false;
    }

    // **********
    // METHOD FOR DATABASE OPERATIONS
    //// **********

    public Firebase.AuthResultHandler addAuthListener() {
        return new Firebase.AuthResultHandler() {

            @Override
            public void onAuthenticated(AuthData authData) {

                TabActivity.spinner.setVisibility(View.GONE);
                // The provider is always stored; displayName is stored only when the provider
                // supplies one.
                Map<String, String> map = new HashMap<String, String>();
                map.put("provider", authData.getProvider());
                if (authData.getProviderData().containsKey("displayName")) {
                    map.put("displayName", authData.getProviderData().get("displayName").toString());
                }
                // setValue replaces the whole users/<uid> node with this map.
                myFirebaseRef.child("users").child(authData.getUid()).setValue(map);
                // The UI callbacks run right after the write is issued, without waiting for it to
                // finish.
                dbListener.updateRepoName();
                dbListener.updateLayoutVisibility();
            }

            @Override
            public void onAuthenticationError(FirebaseError firebaseError) {
                // there was an error
                MaterialEffects.startMotionAnimation(DialogHandler.cSignUpdialog.findViewById(R.id.signup_dialog),
                        activity, activity, MotionEvent.ACTION_DOWN, R.anim.shake_error);
                // The shake needs DialogHandler.cSignUpdialog to exist; the spinner is hidden
                // after the animation starts.
                TabActivity.spinner.setVisibility(View.GONE);
            }
        };
    }

    public Firebase.AuthResultHandler addLoginAuthListener() {
        return new Firebase.AuthResultHandler() {

            @Override
            public void onAuthenticated(AuthData authData) {

                TabActivity.spinner.setVisibility(View.GONE);
                System.out.println("login User ID: " + authData.getUid() + ", Provider: " + authData.getProvider());
                // The uid is stored as the signature that createRepo and syncPlaying later read
                // from preferences.
                User user = new User(authData.getUid(), "null");
                SharedPreferencesUtils.setEntryPreference(activity, SharedPreferencesUtils.KEY_SIGNATURE, user.getUid());
                // Dismissing requires that the login dialog was created before sign-in started.
                DialogHandler.cLogindialog.dismiss();
                dbListener.updateLoginRepoName();
                dbListener.updateLayoutVisibility();

            }

            @Override
            public void onAuthenticationError(FirebaseError firebaseError) {
                Log.d("FirebaseError", "FirebaseError: " + firebaseError);
                MaterialEffects.startMotionAnimation(DialogHandler.cLogindialog.findViewById(R.id.login_dialog),
                        activity, activity, MotionEvent.ACTION_DOWN, R.anim.shake_error);
                // Unlike the signup handler, this handler also passes the error text to the
                // activity.
                dbListener.displayError(firebaseError.toString());
                TabActivity.spinner.setVisibility(View.GONE);

            }
        };
    }

    /*****************************************************************************
     * This method is used to create a new branch off a user in Firebase
     *****/
    public void createRepo(final String repoName)
    {
        // A single read of all users, used only to log whether the signature exists; the repo is
        // written either way.
        myFirebaseRef.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot usersSnapshot) {

                // Get user's signature
                String signature = SharedPreferencesUtils.getSignature(activity);

                Log.d("firebase_child_exists", "" + usersSnapshot.hasChild(signature));
                if (!usersSnapshot.hasChild(signature)) {
                    Log.d("user_check", "No user signature in the database");
                }
                // The repo name gets the signature appended: party and abc123 give partyabc123.
                writeRepo(signature, repoName + signature); // Create repo
                // Both panels must be set before this read returns.
                queuePanel.initializeQueueList();
                historyPanel.initializeHistoryList();
            }

            // If the read is cancelled, nothing is written and the panels are not initialized.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    public void joinRepo(final String jRepoName) {

        // initialize the firebase query
        Query queryRef = myFirebaseRef.child("queue").child(jRepoName).orderByChild("vote");
        // orderByChild("vote") delivers children in ascending vote order, for example 1, 4, 9, and
        // the reverse turns that into 9, 4, 1. Children without a vote sort first, so after the
        // reverse they come last. The listener stays attached until the next join replaces it, so
        // every change in this repo re-runs this.
        if (queueQuery != null) queueQuery.removeEventListener(queueEventListener);
        queueQuery = queryRef;
        // Analytics
        BoomTownAnalytics.logEventJoinedRepo(TabActivity.getFirebaseAnalytics(), null);
        // addValueEventListener returns the listener it was given, which is kept so the next join
        // can remove it.
        queueEventListener = queryRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot queueSnapshot) {
                Log.d("firebase_child_exists", "" + queueSnapshot.hasChild(jRepoName));
                Log.d("firebase_data_retrieved", "" + queueSnapshot);

                // An empty repo gives an empty list, which is still passed to the panel and clears
                // the shown queue.
                List<Track> repoList = new ArrayList<Track>();

                if (queueSnapshot != null) {
                    for (DataSnapshot trackSnapshot : queueSnapshot.getChildren()) {
                        Log.d("firebase_Child", "" + trackSnapshot.getValue());
                        savedTrack = trackSnapshot.getValue(Track.class);
                        Log.d("firebase_gobal_vote", "" + savedTrack.getVote());
                        repoList.add(savedTrack);
                    }

                    // Highest votes first
                    Collections.reverse(repoList);

                    // The joined repo name is saved again on every update, not only on the first.
                    SharedPreferencesUtils.setEntryPreference(activity, SharedPreferencesUtils.KEY_REPO_NAME, jRepoName);
                    queuePanel.refreshQueueList(repoList);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // After a cancel the listener gets no further updates, so the queue stops
                // refreshing until the next join.
                dbListener.displayError(firebaseError.toString());
            }
        });

    }

    public void joinHistory(final String signature) {

        // initialize the firebase query
        Query queryRef = myFirebaseRef.child("history").child(signature);
        // History children are push keys, delivered in creation order. The listener stays attached
        // until the next joinHistory replaces it, and fires on every change.
        if (historyQuery != null) historyQuery.removeEventListener(historyEventListener);
        historyQuery = queryRef;
        historyEventListener = queryRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot historySnapshot) {
                Log.d("firebase_child_exists", "" + historySnapshot.hasChild(signature));
                Log.d("firebase_data_retrieved", "" + historySnapshot);

                // An empty history also reaches the panel, as an empty list.
                List<Track> historyList = new ArrayList<Track>();

                if (historySnapshot != null) {
                    for (DataSnapshot trackSnapshot : historySnapshot.getChildren()) {
                        Log.d("firebase_Child", "" + trackSnapshot.getValue());
                        savedTrack = trackSnapshot.getValue(Track.class);
                        Log.d("firebase_gobal_vote", "" + savedTrack.getVote());
                        historyList.add(savedTrack);
                    }

                    // Newest first
                    Collections.reverse(historyList);
                    // Entries pushed as A, B, C arrive in that order and are shown as C, B, A.
                    historyPanel.refreshHistoryList(historyList);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                dbListener.displayError(firebaseError.toString());
            }
        });

    }
    /***
     * Writes the user's sync status to Firebase.
     *****/
    public void syncPlaying(final int status) {
        // A single read of all users. The selected_sync event is logged when the read returns, and
        // the status is written whether or not the signature exists there.
        myFirebaseRef.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot usersSnapshot) {

                // Analytics
                BoomTownAnalytics.logEventSelectedSync(TabActivity.getFirebaseAnalytics(), null);
                // Get user's signature
                String signature = SharedPreferencesUtils.getSignature(activity);
                if (!usersSnapshot.hasChild(signature)) {
                }

                writePlayingStatus(signature, status);

            }

            // Read failures are ignored, so no status is written and no error is shown.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * Requires setHistoryPanel to have been called first.
     */
    public void initializeHistory() {
         historyPanel.initializeHistoryList();
    }
}
