/*
 * Shows the tracks stored in Firebase under history/<signature> in an animated RecyclerView, or an
 * empty-state layout when there are none. onCreateView wires the views, the shared Firebase
 * reference and the player. initializeHistoryList then registers a value listener whose snapshots
 * are reversed and passed through loadTracks into the static historyItems list that the adapter
 * also holds. Context-menu callbacks copy a track into the repo's queue node or delete it from
 * both the adapter and Firebase. One header button serves both the clear-history dialog and an
 * in-app purchase; a successful purchase sets static flags that later instances re-apply.
 */
package sound.staxx.big.soundpriority;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.accounts.FeedContextMenu;
import sound.staxx.big.accounts.FeedContextMenuManager;
import sound.staxx.big.adapters.HistoryRecyclerAdapter;
import sound.staxx.big.animators.OvershootInRightAnimator;
import sound.staxx.big.animators.adapters.AnimationAdapter;
import sound.staxx.big.animators.adapters.SlideInRightAnimationAdapter;
import sound.staxx.big.firebase.Firebase_Handler;
import sound.staxx.big.google_in_app_pay.IabHelper;
import sound.staxx.big.google_in_app_pay.IabResult;
import sound.staxx.big.google_in_app_pay.Purchase;
import sound.staxx.big.panels.HistoryPanel;
import sound.staxx.big.soundcloud.Track;
import sound.staxx.big.utils.MaterialEffects;
import sound.staxx.big.utils.SharedPreferencesUtils;

/**
 * Acts as the adapter's item listener, the context menu's item listener and the HistoryPanel that
 * onCreateView registers with TabActivity.fireBase.
 */
