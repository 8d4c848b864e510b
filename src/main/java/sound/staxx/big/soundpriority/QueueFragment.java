/*
 * Shows a vote-ranked track queue kept in Firebase under "queue/<repo name>", plays its head
 * through the MediaPlayer it takes from TabActivity, and logs played tracks to the user's
 * "history" node, dropping one entry once it holds HistoryFragment.HISTORY_SIZE. onCreateView
 * wires the views and then calls initializeQueueList, which registers a value listener. Each
 * snapshot is collected into temp, reversed so the highest vote comes first, and passed to
 * loadTracks, which refills the static queueItems that the adapter displays. Playing a track
 * removes it from Firebase, which fires the listener again and moves the next track to index 0.
 * The static status flag (sync) makes loadTracks replay the former head whenever the list shrinks.
 */
package sound.staxx.big.soundpriority;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.accounts.User;
import sound.staxx.big.animators.OvershootInRightAnimator;
import sound.staxx.big.firebase.Firebase_Handler;
import sound.staxx.big.panels.QueuePanel;
import sound.staxx.big.soundcloud.Track;
import sound.staxx.big.utils.MaterialEffects;
import sound.staxx.big.utils.SharedPreferencesUtils;

public class QueueFragment extends Fragment implements QueuePanel {

    private static int V1_API = 1;
    private static int V2_API = 2;
    private FloatingActionButton syncBtn;
    private static Boolean partyMode = true;
    private static int partyIndex = 0;
    /**
     * Static, so the sync setting outlives this fragment's view and is shared by every instance;
     * loadTracks and the play paths read it.
     */
    private static int status = 0; // 0 - off, 1 - on
    /**
     * Static and the same list object the adapter holds as mValues, because setupRecyclerView and
     * loadTracks both hand this list to the adapter, so refilling it changes what the rows show
     * once notifyDataSetChanged runs.
     */
    private static List<Track> queueItems = new ArrayList<>();
    private static Firebase mFirebaseRef;
    private static ImageView mSelectedTrackImage;
    private static TextView mSelectedTrackTitle;
    private static TextView mSelectedTrackDuration;
    private TextView addFriendBtn;
    private ImageView addFriendImage;
    public RecyclerView rv;
    public static final int REQUEST_INVITE = 1;
    public User user;
    private View onboardingLayout;
    private RelativeLayout signupBtn;
    private EditText emailField, passwordField;
    private String email, password;
    private TextInputLayout inputLayoutAddFriends;
    private TextView signupTxtBtn;
    /**
     * Copied from TabActivity in onCreateView, so playback here and elsewhere in the app drives
     * one shared player.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Set in onCreate and read from Timer threads and from the completion listener, where there is
     * no fragment call to fetch it.
     */
    private static Activity activity;
    /**
     * Read from SharedPreferences on each initializeQueueList; null means no repo has been chosen,
     * and then no queue listener is added.
     */
    private static String repoName;
    private ImageView mPlayerControl;
    private SimpleQueueRecyclerViewAdapter queueAdapter;
    private static final String TAG = "QueueFragment";
    private LinearLayout noTracksQueueLayout;
    private boolean otherUserClicked = false;
    private double startTime = 0;
    private double finalTime = 0;

    private Handler myHandler = new Handler();
    /**
     * Holds only the track most recently deserialized by the queue listener; each child overwrites
     * it.
     */
    private Track savedTrack;
    /**
     * Accumulates one snapshot's tracks. loadTracks clears it at its end, so the next snapshot
     * starts empty; without that, every reload would append duplicates of the earlier tracks.
     */
    private List<Track> temp = new ArrayList<>();
    // The queue listener of the latest initializeQueueList, removed before another replaces it.
    private Query queueQuery;
    private ValueEventListener queueEventListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured statically so timer callbacks can post to the UI thread through it.
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener loads this view's list; the next onCreateView adds a new one.
        if (queueQuery != null) queueQuery.removeEventListener(queueEventListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: loadResources and setupRecyclerView must run before
        // initializeQueueList, because the listener's first snapshot calls loadTracks, which uses
        // queueAdapter, rv and the selected-track views.
        View view = inflater.inflate(R.layout.fragment_queue, container, false);
        rv = view.findViewById(R.id.recyclerview);
        noTracksQueueLayout = view.findViewById(R.id.no_track_queue_layout);
        // Registers this fragment as the shared handler's QueuePanel, the interface through which
        // refreshQueueList and refreshQueueAdapter can be called.
        TabActivity.fireBase.setQueuePanel(this);
        mMediaPlayer = TabActivity.mMediaPlayer;

        loadResources();
        setupRecyclerView(rv);

        mFirebaseRef = Firebase_Handler.getInstance();
        // These views come from the activity's layout, not from the inflated fragment view, so the
        // activity content must already exist when this runs.
        inputLayoutAddFriends = getActivity().findViewById(R.id.input_layout_search);
        addFriendBtn = getActivity().findViewById(R.id.add_friends);
        addFriendImage = getActivity().findViewById(R.id.add_image);
        addInviteBtnListener();
        addInviteImageListener();

        syncBtn = getActivity().findViewById(R.id.sync_btn);
        addSyncBtnListener();

        initializeQueueList();

        return view;
    }

