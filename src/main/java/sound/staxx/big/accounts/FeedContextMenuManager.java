package sound.staxx.big.accounts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows at most one FeedContextMenu, in the activity's content view beside the button that opened
 * it, and keeps it beside its row while the list scrolls.
 */
public class FeedContextMenuManager {

    private static FeedContextMenuManager instance;

    private FeedContextMenu contextMenuView;
    private int shownFor = RecyclerView.NO_POSITION;

    private FeedContextMenuManager() {
    }

    public static FeedContextMenuManager getInstance() {
        if (instance == null) {
            instance = new FeedContextMenuManager();
        }
        return instance;
    }

    /**
     * Opens the menu for the row beside the tapped view; closes it instead when it is already open
     * for that row. A menu open for another row moves to this one.
     */
    public void toggleContextMenuFromView(View openingView, int feedItem,
                                          FeedContextMenu.OnFeedContextMenuItemClickListener listener) {
        if (contextMenuView != null) {
            // A menu already taken off screen (say by a closing activity) counts as not showing.
            boolean sameRow = shownFor == feedItem && contextMenuView.getParent() != null;
            hideContextMenu();
            if (sameRow) {
                return;
            }
        }
        showContextMenuFromView(openingView, feedItem, listener);
    }

    private void showContextMenuFromView(View openingView, int feedItem,
                                         FeedContextMenu.OnFeedContextMenuItemClickListener listener) {
        ViewGroup root = openingView.getRootView().findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        FeedContextMenu menu = new FeedContextMenu(openingView.getContext());
        menu.bindToItem(feedItem);
        menu.setOnFeedMenuItemClickListener(listener);
        menu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Left of the button, level with its top, kept inside the content view.
        int[] button = new int[2];
        int[] origin = new int[2];
        openingView.getLocationOnScreen(button);
        root.getLocationOnScreen(origin);
        int x = button[0] - origin[0] - menu.getMeasuredWidth();
        int y = button[1] - origin[1];
        if (y + menu.getMeasuredHeight() > root.getHeight()) {
            y = root.getHeight() - menu.getMeasuredHeight();
        }
        menu.setTranslationX(Math.max(0, x));
        menu.setTranslationY(Math.max(0, y));

        contextMenuView = menu;
        shownFor = feedItem;
    }

    public void hideContextMenu() {
        if (contextMenuView != null) {
            contextMenuView.dismiss();
            contextMenuView = null;
        }
        shownFor = RecyclerView.NO_POSITION;
    }

    /** Moves the menu with the list; hides it once its row is no longer shown. */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (contextMenuView == null) {
            return;
        }
        if (recyclerView.findViewHolderForAdapterPosition(shownFor) == null) {
            hideContextMenu();
        } else {
            contextMenuView.setTranslationY(contextMenuView.getTranslationY() - dy);
        }
    }
}
