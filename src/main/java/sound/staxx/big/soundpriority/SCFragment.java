/*
 * Shows a list of SoundCloud tracks and lets the user play one or queue it. Tracks arrive from a
 * genre request through the second service, or from a text search through the first, and both
 * paths end in loadTracks. loadTracks refills the list the adapter holds and records which API the
 * tracks came from. Tapping a row stops the shared MediaPlayer, sets it to the chosen track's
 * stream and saves the track to a per-signature Firebase history. The add button puts the track
 * under queue/<repo name> in Firebase unless it is already there.
 */
package sound.staxx.big.soundpriority;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import sound.staxx.big.animators.adapters.AnimationAdapter;
import sound.staxx.big.animators.adapters.ScaleInAnimationAdapter;
import sound.staxx.big.firebase.Firebase_Handler;
import sound.staxx.big.panels.SCPanel;
import sound.staxx.big.soundcloud.Collection;
import sound.staxx.big.soundcloud.Config;
import sound.staxx.big.soundcloud.SCService;
import sound.staxx.big.soundcloud.SoundCloud;
import sound.staxx.big.soundcloud.Track;
import sound.staxx.big.soundcloud.TrackHolder;
import sound.staxx.big.soundcloud.TrackHolderV2;
import sound.staxx.big.utils.SharedPreferencesUtils;

/**
 * Acts as the SCPanel handed to TabActivity's genre controller, which calls genrePicker,
 * genreCategoryPicker and progressSpinner from the activity's genre buttons.
 */
public class SCFragment extends Fragment implements SCPanel {

