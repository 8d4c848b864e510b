/*
 * Routes taps in the navigation drawer to the owning TabActivity. The constructor registers the
 * item listener at once. selectDrawerItem maps each menu id to a pager page (0 for SoundCloud, 1
 * for group play, 2 for music history), optionally opens a dialog, purchase or invite, and closes
 * the drawer. Search focus goes through the static SCFragment.inputSearch field, and dialogs go
 * through static DialogHandler methods.
 */
package sound.staxx.big.utils;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.soundpriority.R;
import sound.staxx.big.soundpriority.SCFragment;
import sound.staxx.big.soundpriority.TabActivity;

public class DrawerListener {

    private DrawerHandler drawerHandler;

    private TabActivity activity;
    private NavigationView nvDrawer;
    private DrawerLayout drawerLayout;

    public DrawerListener(TabActivity activity, NavigationView nvDrawer, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.nvDrawer = nvDrawer;
        this.drawerLayout = drawerLayout;
        // The handler is created before the listener is registered, so a tap on the invite item
        // always finds it set.
        this.drawerHandler = new DrawerHandler(activity);
        setupDrawerContent(nvDrawer);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        // Returning true for every item, including ids with no case below, shows
                        // the tapped item as selected.
                        return true;
                    }
                }
        );
    }

    public void selectDrawerItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            //SoundCloud
            case R.id.soundcloud_search:
                activity.viewPageChooser(0);
                activity.closeLeftDrawer();
                // The page is switched before focus is requested. toggleSoftInput then hides the
                // keyboard if it is already showing; otherwise it forces it open with SHOW_FORCED,
                // which keeps it up until it is hidden explicitly.
                SCFragment.inputSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                break;
            case R.id.soundcloud_explore:
                activity.viewPageChooser(0);
                activity.closeLeftDrawer();

                DialogHandler.showGenreDialog ();
                break;

            //Group Play
            case R.id.group_playlist:
                activity.viewPageChooser(1);
                activity.closeLeftDrawer();
                break;
            case R.id.group_invite_friends:
                drawerHandler.inviteFriends();
                activity.closeLeftDrawer();

                break;
            // group_play_toggle, like group_playlist and upgrade_music_history, only switches page
            // and closes the drawer.
            case R.id.group_play_toggle:
                activity.viewPageChooser(1);
                activity.closeLeftDrawer();

                break;
             case R.id.create_repo:
                activity.viewPageChooser(1);
                activity.closeLeftDrawer();
                // The repo dialogs open after the drawer has closed.
                DialogHandler.showRepoDialog();
                break;
            case R.id.join_repo:
                activity.viewPageChooser(1);
                activity.closeLeftDrawer();
                DialogHandler.showJoinRepoDialog();
                break;
            //Music history
            case R.id.music_history:
                activity.viewPageChooser(2);
                activity.closeLeftDrawer();

                break;
            case R.id.music_history_clear:
                activity.viewPageChooser(2);
                // The clear-history dialog is requested before the drawer closes, the reverse of
                // the repo cases.
                DialogHandler.showClearHistoryDialog();
                activity.closeLeftDrawer();

                break;
            case R.id.upgrade_music_history:
                activity.viewPageChooser(2);
                activity.closeLeftDrawer();

                break;


            //Settings
            case R.id.remove_ads:
                activity.removeAdsGooglePurchase();
                activity.closeLeftDrawer();

                break;
            case R.id.donate:
                activity.donateGooglePurchase();
                activity.closeLeftDrawer();

                break;
            case R.id.rate_me:
                activity.rateMe();
                activity.closeLeftDrawer();

                break;
            case R.id.sign_out:
                // The stored signature is removed before the sign-out transition. This is the only
                // case that leaves the drawer open.
                SharedPreferencesUtils.remove(activity, SharedPreferencesUtils.KEY_SIGNATURE);
                activity.signoutTransition();
                break;

        }

    }


}
