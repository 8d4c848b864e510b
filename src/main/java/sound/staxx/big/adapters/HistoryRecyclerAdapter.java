/*
 * Shows a list of tracks as rows with artwork, title and an hh:mm:ss duration, and turns a tap on
 * a row into playback. Each bind stores the row's Track in its ViewHolder. At tap time the row's
 * click listener reads that track, fills the bottom drawer's title and image in the activity,
 * resets the shared MediaPlayer and starts preparing the stream. The row's menu button reports its
 * adapter position to an OnFeedItemClickListener, which must be set before any tap. The track list
 * is held by reference, so a caller that changes it through removeValue or setTrackList has to
 * notify the adapter itself.
 */
package sound.staxx.big.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import sound.staxx.big.soundcloud.Track;
import sound.staxx.big.soundpriority.R;
import sound.staxx.big.soundpriority.TabActivity;

public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.ViewHolder>
{
    /**
     * Filled by the constructor with the theme's selectableItemBackground; its resourceId becomes
     * mBackground, the drawable each inflated row gets as its background.
     */
    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;
    // =========================================================================
    // VARIABLES
    // =========================================================================
    private List<Track> trackList;
    /**
     * Player passed in by the caller and shared by all rows; every row tap stops, resets and
     * re-sources it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * These two views belong to the activity layout, not to a row, and are looked up once in the
     * constructor, so the activity's content view must already contain them.
     */
    private TextView mSelectedTrackTitle;
    private ImageView mSelectedTrackImage;
    private static Firebase mFirebaseRef;
    private Activity activity;
    /**
     * Stays null until setOnFeedItemClickListener is called, and is read only when a menu button
     * is clicked.
     */
    private OnFeedItemClickListener onFeedItemClickListener;
    // =========================================================================
    // CLASS
    // =========================================================================
    public HistoryRecyclerAdapter(Activity activity, Context context, List<Track> items, MediaPlayer mMediaPlayer, Firebase ref)
    {
        // With resolveRefs true, theme references are followed, so resourceId names the final
        // drawable rather than another attribute.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        this.activity = activity;
        mFirebaseRef = ref;
        mBackground = mTypedValue.resourceId;
        // Stored as given, not copied, so later changes the caller makes to items show up in this
        // adapter.
        trackList = items;
        this.mMediaPlayer = mMediaPlayer;
        this.mSelectedTrackTitle = activity.findViewById(R.id.selected_track_title);
        this.mSelectedTrackImage = activity.findViewById(R.id.selected_track_image);
    }

    /**
     * @return Track
     * @param position
     *           Track at that position in the list
     */
    public Track getValueAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return trackList.get(position);
    }

    /**
     * @param position
     *            Removes a track from the list
     */
    public void removeValue(int position) {
        // Only the list shrinks; the RecyclerView is not told, so the caller must call a notify
        // method afterwards or bound rows will refer to shifted positions.
        trackList.remove(position);
    }
    
    // =========================================================================
    // RECYCLER VIEW FUNCTIONS
    // =========================================================================
    @Override
    public HistoryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView adds the row itself, but passing the
        // parent still gives the row its layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        view.setBackgroundResource(mBackground);
        final ViewHolder viewHolder = new ViewHolder(view);
        // The menu listener is attached once per holder and reads the position at click time. That
        // position stays correct after items move.
        setupClickableViews(view, viewHolder);
        return viewHolder;
    }

    private void setupClickableViews(final View view, final ViewHolder cellFeedViewHolder) {
        cellFeedViewHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has been
                // removed and layout has not caught up yet, and that value is passed on unchanged.
                int adapterPosition = cellFeedViewHolder.getAdapterPosition();
                onFeedItemClickListener.onMoreClick(v, adapterPosition);
            }
        });
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Kept on the holder so the click listener below plays whichever track was bound most
        // recently, not the track from the holder's first bind.
        holder.mBoundTrack = trackList.get(position);
        holder.mTextView.setText(trackList.get(position).getTitle());

        /***
         * Get duration from trackList and format into 00:00:00
         */
        int milliPlayer = trackList.get(position).getDuration();
        // Each unit subtracts what the larger unit already took. For 3,725,000 ms: hour = 1,
        // minute = 62 - 60 = 2, second = 3725 - 62 * 60 = 5, giving 01:02:05. Durations of 100
        // hours or more print more than two hour digits.
        long hour = TimeUnit.MILLISECONDS.toHours(milliPlayer);
        long minute = TimeUnit.MILLISECONDS.toMinutes(milliPlayer) - TimeUnit.HOURS.toMinutes(hour);
        long second = TimeUnit.MILLISECONDS.toSeconds(milliPlayer) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliPlayer));
        String duration = String.format("%02d:%02d:%02d", hour, minute, second);
        holder.mDuration.setText(duration);

        // A new listener replaces the previous one on every bind of this holder.
        holder.mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context context = v.getContext();

                /**
                 * When track is selected
                 */
                TabActivity.isMediaPlayerPrepared = false;

                /**
                 * Set title in bottom drawer header
                 */
                mSelectedTrackTitle.setText(holder.mBoundTrack.getTitle());

                /**
                 * Load track image in bottom drawer
                 */

                    if (holder.mBoundTrack.getArtworkURL()!= null) {
                        Picasso.with(context).load(holder.mBoundTrack.getArtworkURL())
                        .into(mSelectedTrackImage);
                } else {
                    mSelectedTrackImage.setImageResource(R.mipmap.ic_launcher_app);
                }


                // stop and then reset return the player to its idle state. setDataSource works
                // only from that state, so without the reset it throws IllegalStateException on a
                // player that was already in use.
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                /**
                 * Try to start media player and stream audio
                 */
                try {
                    ((TabActivity) activity).openBottomDrawer();
                    mMediaPlayer.setDataSource(holder.mBoundTrack.getStreamURL() + "?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");
                    // prepareAsync returns at once and the stream loads in the background, so
                    // nothing in this listener waits for it.
                    mMediaPlayer.prepareAsync();
                } catch (IOException e) {
                    // The drawer is opened before setDataSource, so it stays open and shows the
                    // error when loading fails here.
                    e.printStackTrace();
                    // The error text and colour stay on the drawer title until other code changes
                    // them.
                    mSelectedTrackTitle.setText("Loading Error - Try Again");
                    mSelectedTrackTitle.setTextColor(activity.getResources().getColor(R.color.error));
                }
            }
        });

        // The else branch matters for recycled rows: without it, a track with no artwork would
        // keep the image of the track the row showed before.
        if (trackList.get(position).getArtworkURL() != null)
        {
            Picasso.with(holder.mImageView.getContext()).load(trackList.get(position).getArtworkURL())
                    .into(holder.mImageView);
        } else
        {
            holder.mImageView.setImageResource(R.mipmap.ic_launcher_app);
        }
    }

    /**
     * Must be set before any menu button is tapped, because the button listener calls it directly.
     */
    public void setOnFeedItemClickListener(final OnFeedItemClickListener onFeedItemClickListener) {
        this.onFeedItemClickListener = onFeedItemClickListener;
    }
   
    @Override
    public int getItemCount() 
    {
        return trackList.size();
    }

    /**
     * Swaps the reference only; the caller has to notify the adapter so rows are redrawn.
     */
    public void setTrackList(List<Track> items)
    {
        trackList = items;
    }
    
    /*****************************************
     * Close drawer after a defined period of time
     */
    public void timerCloseDrawer()
    {
        // Each call creates its own Timer, and the drawer closes 1500 ms later. The task runs on
        // the timer's background thread, which ends with it.
        final Timer myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // closeBottomDrawer works on views, so it is posted to the UI thread instead of
                // running on the timer thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TabActivity) activity).closeBottomDrawer();
                    }
                });
                myTimer.cancel();
            }
        }, 1500);
    }
// =========================================================================
// INNER CLASS ViewHolder
// =========================================================================
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final ImageView mImageView;
        public final TextView mTextView;
        public final TextView mDuration;
        public final LinearLayout btnMore;
        public final ImageView mBorderUserImage;
        /**
         * Set on every bind and read by the row's click listener when the row is tapped.
         */
        public Track mBoundTrack;

        public ViewHolder(View view)
        {
            super(view);
            mBorderUserImage = view.findViewById(R.id.user_profile_image_outer);
            mView = view;
            mImageView = view.findViewById(R.id.queue_track_image);
            mTextView = view.findViewById(R.id.queue_track_title);
            // The menu button is a LinearLayout found by id, and a tap anywhere inside it counts
            // as the click.
            btnMore = view.findViewById(R.id.queue_vote_btn);
            mDuration = view.findViewById(R.id.duration);
        }

        @Override
        public String toString() {
            // Appends the title shown in the row, for log and debug output.
            return super.toString() + " '" + mTextView.getText();
        }
    }

    public interface OnFeedItemClickListener {

        /**
         * position comes from getAdapterPosition and may be RecyclerView.NO_POSITION.
         */
        void onMoreClick(View view, int position);

    }
}