    @Override
    public void initializeQueueList() {
        Log.d("Queue_Panel", "Test");

        // A null name skips the query entirely; the list then keeps whatever queueItems already
        // held.
        repoName = SharedPreferencesUtils.getRepoName(getContext());
        Log.d("repo_name", repoName + "");
        if(repoName != null) { // user has a repo name
            // Firebase sorts ascending by "vote", so the lowest vote arrives first; the reverse in
            // onDataChange puts the highest at index 0.
            Query queryRef = mFirebaseRef.child("queue").child(repoName).orderByChild("vote");

            // This listener stays registered until this view is destroyed or the list is
            // initialized again, and fires on every change under the queue, including the removals
            // made when a track is played.
            if (queueQuery != null) queueQuery.removeEventListener(queueEventListener);
            queueQuery = queryRef;
            queueEventListener = queryRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // A value listener receives the whole queue on every change, not just the
                    // changed child, so the list is rebuilt from scratch each time.
                    for (DataSnapshot child : snapshot.getChildren()) {
                        Log.d("QueueFragment", "" + child.getValue());

                        // Each child must map onto Track's fields for this deserialization to
                        // work.
                        savedTrack = child.getValue(Track.class);

                        Log.d("firebase_gobal_vote", "" + savedTrack.getVote());
                        temp.add(savedTrack);
                    }
                    // Example: votes arrive as 1, 3, 5; after reversing, the list is 5, 3, 1, and
                    // the track with 5 votes is the head that plays next.
                    Collections.reverse(temp);
                    loadTracks(temp);
                }

                // Read or permission errors are shown through TabActivity, which assumes the
                // fragment is still attached when the error arrives.
                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    ((TabActivity) getActivity()).displayError(firebaseError.toString());
                }
            });
        }
    }

    /**
     * Takes a list from outside Firebase but goes through the same shrink and sync logic in
     * loadTracks.
     */
    @Override
    public void refreshQueueList(List<Track> queueList) {
        loadTracks(queueList);
    }

    /**
     * Only redraws the rows; it does not reload queueItems.
     */
    @Override
    public void refreshQueueAdapter() {
        queueAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the contents of queueItems with tracks; clear and addAll copy the elements, so
     * clearing temp afterwards leaves the display intact.
     */
    private void loadTracks(List<Track> tracks) {
        // A shrink means some entry left the queue, whatever removed it. Because queueItems then
        // holds at least one more track than the new list, index 0 exists for syncTrack.
        if (tracks.size() < queueItems.size()) {
            Log.d("QueueFragment", "removed one");
            // Example with sync on: the queue is [A(5), B(3)] and A is removed after playing, so
            // the snapshot gives [B]; 1 < 2, and syncTrack plays A, the head from before the
            // reload, on every device listening to this repo.
            if (status == 1) {
                Log.d("QueueFragment", "sync");
                syncTrack(queueItems.get(0));
            }
            queueItems.clear();
            queueItems.addAll(tracks);
            queueAdapter.setTrackList(queueItems);
            queueAdapter.notifyDataSetChanged();
        } else {
            Log.d("QueueFragment", "tracks.size() not less then queueItems.size()");
            queueItems.clear();
            queueItems.addAll(tracks);
            queueAdapter.setTrackList(queueItems);
            queueAdapter.notifyDataSetChanged();
        }
        // An empty queue hides the list and slides in the empty-state layout instead.
        if (tracks.size() != 0) {
            rv.setVisibility(View.VISIBLE);
            noTracksQueueLayout.setVisibility(View.GONE);
        } else {
            // Any exception from the animation or the view calls is only logged, so the visibility
            // change may be left half done.
            try {
                Log.d("QueueFragment", "zero");
                rv.setVisibility(View.INVISIBLE);
                MaterialEffects.startMotionAnimation(noTracksQueueLayout, getActivity(), getActivity(), 0, R.anim.slide_in_bottom_icon);
                noTracksQueueLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.d("loadTracks", "Animation error " + e);
            }

        }
        // When called from the listener, tracks is temp itself; it is cleared only after
        // queueItems has copied its elements.
        temp.clear();
    }

    /**
     * Loads the given track into the shared player, opens the bottom drawer and then records the
     * track in history. It is reached only from loadTracks while sync is on.
     */
    private void syncTrack(final Track track) {
        mSelectedTrackTitle.setText(track.getTitle());
        Picasso.with(getActivity()).load(track.getArtworkURL()).into(mSelectedTrackImage);
        // The player is stopped and reset before setDataSource, since a MediaPlayer takes a new
        // source only from its idle state.
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        try {
            ((TabActivity) getActivity()).openBottomDrawer();
            mMediaPlayer.setDataSource(track.getStreamURL() + "?client_id=" + "YOUR_SOUNDCLOUD_CLIENT_ID");
            // Preparation finishes asynchronously, and nothing in this method starts playback.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A one-shot read of the user's history, keyed by the stored signature, decides whether an
        // entry must be dropped before saving.
        mFirebaseRef.child("history").child(SharedPreferencesUtils.getSignature(getContext())).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    // At the cap, only the first child in snapshot order is removed before the
                    // save, so a history already at the cap stays at that size. Any exception is
                    // swallowed.
                    if (snapshot.getChildrenCount() >= HistoryFragment.HISTORY_SIZE) {

                        Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                        if (iterator.hasNext()) {
                            DataSnapshot child = iterator.next();
                            Log.d("firebase_Child", "" + child.getKey());
                            // remove first item from history
                            mFirebaseRef.child("history").child(SharedPreferencesUtils.getSignature(getActivity())).child(child.getKey()).removeValue();
                        }
                        TabActivity.fireBase.saveTrackToHistory(SharedPreferencesUtils.getSignature(getContext()), track); //save new item to history
                    } else {
                        TabActivity.fireBase.saveTrackToHistory(SharedPreferencesUtils.getSignature(getContext()), track); //save new item to history

                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

    }

    public void timerCloseDrawer(){
        // A Timer runs on its own thread, so the drawer call is posted to the UI thread, and
        // cancel then ends the timer's thread after its one run, 1500 ms later.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TabActivity) getActivity()).closeBottomDrawer();
                    }
                });
                timer.cancel();
            }
        }, 1500);
    }

    /**
     * Stores the bottom player's views from the activity layout in static fields, which the play
     * paths in the adapter and syncTrack write to.
     */
    private void loadResources() {
        mSelectedTrackTitle = getActivity().findViewById(R.id.selected_track_title);
        mSelectedTrackImage = getActivity().findViewById(R.id.selected_track_image);
        mSelectedTrackDuration = getActivity().findViewById(R.id.selected_track_duration);
        mPlayerControl = getActivity().findViewById(R.id.player_control);
    }

    /**
     * The adapter is built with queueItems itself, not a copy. Removed rows animate over 100 ms.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        queueAdapter = new SimpleQueueRecyclerViewAdapter(getActivity(), queueItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(queueAdapter);
        recyclerView.setItemAnimator(new OvershootInRightAnimator(1f));
        recyclerView.getItemAnimator().setRemoveDuration(100);
    }

    /**
     * Binds each queued Track to a row, wires voting and playback on it, and sets the shared
     * player's completion listener on every bind.
     */
    public class SimpleQueueRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleQueueRecyclerViewAdapter.ViewHolder> {

        private static final int TYPE_VIEW_FIRST = 0;
        private static final int TYPE_VIEW_SECOND = 1;
        private static final int TYPE_VIEW_THIRD = 2;
        private static final int TYPE_VIEW_DEFAULT = 3;
        /**
         * Points at queueItems; setTrackList can swap the reference, and loadTracks passes the
         * same list back in.
         */
        private List<Track> mValues;
        /**
         * The resource id of the theme's selectableItemBackground, resolved once and applied to
         * every row as its touch feedback.
         */
        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();
        private final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
        private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);



        /**
         * Maps a row holder to its running heart animation; the entry is added when the set starts
         * and removed when its bounce ends.
         */
        Map<RecyclerView.ViewHolder, AnimatorSet> heartAnimationsMap = new HashMap<>();
        Map<RecyclerView.ViewHolder, AnimatorSet> likeAnimationsMap = new HashMap<>();

        public SimpleQueueRecyclerViewAdapter(Context context, List<Track> items) {
            // Passing true resolves references, so resourceId holds the drawable behind the
            // attribute.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;

        }

        /**
         * Returns the track at the position with no bounds check beyond that of List.get.
         */
        public Track getValueAt(int position) {
            return mValues.get(position);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue, parent, false);
            view.setBackgroundResource(mBackground);

            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Kept on the holder so the delayed vote write uses the track shown when the button
            // was pressed.
            holder.mBoundTrack = mValues.get(position);
            holder.mTextView.setText(mValues.get(position).getTitle());
            holder.voteNumView.setText("" + mValues.get(position).getVote());

            holder.mFavoritesCount.setText("Likes: " + mValues.get(position).getFavoriteCount());
            holder.mPlaybackCount.setText("Plays: " + mValues.get(position).getPlaybackCount());

            // Formats the duration as hours, minutes and seconds. Example: 3725000 ms gives 1
            // hour, then 62 - 60 = 2 minutes, then 3725 - 3720 = 5 seconds, shown as "01:02:05".
            int millis = mValues.get(position).getDuration();

            holder.mDuration.setText(String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));


            holder.mUser.setText("" + mValues.get(position).getUser().getUserName());

            // Every bind replaces the shared player's completion listener. The listener reads only
            // index 0 of the lists, so whichever row set it last, the same head plays; position is
            // used only in the log.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("Queue_Fragment", "MediaPlayer - onCompletion ");
                    // Cleared because the player is about to be reset and prepared again.
                    TabActivity.isMediaPlayerPrepared = false;
                    try {
                        Log.d("firebase_queue_last", position + "");

                        // Plays the head of the queue, records it in history unless sync is on,
                        // then removes it from the Firebase queue by ID. That removal fires the
                        // queue listener, which reloads the list with the next track at index 0.
                        if (queueItems.size() > 0) {
                            // queueItems and mValues are the same list here, so the title and the
                            // stream come from the same track. The queue may reload before history
                            // answers, so history gets the head as it is now.
                            final Track playedTrack = mValues.get(0);
                            mSelectedTrackTitle.setText(queueItems.get(0).getTitle());
                            Picasso.with(holder.mImageView.getContext()).load(mValues.get(0).getArtworkURL()).into(mSelectedTrackImage);

                            // The same stop, reset, setDataSource, prepareAsync order as in
                            // syncTrack, so the player is idle before it gets the new source.
                            mMediaPlayer.stop();
                            mMediaPlayer.reset();
                            try {
                                mMediaPlayer.setDataSource(mValues.get(0).getStreamURL() + "?client_id=" + "YOUR_SOUNDCLOUD_CLIENT_ID");
                                mMediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // With sync on, the queue listener's syncTrack records the track.
                            if (status == 0) mFirebaseRef.child("history").child(SharedPreferencesUtils.getSignature(getContext())).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    try {
                                    // At the cap, one entry is removed (the first in snapshot
                                    // order) and then the played track is saved, as in syncTrack.
                                    if (snapshot.getChildrenCount() >= HistoryFragment.HISTORY_SIZE) {

                                            Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                                            if (iterator.hasNext()) {
                                                DataSnapshot child = iterator.next();
                                                Log.d("firebase_Child", child.getKey() + "");
                                                // remove first item from history
                                                mFirebaseRef.child("history").child(SharedPreferencesUtils.getSignature(getActivity())).child(child.getKey()).removeValue();
                                            }
                                            TabActivity.fireBase.saveTrackToHistory(SharedPreferencesUtils.getSignature(getContext()), playedTrack); //save new item to history
                                        } else {
                                            TabActivity.fireBase.saveTrackToHistory(SharedPreferencesUtils.getSignature(getContext()), playedTrack); //save new item to history

                                        }
                                    } catch (Exception ignored){}
                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {

                                }
                            });
                            Log.d("firebase_queue_remove", mValues.get(0).getTitle() + "");
                            // Queue entries are keyed by the track ID as a string, the same key
                            // writeTrack uses for votes, so this deletes exactly the head's entry.
                            mFirebaseRef.child("queue").child(SharedPreferencesUtils.getRepoName(activity)).child(Integer.toString(mValues.get(0).getID())).removeValue();
                            // removeValue completes asynchronously, and the list changes only when
                            // the queue listener runs, so index 0 here is still the track just
                            // started.
                            Log.d("firebase_queue_next", mValues.get(0).getTitle() + "");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Animates the heart and, 320 ms later, writes the row's track back with its vote
            // raised by one.
            holder.btnVote.setOnClickListener(new View.OnClickListener() { // vote up methods
                @Override
                public void onClick(View v) {
                    Log.d("queue", "Size vote clicked: " + mValues.size());
                    // The queue may reload before the timer runs, so the vote goes to the track
                    // this row shows now.
                    final Track votedTrack = holder.mBoundTrack;
                    try {
                        animateHeartButton(holder);

                        // 320 ms lands just after the 300 ms rotation ends, while the scale bounce
                        // is still running.
                        Timer timer = new Timer();
                        // The TimerTask runs off the UI thread, so the write is posted through
                        // runOnUiThread; getActivity must still return the activity by then.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Builds a new Track with every field copied and the vote
                                        // raised by one, then writes it over the entry with the
                                        // same ID.
                                        int voteNum = votedTrack.getVote();
                                        Log.d("firebase_vote_count", voteNum + "");
                                        voteNum++; // +1 on vote push button


                                        // The new count comes from the row's copy, not from the
                                        // server, so taps made before the list reloads each write
                                        // the same number.
                                        Track trackUpdate = new Track(
                                                votedTrack.getTitle(),
                                                votedTrack.getID(),
                                                votedTrack.getStreamURL(),
                                                votedTrack.getArtworkURL(),
                                                votedTrack.getFavoriteCount(),
                                                votedTrack.getPlaybackCount(),
                                                votedTrack.getDuration(),
                                                votedTrack.getUser(),
                                                voteNum, votedTrack.getApiVersion());

                                        Log.d("firebase_vote_count", trackUpdate.getVote() + "");

                                        // Overwrites the entry at this ID; the queue listener then
                                        // reorders the list by the new vote, so the row may move.
                                        TabActivity.fireBase.writeTrack(SharedPreferencesUtils.getRepoName(getContext()), String.valueOf(votedTrack.getID()), trackUpdate);
                                    }
                                });
                            }
                        }, 320);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A tap on any row plays the head of the queue, index 0, not the tapped row, then
            // records it and removes it just as the completion listener does.
            holder.mView.setOnClickListener(new View.OnClickListener() { // on item onBindViewHolder listener
                @Override
                public void onClick(View v) {
                    try {
                        Context context = v.getContext();
                        // Cleared because the player is about to be reset and prepared again.
                        TabActivity.isMediaPlayerPrepared = false;

                        mSelectedTrackTitle.setText(mValues.get(0).getTitle());
                        // A track without artwork shows the launcher icon instead of loading
                        // through Picasso.
                        if (mValues.get(0).getArtworkURL() != null) {
                            Picasso.with(context).load(mValues.get(0).getArtworkURL()).into(mSelectedTrackImage);
                        } else {
                            mSelectedTrackImage.setImageResource(R.mipmap.ic_launcher_app);
                        }
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        ((TabActivity) getActivity()).openBottomDrawer();
                        mMediaPlayer.setDataSource(mValues.get(0).getStreamURL() + "?client_id=" + "YOUR_SOUNDCLOUD_CLIENT_ID");
                        mMediaPlayer.prepareAsync();

                        // save track to user history
                        final Track playedTrack = mValues.get(0);
                        // With sync on, history is left to syncTrack, which runs when the removal
                        // below shrinks the list.
                        if (status == 0) {

                            mFirebaseRef.child("history").child(SharedPreferencesUtils.getSignature(getContext())).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {

                                    // Unlike the other two history writers, this callback has no
                                    // try block around the trim and save.
                                    if (snapshot.getChildrenCount() >= HistoryFragment.HISTORY_SIZE) {

                                        Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                                        if (iterator.hasNext()) {
                                            DataSnapshot child = iterator.next();
                                            Log.d("firebase_Child", child.getKey() + "");
                                            // remove first item from history
                                            mFirebaseRef.child("history").child(SharedPreferencesUtils.getSignature(getActivity())).child(child.getKey()).removeValue();
                                        }
                                        TabActivity.fireBase.saveTrackToHistory(SharedPreferencesUtils.getSignature(getContext()), playedTrack); //save new item to history
                                    } else {
                                        TabActivity.fireBase.saveTrackToHistory(SharedPreferencesUtils.getSignature(getContext()), playedTrack); //save new item to history

                                    }
                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {
                                }
                            });
                        }
                        // The repo name is read again from SharedPreferences, not taken from the
                        // static repoName.
                        mFirebaseRef.child("queue").child(SharedPreferencesUtils.getRepoName(context)).child(Integer.toString(mValues.get(0).getID())).removeValue();
                        Log.d("queue", "Size after removed: " + mValues.size());
                        Log.d("firebase_remove", SharedPreferencesUtils.getRepoName(context));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });

            // check track has image, if not - set default
            if (mValues.get(position).getArtworkURL() != null) {
                // Picasso loads the artwork asynchronously into the row image.
                Picasso.with(holder.mImageView.getContext()).load(mValues.get(position).getArtworkURL()).into(holder.mImageView);
            } else {
                holder.mImageView.setImageResource(R.mipmap.ic_launcher_app);
            }

        }

        /**
         * Spins the heart 360 degrees over 300 ms with acceleration, then scales it from 0.2 to
         * full size on both axes over 300 ms with an overshoot of 4, about 600 ms in all.
         */
        private void animateHeartButton(final ViewHolder holder) {
            AnimatorSet animatorSet = new AnimatorSet();

            // The rotation animates the likeImage view itself, not the icon it draws.
            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(holder.likeImage, "rotation", 0f, 360f);
            rotationAnim.setDuration(300);
            rotationAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            // X and Y use the same duration and interpolator, so the image grows evenly.
            ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(holder.likeImage, "scaleX", 0.2f, 1f);
            bounceAnimX.setDuration(300);
            bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

            ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(holder.likeImage, "scaleY", 0.2f, 1f);
            bounceAnimY.setDuration(300);
            bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
            // The outline icon is set when the bounce begins, so the swap is hidden by the small
            // starting scale.
            bounceAnimY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.likeImage.setImageResource(R.drawable.ic_heart_outline_grey);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Dropping the entry when the bounce ends keeps the map from holding finished
                    // sets.
                    heartAnimationsMap.remove(holder);
                    dispatchChangeFinishedIfAllAnimationsEnded(holder);
                }
            });

            // Both scale animators start together, and only after the rotation ends.
            animatorSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);
            animatorSet.start();

            // The set runs over later frames, so this entry exists by the time onAnimationEnd
            // removes it.
            heartAnimationsMap.put(holder, animatorSet);
        }

        private void dispatchChangeFinishedIfAllAnimationsEnded(ViewHolder holder) {
            if (likeAnimationsMap.containsKey(holder) || !heartAnimationsMap.containsKey(holder)) {
                return;
            }


        }


        @Override
        public int getItemCount() {
            // Counts the list in mValues, which is queueItems itself while loadTracks keeps
            // passing that list in.
            return mValues.size();
        }

        /**
         * Stores the reference without copying, and does not notify; callers must call
         * notifyDataSetChanged, as loadTracks does.
         */
        public void setTrackList(List<Track> items) {
            mValues = items;
        }

        /**
         * Closes the bottom drawer 1500 ms later through the UI thread, then cancels the timer,
         * like the fragment's own timerCloseDrawer.
         */
        public void timerCloseDrawer(){
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TabActivity) getActivity()).closeBottomDrawer();
                        }
                    });
                    timer.cancel();
                }
            }, 1500);
        }

        /**
         * Looks up a row's views once, when the row is created, so binding only sets their
         * contents.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mBorderUserImage;
            public final ImageView mImageView;
            public final ImageView likeImage;
            public final TextView mTextView;
            public final TextView mFavoritesCount;
            public final TextView mPlaybackCount;
            public final TextView mDuration;
            private TextSwitcher numSwitcher;
            public final LinearLayout btnVote;
            public final TextView mUser;
            private TextView voteNumView;
            /**
             * Set on every bind, so after recycling it holds the row's current track.
             */
            public Track mBoundTrack;


            /**
             * Only the lookups are done here; listeners and text are set in onBindViewHolder.
             */
            public ViewHolder(View view) {
                super(view);
                mBorderUserImage = view.findViewById(R.id.user_profile_image_outer);
                mView = view;
                mImageView = view.findViewById(R.id.queue_track_image);
                mTextView = view.findViewById(R.id.queue_track_title);
                btnVote = view.findViewById(R.id.queue_vote_btn);
                voteNumView = view.findViewById(R.id.queue_vote_num);
                mFavoritesCount = view.findViewById(R.id.favorites);
                mPlaybackCount = view.findViewById(R.id.play_count);
                mDuration = view.findViewById(R.id.duration);
                mUser = view.findViewById(R.id.user_name);
                likeImage = view.findViewById(R.id.add_btn_image);
            }

            @Override
            public String toString() {
                // Adds the row's title after the default description, for logs.
                return super.toString() + " '" + mTextView.getText();
            }
        }
    }


    /**
     * Opens an app invitation whose deep link is the current repo name, so an invited user can
     * join this queue.
     */
    public void addInviteBtnListener() {
        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("invite", "");


                // The repo name is read at click time, not when the listener was set, so a changed
                // repo is picked up.
                Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                        .setMessage(getString(R.string.invitation_message))
                        .setDeepLink(Uri.parse(SharedPreferencesUtils.getRepoName(v.getContext())))
                        .setCallToActionText(getString(R.string.invitation_cta))
                        .build();

                // The invite result comes back tagged with REQUEST_INVITE.
                startActivityForResult(intent, REQUEST_INVITE);
            }
        });
    }

    /**
     * Does the same as addInviteBtnListener for the image beside the add-friends text.
     */
    public void addInviteImageListener() {
        addFriendImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("invite", "");


                Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                        .setMessage(getString(R.string.invitation_message))
                        .setDeepLink(Uri.parse(SharedPreferencesUtils.getRepoName(v.getContext())))
                        .setCallToActionText(getString(R.string.invitation_cta))
                        .build();

                startActivityForResult(intent, REQUEST_INVITE);
            }
        });
    }

    /**
     * Toggles sync between 0 and 1, tints the button to match, and reports the new state through
     * TabActivity.fireBase.syncPlaying.
     */
    public void addSyncBtnListener(){
                syncBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Turning sync on shows an info dialog, the accent tint, and after
                            // 1500 ms maybe an interstitial ad.
                            if(status == 0) {
                                DialogHandler.showSyncInfoDialog();
                                syncBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                                syncBtn.setRippleColor(getResources().getColor(R.color.colorAccent));
                                status = 1;
                                TabActivity.fireBase.syncPlaying(status);
                                // The timer runs on another thread, so the ad is shown through the
                                // static activity's runOnUiThread.
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The ad is shown only if ads aren't removed and it
                                                // has finished loading; otherwise the task does
                                                // nothing.
                                                if(!TabActivity.isRemoveAds()) {
                                                    if (TabActivity.mInterstitialAd.isLoaded()) {
                                                        TabActivity.mInterstitialAd.show();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }, 1500);



                            } else {
                                // Turning sync off puts back the white tint and stops loadTracks
                                // from replaying the former head.
                                syncBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                                syncBtn.setRippleColor(getResources().getColor(R.color.white));
                                // Set before syncPlaying, so the handler gets the new state.
                                status = 0;
                                TabActivity.fireBase.syncPlaying(status);
                            }
                    }
        });
    }



}
