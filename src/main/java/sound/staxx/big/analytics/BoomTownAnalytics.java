/*
 * Static helpers that send named events to FirebaseAnalytics. Each public logEvent method pairs
 * one constant from Event with the caller's Bundle and passes both to the private logEvent, which
 * writes a debug log line and then forwards them. The two build methods create the Bundle for the
 * track events, each holding only the track title under the one Param key.
 */
package sound.staxx.big.analytics;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import sound.staxx.big.soundcloud.Track;

/**
 * 
 * Helper class for building an arguments objects for tracking Firebase events.
 *
 */
public final class BoomTownAnalytics {

    /**
     * Simple class name, used as the log tag.
     */
    private static final String TAG = BoomTownAnalytics.class.getSimpleName();

    /**
     * Only static members are used, and the constructor does nothing.
     */
    protected BoomTownAnalytics() {
    }

    /***
     * This method is used to log an event to Firebase
     *
     * @param analytics The FirebaseAnalytics instance used to log the event
     * @param eventName The event name to order activities
     * @param data The data involved in the event
     */
    private static void logEvent(FirebaseAnalytics analytics, String eventName, Bundle data) {
        // A null Bundle is logged as an empty string, so events sent without parameters are
        // allowed.
        Log.d(TAG, "logEvent : " + eventName + ", data : " + (data == null ? "" : data.toString()));
        // analytics must not be null. The debug line above is written first, so the event appears
        // in the log even if this call throws.
        analytics.logEvent(eventName, data);
    }

    // Events

    /**
     * Logs a sign up event completed via email to Firebase
     */
    public static void logEventSignupEmail(FirebaseAnalytics analytics, Bundle params) {
        logEvent(analytics, Event.SIGNUP_EMAIL, params);
    }


    /**
     * The methods from here on differ only in the Event constant they pass.
     */
    public static void logEventSignupFacebook(FirebaseAnalytics analytics, Bundle params) {
        logEvent(analytics, Event.SIGNUP_FACEBOOK, params);
    }

    public static void logEventJoinedRepo(FirebaseAnalytics analytics, Bundle params) {
        logEvent(analytics, Event.JOINED_REPO, params);
    }

    public static void logEventSelectedSync(FirebaseAnalytics analytics, Bundle params) {
        logEvent(analytics, Event.SELECTED_SYNC, params);
    }

    public static void logEventMusicHistory(FirebaseAnalytics analytics, Bundle params) {
        logEvent(analytics, Event.MUSIC_HISTORY, params);
    }

    public static void logEventMusicShared(FirebaseAnalytics analytics, Bundle params) {
        logEvent(analytics, Event.MUSIC_SHARED, params);
    }

    public static void logEventPurchaseUnlimitedHistory(FirebaseAnalytics analytics, Bundle params) {
        logEvent(analytics, Event.PURCHASE_UNLIMITED_HISTORY, params);
    }

    public static void logEventPurchaseDonation(FirebaseAnalytics analytics, Bundle params) {
        logEvent(analytics, Event.PURCHASE_DONATION, params);
    }

    public static void logEventPurchaseRemoveAds(FirebaseAnalytics analytics, Bundle params) {
        logEvent(analytics, Event.PURCHASE_REMOVE_ADS, params);
    }

    // Params

    public static Bundle buildMusicHistoryParams(Track track) {
        // track must not be null; a null title is stored as a null value under track_title.
        return buildMusicHistory(track.getTitle());
    }

    /**
     * Builds the same shape as the history bundle: a single track_title entry.
     */
    public static Bundle buildMusicSharedParams(Track track) { return buildMusicShared(track.getTitle()) ; }

    private static Bundle buildMusicHistory(String trackTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(Param.TRACK_TITLE, trackTitle);
        return bundle;
    }

    private static Bundle buildMusicShared(String trackTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(Param.TRACK_TITLE, trackTitle);
        return bundle;
    }

    // Inner classes

    public static class Event {
        protected Event() {

        }
        // Event names logged to Firebase.
        public static final String SIGNUP_EMAIL = "signup_email";
        public static final String SIGNUP_FACEBOOK = "signup_facebook";
        public static final String JOINED_REPO = "joined_repo";
        public static final String SELECTED_SYNC = "selected_sync";
        public static final String MUSIC_HISTORY = "music_history";
        public static final String MUSIC_SHARED = "music_shared";
        /**
         * The sent names of the purchase constants drop the purchase prefix: PURCHASE_DONATION
         * sends donation.
         */
        public static final String PURCHASE_UNLIMITED_HISTORY = "unlimited_history";
        public static final String PURCHASE_DONATION = "donation";
        public static final String PURCHASE_REMOVE_ADS = "remove_ads";
    }

    public static class Param {
        protected Param() {
        }

        /**
         * The only parameter key; both track bundles use it.
         */
        public static final String TRACK_TITLE = "track_title";
        
    }
}