public class HistoryFragment extends Fragment implements
        HistoryRecyclerAdapter.OnFeedItemClickListener,
        FeedContextMenu.OnFeedContextMenuItemClickListener,
        HistoryPanel {
    private static final String TAG = "HistoryFragment";

    private RecyclerView historyRecycler;
    /**
     * Taken from the shared DialogHandler.cHistoryDialog; each onCreateView rebinds their click
     * listeners, so the newest fragment handles them.
     */
    private static LinearLayout dialogHistoryYesBtn, dialogHistoryNoBtn;
    private ImageView clearHistoryImage;
    private LinearLayout noHistoryLayout;
    /**
     * Public and static, so it outlives this fragment; unlimitedHistory raises it from 10 to 1000.
     */
    public static int HISTORY_SIZE = 10;
    /**
     * Set by a successful purchase; because it is static, unlimitedHistoryChecker can re-apply the
     * unlocked state to each new view.
     */
    public static boolean isUnlimitedHistory = false;
    private TextView upgradeHistoryBtn;

    private HistoryRecyclerAdapter historyAdapter;
    /**
     * Shared across fragment instances and handed to the adapter; loadTracks replaces its contents
     * in place and keeps the same list object.
     */
    private static List<Track> historyItems = new ArrayList<>();
    private static MediaPlayer mMediaPlayer;
    private static Firebase mFirebaseRef;
    // The history listener of the latest initializeHistoryList, removed before another replaces it.
    private Query historyQuery;
    private ValueEventListener historyEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        Log.e("DEBUG", "OnPause of loginFragment");
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener loads this view's list; the next onCreateView adds a new one.
        if (historyQuery != null) historyQuery.removeEventListener(historyEventListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Registers this fragment as the HistoryPanel on the shared handler, so lists can arrive
        // through refreshHistoryList.
        TabActivity.fireBase.setHistoryPanel(this);

        // Must run first, because every listener method below dereferences the views it looks up.
        loadResources(view);
        // Fetched before setupRecyclerView because the adapter is constructed with this reference
        // and the player.
        mFirebaseRef = Firebase_Handler.getInstance();
        mMediaPlayer = TabActivity.mMediaPlayer;
        setupRecyclerView(historyRecycler);
        clearHistoryBtnListener();
        // Each button holds one click listener and the last one set wins. Running this after
        // clearHistoryBtnListener leaves the header button launching the purchase flow.
        // unlimitedHistoryChecker then switches it back to the clear dialog if history is already
        // unlocked.
        upgradeHistoryBtnListener();
        clearHistoryImageListener();
        unlimitedHistoryChecker();
        // Runs last, so the adapter and the empty-state layout exist when snapshots arrive.
        initializeHistoryList();

        return view;
    }

    private void loadResources(View v) {
        historyRecycler = v.findViewById(R.id.recyclerview);
        // These two views come from the activity's layout, not from the inflated fragment view, so
        // they must already exist in the activity when onCreateView runs.
        upgradeHistoryBtn = getActivity().findViewById(R.id.upgrade_history);
        clearHistoryImage = getActivity().findViewById(R.id.clear_image);
        // Requires DialogHandler.cHistoryDialog to exist before this fragment's view is created.
        dialogHistoryYesBtn = DialogHandler.cHistoryDialog.findViewById(R.id.clear_history_yes);
        dialogHistoryNoBtn = DialogHandler.cHistoryDialog.findViewById(R.id.clear_history_no);
        noHistoryLayout = v.findViewById(R.id.no_history_layout);

    }

    private void setupRecyclerView(RecyclerView rv) {
        // The adapter receives the static historyItems list, so later clear and addAll calls
        // change what it shows once it is notified.
        historyAdapter = new HistoryRecyclerAdapter(getActivity(),getActivity(), historyItems, mMediaPlayer, mFirebaseRef);
        historyAdapter.setOnFeedItemClickListener(this);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));

        //Animation
        AnimationAdapter animationAdapter = new SlideInRightAnimationAdapter(historyAdapter);
        // With false, every bind is animated, not only the first time a position appears; each
        // slide lasts 500 ms with a tension-1 overshoot.
        animationAdapter.setFirstOnly(false);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(1f));

        rv.setAdapter(animationAdapter);
        // Forwards every scroll delta to the context menu manager.
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                FeedContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy);
            }
        });
        rv.setItemAnimator(new OvershootInRightAnimator(1f));
        // 200 ms is the length of the removal animation that notifyItemRemoved triggers in
        // onRemoveTrackClick.
        rv.getItemAnimator().setRemoveDuration(200);

    }


    @Override
    public void initializeHistoryList() {
        Log.d("Queue_Panel", "Test");

        // With no stored signature, no listener is attached and the list keeps whatever it last
        // showed.
        String signature = SharedPreferencesUtils.getSignature(getContext());
        Log.d("repo_name", "" + signature);
        if (signature != null) {
            Query historyRef = mFirebaseRef.child("history").child(signature);
            // Drops the previous listener first, so repeated calls never leave two listeners
            // loading the same list.
            if (historyQuery != null) historyQuery.removeEventListener(historyEventListener);
            historyQuery = historyRef;
            // A value listener fires once with the current node and again after every change under
            // it, each time with the full history.
            historyEventListener = historyRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    List<Track> temp = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Log.d("firebase_Child", "" + child.getValue());
                        Track track = child.getValue(Track.class);
                        Log.d("firebase_gobal_vote", "" + track.getVote());
                        temp.add(track);
                    }
                    // Children arrive in key order, and reversing puts the last key first: keys a,
                    // b, c are shown as c, b, a.
                    Collections.reverse(temp);
                    loadTracks(temp);
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Toast.makeText(getActivity(), "" + firebaseError, Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Lets the registered handler push a ready list through the same display path the Firebase
     * listener uses.
     */
    @Override
    public void refreshHistoryList(List<Track> historyList) {
        loadTracks(historyList);
    }


    /**
     * Chooses between the list and the empty state based only on the size of tracks.
     */
    private void loadTracks(List<Track> tracks) {

        if (tracks.size() != 0) {
            historyRecycler.setVisibility(View.VISIBLE);
            noHistoryLayout.setVisibility(View.GONE);

            // Copies into the shared list instead of swapping references, because the adapter
            // holds historyItems; setTrackList and notifyDataSetChanged then redraw every row.
            historyItems.clear();
            historyItems.addAll(tracks);
            historyAdapter.setTrackList(historyItems);
            historyAdapter.notifyDataSetChanged();

        } else {
            // In the empty case historyItems is left as it was; only the recycler is hidden while
            // the no-history layout slides in from the bottom.
            historyRecycler.setVisibility(View.INVISIBLE);
            MaterialEffects.startMotionAnimation(noHistoryLayout, getActivity(), getActivity(), 0,  R.anim.slide_in_bottom_icon);
            noHistoryLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Points the header button at the clear-history confirmation dialog; unlimitedHistory installs
     * this once the purchase succeeds.
     */
    public void clearHistoryBtnListener() {
        upgradeHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHandler.showClearHistoryDialog();

            }
        });
    }

    /**
     * Google InApp Listener
     */
    public void upgradeHistoryBtnListener() {
        upgradeHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // flagEndAsync clears the helper's in-progress flag, so launchPurchaseFlow
                    // does not reject a new flow when an earlier one never finished.
                    if (TabActivity.mHelper != null) TabActivity.mHelper.flagEndAsync();
                    // 101 is the request code for the purchase activity, and the outcome is
                    // delivered to purchaseHistoryFinishedListener.
                    TabActivity.mHelper.launchPurchaseFlow(getActivity(), "sound.staxx.big.unlimited.history", 101,
                            purchaseHistoryFinishedListener, "puchaseToken");

                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d("GoogleInApp", "HistoryFragment - Error launching purchase flow. Another async operation in progress. - donate");
                    Log.d("GoogleInApp", "HistoryFragment - " + e);

                } catch (Exception e) {
                    Log.d("GoogleInApp", "HistoryFragment - " + e);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Wires the trash icon and both dialog buttons; it runs on every onCreateView, so the static
     * dialog buttons always call back into the current fragment.
     */
    public void clearHistoryImageListener() {
        clearHistoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHandler.showClearHistoryDialog();
            }
        });

        dialogHistoryYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empties the shared list and passes it to loadTracks, whose size-zero branch
                // shows the empty state.
                historyItems.clear();
                loadTracks(historyItems);
                // Without a signature there is no stored history to remove.
                if (SharedPreferencesUtils.getSignature(getActivity()) != null)
                    mFirebaseRef.child("history")
                            .child(SharedPreferencesUtils.getSignature(getActivity()))
                            .removeValue();

                Log.d("history_fragment", "dialogHistoryYesBtn");
                DialogHandler.cHistoryDialog.dismiss();
            }
        });

        dialogHistoryNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On No, an interstitial is shown only if ads have not been removed and one is
                // already loaded; the dialog closes either way.
                if (!TabActivity.isRemoveAds()) {
                    if (TabActivity.mInterstitialAd.isLoaded()) {
                        TabActivity.mInterstitialAd.show();
                    }
                }
                DialogHandler.cHistoryDialog.dismiss();
            }
        });
    }


    /**
     * HistoryRecyclerAdapter Listener
     */

    @Override
    public void onAddTrackClick(final int position) {
        FeedContextMenuManager.getInstance().hideContextMenu();
        // Reads the repo's queue once: a track whose ID is already a child key there is skipped
        // without any message, and the empty onCancelled ignores failures.
        mFirebaseRef.child("queue")
                .child(SharedPreferencesUtils.getRepoName(getActivity()))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The position is resolved when the snapshot arrives, against the
                        // adapter's list at that moment.
                        String id = String.valueOf(historyAdapter.getValueAt(position).getID());
                        Log.d("firebase_child_exists", "" + dataSnapshot.hasChild(id));
                        if (!dataSnapshot.hasChild(id)) {
                            Snackbar.make(getView(), "Added: " + historyAdapter.getValueAt(position).getTitle(), Snackbar.LENGTH_SHORT)
                                    .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.success))
                                    .show();
                            Track editTrack = historyAdapter.getValueAt(position); //get the position clicked
                            // The track is written to the queue with vote 0, whatever vote it had
                            // in history.
                            editTrack.setVote(0);
                            TabActivity.fireBase.writeTrack(SharedPreferencesUtils.getRepoName(getActivity()), id, editTrack);
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });


    }

    @Override
    public void onRemoveTrackClick(int position) {
        FeedContextMenuManager.getInstance().hideContextMenu();
        Log.d("history_fragment", "menuItem index: " + position);

        // Captured before removal, since removeValue shifts the following items and position would
        // then name another track.
        final Track track = historyAdapter.getValueAt(position);

        // The row disappears locally before Firebase is touched, and the item animator plays its
        // 200 ms removal.
        historyAdapter.notifyItemRemoved(position);
        historyAdapter.removeValue(position);

        // History keys are not track IDs, so the node is scanned for the first child whose Track
        // has the same ID. The break stops after deleting that one match. This delete changes the
        // node watched from initializeHistoryList, which then redelivers the whole history.
        mFirebaseRef.child("history").child(SharedPreferencesUtils.getSignature(getActivity()))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {

                            Track tempTrack = child.getValue(Track.class);

                            if (tempTrack.getID() == track.getID()) {

                                mFirebaseRef.child("history")
                                        .child(SharedPreferencesUtils.getSignature(getActivity()))
                                        .child(child.getKey()).removeValue();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });

    }

    /**
     * Only shows a notice and closes the menu; nothing is downloaded.
     */
    @Override
    public void onDownloadTrackClick(int position) {
        Snackbar.make(historyRecycler, "Feature Coming Soon!", Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.success)).show();
        FeedContextMenuManager.getInstance().hideContextMenu();
    }


    @Override
    public void onCancelClick(int feedItem) {
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    /**
     * Opens or closes the menu anchored at v for this row, and this fragment receives the menu's
     * item clicks.
     */
    @Override
    public void onMoreClick(View v, int itemPosition) {
        FeedContextMenuManager.getInstance()
                .toggleContextMenuFromView(v, itemPosition, this);
    }


    /**
     * Created with the fragment, so it exists before any click launches the flow.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseHistoryFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            if (TabActivity.mHelper == null)
                return;

            // A failure only shows a toast; a success unlocks history for this instance and,
            // through the static fields, for later ones.
            if (result.isFailure()) {
                Toast.makeText(getActivity(), "Error purchasing: " + result, Toast.LENGTH_LONG).show();

                return;

            } else {
                Log.d("GoogleInApp", "HistoryFragment - Purchase successful.");
                unlimitedHistory();
            }
        }
    };

    /**
     * Raises the limit from 10 to 1000, sets the static flag, and turns the header button into a
     * clear button. Its purchase listener is removed before the clear-dialog listener is set.
     */
    public void unlimitedHistory() {
        HISTORY_SIZE = 1000;
        isUnlimitedHistory = true;
        upgradeHistoryBtn.setText("CLEAR HISTORY");
        upgradeHistoryBtn.setOnClickListener(null);
        clearHistoryBtnListener();
    }

    /**
     * Re-applies the unlock when a purchase happened earlier in this process, since the flag is
     * static and this code does not persist it.
     */
    public void unlimitedHistoryChecker() {
        if (isUnlimitedHistory) unlimitedHistory();
    }


}