    /**
     * Static and taken from TabActivity in onCreateView, so every instance of this fragment drives
     * the same player as the activity.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * The adapter keeps this exact list, so loadTracks changes its contents in place and never
     * assigns a new list here.
     */
    private List<Track> mListItems;
    /**
     * Looked up in the activity's layout rather than the fragment's, so it outlives the fragment's
     * own views.
     */
    public static EditText inputSearch;
    private TextInputLayout inputLayoutSearch;
    private ImageView inputSearchImage;
    private SCService scService;
    private SCService scServiceV2;
    private final static String TAG = "SCFragment";
    private static Firebase mFirebaseRef;
    /**
     * Read again from SharedPreferences on each row or add click, so it is never stale for a queue
     * write.
     */
    private static String repoName;
    /**
     * Tags for which service produced the current list; the adapter uses them to pick the likes or
     * favorites count and how the stream URL is built.
     */
    private static int V1_API = 1;
    private static int V2_API = 2;
    /**
     * Sent as the "kind" parameter of each genre request; static, so a category picked earlier
     * carries over to new instances.
     */
    private static String genreCategory = "trending";
    private TextView noResultText;
    private static TextView mSelectedTrackTitle;
    private static ImageView mSelectedTrackImage;
    private ImageView mPlayerControl;
    private RecyclerView searchRecycler;
    private SimpleTrackRecyclerViewAdapter scAdapter;
    /**
     * Holds the same value as the adapter's APIVersion, since loadTracks sets both; used when
     * building the Track that goes to the queue and history.
     */
    private int apiVersion = 0;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_sc, container, false);

        mMediaPlayer = TabActivity.mMediaPlayer;

        mListItems = new ArrayList<>();

        // Must run before the listener and hint calls below, which use the views it finds.
        loadResources(view);

        addSearchImageListener();

        inputLayoutSearch.setHint("CLOUD SEARCH");

        // The hint is set again on every focus change, gained or lost.
        inputSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                inputLayoutSearch.setHint("CLOUD SEARCH");
            }

        });


        //hide keyboard on startup

        inputSearch.setVisibility(View.GONE);
        inputSearch.setVisibility(View.VISIBLE);


        addSearchInputListener();

        // scService answers text searches with TrackHolder; scServiceV2 answers genre requests
        // with TrackHolderV2.
        scService = SoundCloud.getService();
        scServiceV2 = SoundCloud.getServiceV2();

        // Loads a starting genre using the current genreCategory ("trending" unless a picker has
        // changed it); the response is handled in a callback, which uses scAdapter through
        // loadTracks.
        genreApiSearch("soundcloud:genres:danceedm");

        setupRecyclerView(searchRecycler);

        mFirebaseRef = Firebase_Handler.getInstance();

        // Hands this fragment to the activity's genre controller so its buttons can reach the
        // SCPanel methods.
        setGenreController();
        return view;
    }

    private void setGenreController() {
        // The panel is set first, then the controller's button and fab listeners are added.
        TabActivity.genreController.setSCPanel(this);
        TabActivity.genreController.addGenreBtnListeners();
        TabActivity.genreController.addFabListener();
    }

    /**
     * The recycler is given the ScaleInAnimationAdapter wrapper, not scAdapter itself; each row
     * scales in over 300 ms with an overshoot of tension 1.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        scAdapter = new SimpleTrackRecyclerViewAdapter(getActivity(), mListItems);
        AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(scAdapter);
        animationAdapter.setFirstOnly(false);
        animationAdapter.setDuration(300);
        animationAdapter.setInterpolator(new OvershootInterpolator(1.f));
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(animationAdapter);
    }

    /**
     * The keyboard is asked for only when the search field actually takes focus.
     */
    public void addSearchImageListener(){
        inputSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputSearch.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, InputMethodManager.SHOW_FORCED);
                }
            }
        });
    }


    /**
     * Only the recycler and the no-result text belong to this fragment's layout; the rest come
     * from the activity, so that layout must contain those ids.
     */
    private void loadResources(View view) {
        searchRecycler = view.findViewById(R.id.recyclerview);
        noResultText = view.findViewById(R.id.no_search_result);
        inputSearchImage = getActivity().findViewById(R.id.search_image);
        inputLayoutSearch = getActivity().findViewById(R.id.input_layout_search);
        inputSearch = getActivity().findViewById(R.id.edit_text_search);
        mSelectedTrackTitle = getActivity().findViewById(R.id.selected_track_title);
        mSelectedTrackImage = getActivity().findViewById(R.id.selected_track_image);
        mPlayerControl = getActivity().findViewById(R.id.player_control);

    }

    /**
     * Only the keyboard's search action starts a search; returning false for other actions leaves
     * them to the default handling.
     */
    private void addSearchInputListener(){
        inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // The spinner shown here is hidden again by loadTracks or by the request's
                    // failure callback.
                    TabActivity.spinner.setVisibility(View.VISIBLE);
                    updateSearch();

                    // Whatever view holds focus gives the window token used to close the keyboard;
                    // with no focused view the keyboard is left alone.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    return true;

                }

                return false;
            }

        });

    }

    /**
     * When attached to the search field it reruns updateSearch on every character change; the id
     * switch ignores any other view.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            switch (view.getId()){
                case R.id.edit_text_search:
                    updateSearch();
                    break;
            }

        }
        public void afterTextChanged(Editable editable) {
        }

    }

    /**
     * Builds the search query from the field's text, asks for up to 200 tracks, and on success
     * loads them as V1 tracks sorted by favorites.
     */
    private void updateSearch(){
        final String search = inputSearch.getText().toString();
        Log.d("updated_search", search);

        HashMap<String,String> params = new HashMap<>();
        params.put("q", search);
        params.put("filter", "all");
        params.put("limit", "200");
        params.put("linked_partitioning", "1");

        scService.getSearchTracks(params, new Callback<TrackHolder>() {
            @Override
            public void success(TrackHolder trackHolder, Response response) {
                Log.d(TAG, "First track title: " + response.getReason());
                Log.d("Searchsize", "Number of tracks returned: " + trackHolder.collection.size());
                // Sorting happens before loadTracks, so the list shows the most favorited tracks
                // first.
                loadTracks(V1_API, sortFavoritesTracks(trackHolder.collection));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Error: " + error);
                // The spinner is hidden on failure too, since loadTracks, which normally hides it,
                // does not run.
                TabActivity.spinner.setVisibility(View.GONE);
                Snackbar.make(searchRecycler, "Search Error - Try Again", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.error)).show();
            }
        });

    }

    /**
     * Sorts the given list in place, highest favorite count first, and returns that same list;
     * e.g. counts 5, 12, 0 become 12, 5, 0.
     */
    private List<Track> sortFavoritesTracks(List<Track> tracks){
        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track t1, Track t2) {
                // Comparing t2 to t1 rather than t1 to t2 gives the descending order.
                return Integer.valueOf(t2.getFavoriteCount()).compareTo(t1.getFavoriteCount());
            }
        });

        return tracks;
    }

    /**
     * Sets the API version in the fragment and the adapter before notifying, so the rows that
     * rebind read the new version.
     */
    private void loadTracks(int APIVersion, List<Track> tracks){

        apiVersion = APIVersion;
        scAdapter.updateAPIVersion(APIVersion);

        // With results the list is replaced and the no-result text hidden; with none the list is
        // emptied and the text shown, and both branches hide the spinner.
        if (tracks.size() != 0) {
            noResultText.setVisibility(View.GONE);
            TabActivity.spinner.setVisibility(View.GONE);
            // Clear and addAll keep the list instance the adapter holds; assigning a new list
            // would leave the adapter showing the old one.
            mListItems.clear();
            mListItems.addAll(tracks);
            scAdapter.notifyDataSetChanged();



        } else {
            mListItems.clear();
            noResultText.setVisibility(View.VISIBLE);
            TabActivity.spinner.setVisibility(View.GONE);
            scAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the category; it takes effect on the next genre request and does not fetch
     * anything itself.
     */
    @Override
    public void genreCategoryPicker(String genreInfo) {
        genreCategory = genreInfo;
    }


    @Override
    public void genrePicker(String genreName){
        Log.d(TAG, "genrePicker: " + genreName);
        genreApiSearch(genreName);
    }


    @Override
    public void progressSpinner(boolean onOff){
        if (onOff)
            TabActivity.spinner.setVisibility(View.VISIBLE);
        else
            TabActivity.spinner.setVisibility(View.GONE);

    }

    /**
     * Requests up to 200 tracks of the given genre, with genreCategory as the kind, and loads them
     * as V2 tracks.
     */
    private void genreApiSearch(final String genre){
        Map<String, String> params = new HashMap<>();
        params.put("kind", genreCategory);
        params.put("genre", genre);
        params.put("limit", "200");
        params.put("linked_partitioning", "1");

        scServiceV2.getGenreTracks(params, new Callback<TrackHolderV2>() {
            @Override
            public void success(TrackHolderV2 trackHolderV2, Response response) {
                Log.d(TAG, "Response: " + response.getReason());
                Log.d(TAG, "Response: " + "URL " + response.getUrl());
                Log.d(TAG, "Response: " + "Headers " + response.getHeaders());
                Log.d(TAG, "Response: " + "Body " + response.getBody());
                Log.d(TAG, "Number of tracks returned: " + trackHolderV2.collection.size());

                // V2 wraps each track in a Collection, so the tracks are unwrapped here; they keep
                // the server's order and are not sorted.
                List<Track> tracks = new ArrayList<>();
                for (Collection tracksInCollection : trackHolderV2.collection){
                    tracks.add(tracksInCollection.getTrack());
                }

                loadTracks(V2_API, tracks);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Error: " + error);
                TabActivity.spinner.setVisibility(View.GONE);
                Snackbar.make(searchRecycler, "Search Error - Try Again", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.error)).show();
            }
        });
    }
    /**
     * Its list is the fragment's mListItems, so every change made by loadTracks shows up here once
     * notifyDataSetChanged is called.
     */
    public class SimpleTrackRecyclerViewAdapter extends RecyclerView.Adapter<SimpleTrackRecyclerViewAdapter.ViewHolder> {

        /**
         * Resolved once in the constructor to the theme's selectableItemBackground resource, which
         * each new row then uses as its background.
         */
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<Track> mValues;
        private Track verifyTrack;
        private Firebase fireRef = Firebase_Handler.getInstance();
        /**
         * Set through updateAPIVersion from loadTracks; chooses likes or favorites for the count
         * and the form of the stream URL on playback.
         */
        private int APIVersion;

        /**
         * Throws IndexOutOfBoundsException for a position outside the list.
         */
        public Track getValueAt(int position) {
            return mValues.get(position);
        }

        public void updateAPIVersion(int APIVersion){this.APIVersion = APIVersion;}

        public SimpleTrackRecyclerViewAdapter(Context context, List<Track> items) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_page, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }


        /**
         * On Binding the data, the view is populated by the holder.
         * If the artwork is null in the JSON Response from SoundCloud then it will be dynamically assigned with a default
         * icon to the ImageView that will fill in the no-art response.
         */

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Kept on the holder so the click handlers below read the track this row shows at
            // click time, not the one at the bind position.
            holder.mBoundTrack = mValues.get(position);
            holder.mTextView.setText(mValues.get(position).getTitle());
            // V1 tracks show their favorite count, V2 tracks their likes count.
            if (APIVersion == V1_API)
                holder.mFavoritesCount.setText(""+ mValues.get(position).getFavoriteCount());
            else
                holder.mFavoritesCount.setText(""+ mValues.get(position).getLikesCount());

            holder.mPlaybackCount.setText("" + mValues.get(position).getPlaybackCount());

            // Split into hours, minutes left over and seconds left over; e.g. 3,725,000 ms gives 1
            // hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, shown as "01:02:05".
            final int millis = mValues.get(position).getDuration();
            String duration = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            holder.mDuration.setText(duration);

            // getUser must not return null here, or the bind fails.
            holder.mUser.setText("" + mValues.get(position).getUser().getUserName());

            // Reads queue/<repo name> once and writes the track only if no child has its ID as
            // key, so tapping twice does not queue it twice.
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The list may change before the read returns, so the track is the one this
                    // row shows now.
                    final Track selectedTrack = holder.mBoundTrack;
                    repoName = SharedPreferencesUtils.getRepoName(v.getContext());
                    fireRef.child("queue").child(repoName).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Only add the track if it isn't already a child of the queue.
                            String id = String.valueOf(selectedTrack.getID());
                            Log.d("firebase_child_exists", dataSnapshot.hasChild(id) + "");
                            if (!dataSnapshot.hasChild(id)) {
                                Snackbar.make(v, "Added: " + selectedTrack.getTitle(), Snackbar.LENGTH_SHORT).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.success)).show();
                                // V1 tracks keep their stream URL, while V2 tracks get one built
                                // from their uri plus "/stream"; the other fields are copied
                                // unchanged.
                                Track trackUpdate;
                                if (apiVersion == V1_API) {
                                    trackUpdate = new Track(selectedTrack.getTitle(),
                                            selectedTrack.getID(),
                                            selectedTrack.getStreamURL(),
                                            selectedTrack.getArtworkURL(),
                                            selectedTrack.getFavoriteCount(),
                                            selectedTrack.getPlaybackCount(),
                                            selectedTrack.getDuration(),
                                            selectedTrack.getUser(),
                                            0,
                                            apiVersion);
                                } else {
                                    trackUpdate = new Track(selectedTrack.getTitle(),
                                            selectedTrack.getID(),
                                            selectedTrack.getUri() + "/stream",
                                            selectedTrack.getArtworkURL(),
                                            selectedTrack.getFavoriteCount(),
                                            selectedTrack.getPlaybackCount(),
                                            selectedTrack.getDuration(),
                                            selectedTrack.getUser(),
                                            0,
                                            apiVersion);

                                }
                                // Written under the track's ID, the same key the hasChild check
                                // above looks for.
                                TabActivity.fireBase.writeTrack(repoName, id, trackUpdate);
                            }
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {

                        }
                    });
                }
            });

           // Playback order: clear the prepared flag, show title and art, open the drawer, reset
           // the player to the new source, start async preparation, then record the track in
           // history.
           holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Context context = v.getContext();
                    // The list may change before history answers, so the track is the one this
                    // row shows now.
                    final Track selectedTrack = holder.mBoundTrack;

                    // Set MediaPlayer to notPrepared state so upon changing tracks, it wouldn't
                    // prevent the user from re-pressing pause until the asynchronous thread prepares
                    // the new track.
                    TabActivity.isMediaPlayerPrepared = false;

                    // Refreshes the shared repoName; playback and history here do not use it.
                    repoName = SharedPreferencesUtils.getRepoName(v.getContext());
                    // Set Media Player value to the selected View.
                    mSelectedTrackTitle.setText(selectedTrack.getTitle());
                    // Tracks with no artwork URL show the app icon instead.
                    if (selectedTrack.getArtworkURL() != null)
                        Picasso.with(context).load(selectedTrack.getArtworkURL()).into(mSelectedTrackImage);
                    else
                        mSelectedTrackImage.setImageResource (R.mipmap.ic_launcher_app);
                    // stop then reset puts the player back in the idle state, the only state in
                    // which setDataSource is allowed.
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();

                    // setDataSource can throw IOException; the catch shows an error in the title
                    // in place of playing.
                    try {
                        ((TabActivity) getActivity()).openBottomDrawer();

                        if (APIVersion == V1_API) {
                            // Both forms carry the client id; V1 uses the stream URL as given, V2
                            // builds it from the uri.
                            mMediaPlayer.setDataSource(selectedTrack.getStreamURL() + "?client_id=" + Config.CLIENT_ID);
                            Log.d(TAG, "getStreamURL " + selectedTrack.getStreamURL());
                        }
                        else {
                            mMediaPlayer.setDataSource(selectedTrack.getUri() + "/stream?client_id=" + Config.CLIENT_ID);
                            Log.d(TAG, "getUri " + selectedTrack.getUri());
                        }

                        // Returns at once; the prepared state is reached later, and the history
                        // write below does not wait for it.
                        mMediaPlayer.prepareAsync();
                        // History lives under history/<signature> and is read once for each tap.
                        mFirebaseRef.child("history").child(SharedPreferencesUtils.getSignature(getContext())).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Before Saving the new selected track to History, I must ensure
                                // that the history only shows the last_selected HISTORY_SIZE tracks.

                                Track trackUpdate;
                                if (apiVersion == V1_API) {
                                    trackUpdate = new Track(selectedTrack.getTitle(),
                                            selectedTrack.getID(),
                                            selectedTrack.getStreamURL(),
                                            selectedTrack.getArtworkURL(),
                                            selectedTrack.getFavoriteCount(),
                                            selectedTrack.getPlaybackCount(),
                                            selectedTrack.getDuration(),
                                            selectedTrack.getUser(),
                                            0,
                                            apiVersion);
                                } else {
                                    trackUpdate = new Track(selectedTrack.getTitle(),
                                            selectedTrack.getID(),
                                            selectedTrack.getUri() + "/stream",
                                            selectedTrack.getArtworkURL(),
                                            selectedTrack.getFavoriteCount(),
                                            selectedTrack.getPlaybackCount(),
                                            selectedTrack.getDuration(),
                                            selectedTrack.getUser(),
                                            0,
                                            apiVersion);

                                }

                                // When the history holds HISTORY_SIZE or more entries, the first
                                // child in the snapshot is removed (the loop stops after one) and
                                // the new track is saved, so a full history keeps the same count.
                                if (dataSnapshot.getChildrenCount() >= HistoryFragment.HISTORY_SIZE){
                                    for (DataSnapshot trackSnapshot : dataSnapshot.getChildren()){
                                        Log.d("firebase_Child_remove", trackSnapshot.getKey() + "");
                                        mFirebaseRef.child("history").child(SharedPreferencesUtils.getSignature(getActivity())).child(trackSnapshot.getKey()).removeValue();
                                        Log.d("firebase_Child_remove", "History name: " + SharedPreferencesUtils.getSignature(getActivity()) + " Track: " + trackSnapshot.getKey());
                                        break;
                                    }
                                    TabActivity.fireBase.saveTrackToHistory(SharedPreferencesUtils.getSignature(getContext()), trackUpdate);
                                }
                                else {
                                    TabActivity.fireBase.saveTrackToHistory(SharedPreferencesUtils.getSignature(getContext()), trackUpdate);
                                }

                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {

                            }
                        });
                    } catch (IOException e) {
                        // The player stays reset with no source, and the title text turns into the
                        // error message in the error color.
                        e.printStackTrace();
                        mSelectedTrackTitle.setText("Loading Error - Try Again");
                        mSelectedTrackTitle.setTextColor(getResources().getColor(R.color.error));
                    }

                }

            });

            // Same artwork fallback as the bottom bar, applied to the row's own image.
            if (mValues.get(position).getArtworkURL() != null)
                Picasso.with(holder.mImageView.getContext()).load(mValues.get(position).getArtworkURL()).into(holder.mImageView);
            else
                holder.mImageView.setImageResource (R.mipmap.ic_launcher_app);
        }


        @Override
        public int getItemCount() {

            return mValues.size();
        }

        /**
         * Schedules one task 1500 ms later on the Timer's thread; it posts closeBottomDrawer to
         * the UI thread, then cancels the timer so its thread ends.
         */
        public void timerCloseDrawer() {
            final Timer t = new Timer();

            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TabActivity) getActivity()).closeBottomDrawer();
                        }
                    });
                    t.cancel();
                }
            }, 1500L);

        }

        /**
         * Finds each row's views once, so binding only sets their values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final ImageView mImageView;
            public final TextView mTextView;
            public final TextView mFavoritesCount;
            public final TextView mPlaybackCount;
            public final TextView mDuration;
            public final TextView mUser;
            public final LinearLayout btnAdd;
            /**
             * Replaced on every bind, because a holder is reused for different positions as the
             * list scrolls.
             */
            public Track mBoundTrack;

            public ViewHolder(View view) {

                super(view);

                mView = view;
                mImageView = view.findViewById(R.id.user_profile_image_inner);
                mTextView = view.findViewById(R.id.track_title);
                mFavoritesCount = view.findViewById(R.id.favorites);
                mPlaybackCount = view.findViewById(R.id.play_count);
                mDuration = view.findViewById(R.id.duration);
                mUser = view.findViewById(R.id.user_name);
                btnAdd = view.findViewById(R.id.btn_add);
            }

            /**
             * Adds the row's title to the default holder text for logging.
             */
            @Override
            public String toString() {
                return super.toString() + " '" + mTextView.getText();
            }
        }
    }
}
