/*
 * Robolectric tests check that in-app purchase state starts locked and stays locked for unpaid or
 * unverified purchases. They also check that this state drives interstitial ads, the history size
 * and analytics logging. Each test launches the app with base-class helpers, then reads static
 * flags on TabActivity and HistoryFragment. Purchases are seeded in the PlayStoreBilling double
 * before launch and consumed afterwards; toasts are read through ShadowToast, and analytics events
 * are read back from log output under the FirebaseAnalytics tag.
 */
package sound.staxx.big.soundpriority;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBilling;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sound.staxx.big.accounts.DialogHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchasesTest extends AppTestBase {

    @Test
    public void newUserStartsWithAdsOnAndHistoryLimited() {
        // The flag is set true before launch so the test proves that launch resets it rather than
        // keeping a value from earlier.
        TabActivity.isRemoveAds = true;
        launch();

        assertFalse(TabActivity.isRemoveAds());
        assertFalse(HistoryFragment.isUnlimitedHistory);
        // 10 is the history cap for users without the unlimited-history purchase.
        assertEquals(10, HistoryFragment.HISTORY_SIZE);
    }

    @Test
    public void ownedPurchasesWithUnverifiedSignatureUnlockNothingAtStartOrOnBillingBroadcast() {
        String adsToken = "tok-" + newUid();
        String historyToken = "tok-" + newUid();
        // Both products are registered as owned but with a signature that cannot verify, so the
        // app must treat them as not bought.
        PlayStoreBilling.addOwnedPurchase(TabActivity.SKU_REMOVE_ADS, purchaseJson(TabActivity.SKU_REMOVE_ADS, adsToken), "bogus-signature");
        PlayStoreBilling.addOwnedPurchase(TabActivity.SKU_UNLIMITED_HISTORY, purchaseJson(TabActivity.SKU_UNLIMITED_HISTORY, historyToken), "bogus-signature");
        try {
            launchSignedIn(newUid());
            assertFalse(TabActivity.isRemoveAds());
            assertFalse(HistoryFragment.isUnlimitedHistory);
            assertEquals(10, HistoryFragment.HISTORY_SIZE);

            // removeAds and the purchases-updated broadcast make the app check purchases again
            // after startup; neither may unlock anything with the bad signature.
            activity.removeAds();
            activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
            idle();
            assertFalse(TabActivity.isRemoveAds());
            assertFalse(HistoryFragment.isUnlimitedHistory);
        } finally {
            // Tokens are consumed in finally so the owned purchases are dropped even when an
            // assertion fails.
            PlayStoreBilling.consumePurchase(adsToken);
            PlayStoreBilling.consumePurchase(historyToken);
        }
    }

    @Test
    public void removeAdsDonateAndUpgradeHistoryEachFailUnpaidAndChangeNothing() {
        launchToTabs();

        // Each purchase path fails here and must show an error toast; the toast count is
        // cumulative, so it rises 1, 2, 3.
        selectDrawerItem(R.id.remove_ads);
        assertErrorToast(1);
        selectDrawerItem(R.id.donate);
        assertErrorToast(2);
        selectDrawerItem(R.id.upgrade_music_history);
        // The history upgrade item first switches to the history tab, where the upgrade button
        // lives.
        assertTrue(visible(R.id.input_layout_clear));
        click(view(R.id.upgrade_history));
        assertErrorToast(3);

        assertFalse(TabActivity.isRemoveAds());
        assertFalse(HistoryFragment.isUnlimitedHistory);
        assertEquals(10, HistoryFragment.HISTORY_SIZE);
        // After the failures, the upgrade button keeps its original label and no donation event
        // reaches analytics.
        assertEquals(activity.getString(R.string.label_upgrade_history), ((TextView) view(R.id.upgrade_history)).getText().toString());
        assertFalse(analyticsEvents().contains("donation"));
    }

    @Test
    public void everySecondPreparedTrackShowsAnInterstitialUntilAdsAreRemoved() {
        launchToTabs();
        RecyclerView chart = chartLoaded();
        InterstitialAd ad = TabActivity.mInterstitialAd;

        // The interstitial shows on every second prepared track: rows 0 and 2 show nothing, rows 1
        // and 3 show it, giving two shows.
        playRow(chart, 0);
        assertFalse(ad.isShowing());
        playRow(chart, 1);
        assertTrue(ad.isShowing());
        closeAdAndReload(ad);
        playRow(chart, 2);
        assertFalse(ad.isShowing());
        playRow(chart, 3);
        assertTrue(ad.isShowing());
        closeAdAndReload(ad);
        assertEquals(2, ad.getShowCount());

        // After removeAds, rows 4 and 5, which would otherwise trigger a third show, leave the
        // show count at 2.
        activity.removeAds();
        playRow(chart, 4);
        playRow(chart, 5);
        assertFalse(ad.isShowing());
        assertEquals(2, ad.getShowCount());
    }

    @Test
    public void rateMeOpensTheStorePage() {
        launchToTabs();

        selectDrawerItem(R.id.rate_me);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=sound.staxx.big.soundpriority"), store.getData());
    }

    @Test
    public void signUpJoinPlayShareAndSyncAreLoggedToAnalytics() {
        launch();
        waitUntil("onboarding", () -> visible(R.id.onboarding_layout));
        click(view(R.id.signup_button_email));
        // A fresh email per run keeps this sign-up from colliding with accounts made by other
        // tests.
        DialogHandler.emailField.setText(newUid() + "@example.com");
        ((EditText) DialogHandler.cSignUpdialog.findViewById(R.id.edit_password)).setText("secret1");
        click(DialogHandler.cSignUpdialog.findViewById(R.id.signup_btn));
        // Signing up logs signup_email and joins a repo before the tabs appear.
        waitUntil("joined repo", () -> analyticsEvents().contains("joined_repo"));
        assertTrue(analyticsEvents().contains("signup_email"));
        waitUntil("main tabs", () -> visible(R.id.drawer_layout));

        RecyclerView chart = chartLoaded();
        String title = rows(chart, R.id.track_title).get(0);
        playRow(chart, 0);
        // Event strings carry their parameter map, so the substring match pins the exact title of
        // the first row.
        waitUntil("history event", () -> analyticsEvents().contains("music_history {track_title=" + title + "}"));
        click(chart.getChildAt(0).findViewById(R.id.btn_add));
        waitUntil("shared event", () -> analyticsEvents().contains("music_shared {track_title=" + title + "}"));

        selectDrawerItem(R.id.group_playlist);
        assertTrue(visible(R.id.sync_btn));
        click(view(R.id.sync_btn));
        waitUntil("sync event", () -> analyticsEvents().contains("selected_sync"));
        DialogHandler.qSyncInfodialog.dismiss();
        // A second sync tap switches sync again, and 1600 ms then pass, the delay after which
        // QueueTest sees a sync tap's scheduled work happen.
        click(view(R.id.sync_btn));
        pass(1600);
    }

    private void launchToTabs() {
        launchSignedIn(newUid());
        waitUntil("main tabs", () -> visible(R.id.drawer_layout));
    }

    private RecyclerView chartLoaded() {
        // Waits for the adapter to exist and hold at least six rows, since the ad test plays rows
        // 0 to 5.
        waitUntil("chart", () -> list(0).getAdapter() != null && list(0).getAdapter().getItemCount() >= 6);
        RecyclerView chart = list(0);
        rows(chart, R.id.track_title);
        return chart;
    }

    private void playRow(RecyclerView chart, int row) {
        click(chart.getChildAt(row));
        // Polls up to 20 times 50 ms, about one second of looper time, for the player to report
        // prepared, and fails naming the row if it never does.
        for (int i = 0; i < 20 && !TabActivity.isMediaPlayerPrepared; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("track " + row + " prepared", TabActivity.isMediaPlayerPrepared);
    }

    private void closeAdAndReload(InterstitialAd ad) {
        ad.close();
        waitUntil("ad reloaded", ad::isLoaded);
    }

    private void assertErrorToast(int shown) {
        // ShadowToast counts every toast shown in the test, so callers pass the running total; the
        // latest toast must start with Error purchasing.
        assertEquals(shown, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
    }

    /**
     * Joins the messages logged under the FirebaseAnalytics tag with newlines, so callers match
     * event names and parameter maps by substring.
     */
    private static String analyticsEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return String.join("\n", events);
    }

    /**
     * Builds an owned-purchase JSON body whose order id and purchase token both come from token,
     * so each token consumed later picks out one purchase.
     */
    private static String purchaseJson(String sku, String token) {
        return "{\"orderId\":\"GPA.0000-" + token + "\",\"packageName\":\"sound.staxx.big.soundpriority\",\"productId\":\""
                + sku + "\",\"purchaseTime\":1500000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
    }
}
