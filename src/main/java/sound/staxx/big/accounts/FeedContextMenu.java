/*
 * Builds a vertical menu on a dark background from a layout and wires four buttons to a listener.
 * Each button reports the row position last passed to bindToItem. The listener and position are
 * read when a button is clicked, so both can be set after construction. dismiss takes the menu off
 * whatever view group holds it.
 */
package sound.staxx.big.accounts;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import sound.staxx.big.soundpriority.R;

/**
 * A small menu for one history row: add to queue, remove, download or cancel. Each action calls
 * the listener with the row's position.
 */
public class FeedContextMenu extends LinearLayout {

    /**
     * Stays -1 until bindToItem is called, so a click before binding reports -1.
     */
    private int feedItem = -1;
    /**
     * While null, every button click is ignored.
     */
    private OnFeedContextMenuItemClickListener onItemClickListener;

    public FeedContextMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.dark));
        // Attaching the inflated layout to this view makes the buttons its children, so the
        // findViewById calls below can find them; this must come first.
        LayoutInflater.from(context).inflate(R.layout.view_feed_context_menu, this, true);
        findViewById(R.id.btnAddTrack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onAddTrackClick(feedItem);
                }
            }
        });
        findViewById(R.id.btnRemoveTrack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRemoveTrackClick(feedItem);
                }
            }
        });
        findViewById(R.id.btnDownloadTrack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onDownloadTrackClick(feedItem);
                }
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onCancelClick(feedItem);
                }
            }
        });
    }

    /** The row position the actions report. */
    public void bindToItem(int feedItem) {
        // No range check: any int, including -1, is passed to the listener unchanged.
        this.feedItem = feedItem;
    }

    public void setOnFeedMenuItemClickListener(OnFeedContextMenuItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Removes the menu from the view it was added to. */
    public void dismiss() {
        // Does nothing when the menu has no parent, so a second call, or a call on a menu never
        // added, has no effect.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * One callback per button, each given the bound row position.
     */
    public interface OnFeedContextMenuItemClickListener {
        void onAddTrackClick(int feedItem);

        void onRemoveTrackClick(int feedItem);

        void onDownloadTrackClick(int feedItem);

        void onCancelClick(int feedItem);
    }
}
