/*
 * Runs the app's single main screen. It shows onboarding and sign-in (Facebook or email dialogs),
 * and after sign-in a three-page tabbed pager with toolbar controls that change per page. It also
 * drives one shared MediaPlayer whose progress appears in a right-side drawer, and it handles
 * interstitial ads and in-app billing. onCreate wires these in a fixed order and then chooses
 * between the main-screen and onboarding splash, based on whether SharedPreferencesUtils holds a
 * stored signature. Firebase_Handler calls back into updateRepoName, updateLoginRepoName,
 * updateLayoutVisibility and displayError to finish sign-up or login, and the public static fields
 * hold player, billing, ad and Firebase state that any class can reach.
 */
package sound.staxx.big.soundpriority;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.client.Firebase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.adapters.onboardingPagerAdapter;
import sound.staxx.big.analytics.BoomTownAnalytics;
import sound.staxx.big.animators.adapters.TransformationAdapterWrapper;
import sound.staxx.big.animators.pager.SquareViewPagerIndicator;
import sound.staxx.big.firebase.Firebase_Handler;
import sound.staxx.big.google_in_app_pay.IabBroadcastReceiver;
import sound.staxx.big.google_in_app_pay.IabHelper;
import sound.staxx.big.google_in_app_pay.IabResult;
import sound.staxx.big.google_in_app_pay.Inventory;
import sound.staxx.big.google_in_app_pay.Purchase;
import sound.staxx.big.soundcloud.GenreController;
import sound.staxx.big.utils.CustomCircularProgress;
import sound.staxx.big.utils.DrawerListener;
import sound.staxx.big.utils.LineProgress;
import sound.staxx.big.utils.MaterialEffects;
import sound.staxx.big.utils.OnProgressTrackListener;
import sound.staxx.big.utils.SharedPreferencesUtils;

/**
 * Acts as the failure listener for the App Invite GoogleApiClient, the DataBaseListener passed to
 * Firebase_Handler, and the listener that IabBroadcastReceiver notifies when purchases change.
 */
public class TabActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, Firebase_Handler.DataBaseListener, IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Log tag shared by the Facebook and Firebase auth logging and the media player error log.
     */
    final String TAG = "facebook_auth_firebase";
    private ViewPager viewPager;
    /**
     * Unselected tab icons, indexed by pager position: 0 is SCFragment, 1 is QueueFragment, 2 is
     * HistoryFragment.
     */
    private int[] tabIcons = {R.drawable.soundcloud, R.drawable.earth, R.drawable.clock};
    /**
     * Selected-tab icons at the same positions, swapped in by onPageSelected; position 0 uses the
     * same drawable in both arrays.
     */
    private int[] tabIconsOrange = {R.drawable.soundcloud, R.drawable.earth_white, R.drawable.clock_white};
    private TabLayout tabLayout;
    private static RelativeLayout facebookBtn;
    private RelativeLayout facebookSigninBtn, signinEmailBtn, loginEmailBtn;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private GoogleApiClient mGoogleApiClient;
    private DialogHandler dsHandler;
    private ViewPager onboardingPager;
    private SquareViewPagerIndicator indicator;
    private AppBarLayout ablTop, ablBottom;
    private Toolbar toolbar;
    private TextInputLayout inputSearchView, addFriendsView, clearHistoryView;
    private ImageView searchImage, addImage, clearImage, menu, mPlayerControl;
    private LinearLayout genreTab;
    public static ProgressBar spinner;
    /**
     * Both auth handlers come from the Firebase_Handler built in onCreate and are kept static so
     * they can be reached outside this activity.
     */
    public static Firebase.AuthResultHandler authHandler, authHandlerLogin;
    /**
     * Single player shared by the whole screen; onDestroy releases it and sets it to null.
     */
    public static MediaPlayer mMediaPlayer;
    private static TextView mSelectedTrackTitle;
    private static TextView mSelectedTrackDuration;
    private DrawerLayout drawerLayout;
    private CallbackManager callbackManager;
    private String deepLink;
    public static Firebase_Handler fireBase;
    private View onboardingLayout;
    public static GenreController genreController;
    private NavigationView nvDrawer;
    private CoordinatorLayout mainView;
    private CustomCircularProgress circularProgress;
    private LineProgress lineProgress;
    /**
     * Shown only while the queue page (position 1) is selected, and hidden again on sign-out.
     */
    private FloatingActionButton syncBtn;
    //events
    private static FirebaseAnalytics mFirebaseAnalytics;
    // Google In App
    // (arbitrary) request code for the purchase flow
    public static final int PURCHASE_REQUEST = 101;
    // Does the user have the premium upgrade?
    public static boolean isRemoveAds = false;
    // The helper object
    public static IabHelper mHelper;
    public IabBroadcastReceiver mBroadcastReceiver;
    // SKUs for our products: the premium upgrade (non-consumable)
    public static final String SKU_REMOVE_ADS = "sound.staxx.big.remove.ads";
    //SKU for unlimited history feature
    public static final String SKU_UNLIMITED_HISTORY = "sound.staxx.big.unlimited.history";
    //SKU for donate
    public static final String SKU_DONATE = "sound.staxx.big.donate";

    // Ads
    public static InterstitialAd mInterstitialAd;
    /**
     * Counts prepared tracks since the last interstitial attempt. With SHOW_AD_COUNT at 2, the
     * first prepare sets it to 1 and the second sets it to 2, which resets it to 0 and shows the
     * ad if one is loaded.
     */
    public static int playCountListenerAds = 0;
    public final int SHOW_AD_COUNT = 2;
    //media player
    public static boolean isMediaPlayerPrepared = false;
    /**
     * Current position and total duration in milliseconds, as returned by MediaPlayer; they are
     * cast to long for time formatting and to int for the progress views.
     */
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Created on the thread that constructs the activity, so the UpdateSongTime runnables it posts
     * run on the UI thread and may touch views.
     */
    private Handler myHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on their order: views exist only after setContentView, and
        // several helpers call findViewById or use fields set by earlier steps.
        super.onCreate(savedInstanceState);

        //facebook init
        FacebookSdk.sdkInitialize(getApplicationContext());

        //log activation
        AppEventsLogger.activateApp(this);

        // Must come before setupCircularProgress and every findViewById below, because these views
        // come from this layout.
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //init animations
        setupCircularProgress(TabActivity.this);
        // The line progress must exist before addListenerCircularProgress, whose listener forwards
        // each circular progress update to lineProgress.
        setupLineProgress(TabActivity.this);
        addListenerCircularProgress();

        // Analytics is created early so that getFirebaseAnalytics is non-null when billing, login
        // or donation callbacks log events.
        initFirebaseAnalytics();
        //init google_in_app_pay

        initiGoogleInAppPay();

        //Firebase
        Firebase.setAndroidContext(this);
        // The handler is given this activity as both context and DataBaseListener, so its results
        // return through updateRepoName, updateLoginRepoName, updateLayoutVisibility and
        // displayError.
        fireBase = new Firebase_Handler("sound-priority", "queue", this, this);
        authHandler = fireBase.addAuthListener();
        authHandlerLogin = fireBase.addLoginAuthListener();

        // Only builds mAuthListener; onStart attaches it to mAuth, which is assigned further down
        // but still before onStart runs.
        firebaseAuthListener();

        //Ads
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
        // Runs after MobileAds.initialize so that the first ad request is made on an initialized
        // SDK.
        setupInterstitialAd();

        mainView = findViewById(R.id.main_view);

        onboardingPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);

        // Needs onboardingPager and indicator from the two lookups above.
        setupOnboardingPager();
        addFacebookBtnListener();
        addEmailSigninBtnListener();
        addEmailLoginBtnListener();

        nvDrawer = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The DrawerListener is constructed with the navigation view and drawer layout, and no
        // reference to it is kept here.
        new DrawerListener(this, nvDrawer, drawerLayout);

        Firebase ref = Firebase_Handler.getInstance();
        // The DialogHandler wraps the Firebase reference and is shared with GenreController; the
        // button listeners below call its static show methods.
        dsHandler = new DialogHandler(ref, this, this);
        genreController = new GenreController(this, dsHandler);

        mSelectedTrackTitle = findViewById(R.id.selected_track_title);
        mSelectedTrackDuration = findViewById(R.id.selected_track_duration);

        // Must be found before setupMediaPlayer, which attaches the play/pause click listener to
        // this view.
        mPlayerControl = findViewById(R.id.player_control);
        // set up MediaPlayer
        setupMediaPlayer();

        //progress
        spinner = findViewById(R.id.progressBar1);

        onboardingLayout = findViewById(R.id.onboarding_layout);

        ablTop = findViewById(R.id.appbar_main_top);
        ablBottom = findViewById(R.id.appbar_main_bottom);
        toolbar = findViewById(R.id.toolbar);
        menu = findViewById(R.id.menu);
        genreTab = findViewById(R.id.genre_tab_layout);

        inputSearchView = findViewById(R.id.input_layout_search);
        searchImage = findViewById(R.id.search_image);
        addFriendsView = findViewById(R.id.input_layout_add);
        addImage = findViewById(R.id.add_image);
        clearHistoryView = findViewById(R.id.input_layout_clear);
        clearImage = findViewById(R.id.clear_image);
        syncBtn = findViewById(R.id.sync_btn);

        setSupportActionBar(toolbar);

        // The toolbar keeps no home-as-up arrow or navigation icon; the left drawer is opened only
        // through the menu image listener.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(null);


        addMenuBtnListener();
        addGenreTabBtnListener();

        viewPager = findViewById(R.id.viewpager);
        // Pager setup and page listeners run only when the layout contains the pager.
        if (viewPager != null){
            setupViewPager(viewPager);
            addPagerListeners();
        }

        tabLayout = findViewById(R.id.tabs);
        // Creates one tab per adapter page; setupTabIcons then relies on exactly the three tabs
        // made from the three fragments.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // Runs after fireBase and mainView are set, because the invitation callback may write a
        // repo and show a snackbar right away.
        setupInviteDeepLinkListener();


        // Registers the Facebook callback before any login button tap can start a login.
        initializeFacebookLogin();

        // mAuth must be set before onStart adds the auth listener and before
        // handleFacebookAccessToken signs in with it.
        mAuth = FirebaseAuth.getInstance();

        // check if already logged in
        if(authSignature() != null){
            // A stored signature means a user signed in earlier, so the main UI is revealed after
            // the splash delay; otherwise the onboarding layout is shown.
            Log.d("splashTransition","splash trans" + authSignature());

            splashTransition();
        }else {
            Log.d("splashOnboardingTrans","onboarding trans" + authSignature());

            splashOnboardingTransition();
        }

        // Opens and then closes the right drawer in sequence, leaving it closed at startup.
        openBottomDrawer();
        closeBottomDrawer();

    }

    //google analytics
    private void initFirebaseAnalytics(){
        // Stores the singleton for getFirebaseAnalytics; until this runs, that getter returns
        // null.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }


    /**
     * Static accessor used by BoomTownAnalytics calls in the login and donation callbacks.
     */
    public static synchronized FirebaseAnalytics getFirebaseAnalytics(){
        return mFirebaseAnalytics;
    }

    /**
     * Builds the interstitial once; the close listener loads a fresh ad each time one is
     * dismissed, so one is usually ready for the next onPrepared check.
     */
    public void setupInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Without this reload, a shown ad would leave mInterstitialAd unloaded and later
                // isLoaded checks would skip every ad.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }
    /**
     * Builds a request that marks the emulator and the device named in the test_device resource as
     * test devices, then loads it into the shared interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getResources().getString(R.string.test_device))
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called by IabBroadcastReceiver when the billing service reports changed purchases; it
     * queries inventory again so the ownership flags are refreshed.
     */
    @Override
    public void receivedBroadcast() {
        Log.d("GoogleInApp", "Received broadcast notification. Querying inventory.");
        try {
            List<String> additionalSkuList = new ArrayList<String>();
            additionalSkuList.add(SKU_REMOVE_ADS);
            additionalSkuList.add(SKU_UNLIMITED_HISTORY);
            additionalSkuList.add(SKU_DONATE);
            // The query names all three product SKUs, and the result goes to
            // mGotInventoryListener, the same listener used after setup.
            mHelper.queryInventoryAsync(true,additionalSkuList,null,mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {

            Toast.makeText(this, "Error querying inventory. Another async operation in progress.", Toast.LENGTH_LONG).show();
        }catch(Exception e){
            Log.d("GoogleInApp",""+ e);
        }
    }
    /**
     * Creates the billing helper with the licence key from resources and starts asynchronous
     * setup; registering the receiver and the first inventory query happen only inside the setup
     * callback.
     */
    private void initiGoogleInAppPay(){
        // RSA key
        String base64EncodedPublicKey= getString(R.string.base64EncodedKey);
        Log.d("GoogleInApp", "License Key: "+base64EncodedPublicKey);
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only logged; the callback still goes on to register the
                // receiver and query inventory, and those exceptions are caught below.
                if (!result.isSuccess()) {
                    Log.d("GoogleInApp", "Problem setting up In-app Billing: " + result);
                }
                Log.d("GoogleInApp", "In-app Billing is ready to use: " + result);

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Broadcast receiver to notify us if our purchase went through even if the activity is not in foreground
                try{
                    // The receiver listens for the billing service's purchases-updated action and
                    // calls receivedBroadcast; onStop unregisters it.
                    mBroadcastReceiver = new IabBroadcastReceiver(TabActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);
                }catch(Exception e){
                    Log.d("GoogleInApp",""+ e);
                }

                // IAB is fully set up. Now, let's get an inventory of our previous stuff
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d("GoogleInApp", "Error querying inventory. Another async operation in progress.");
                }catch(Exception e){
                    Log.d("GoogleInApp",""+ e);
                }
            }

        });



    }

    /**
     * Turns a successful inventory into the isRemoveAds and HistoryFragment.isUnlimitedHistory
     * flags, setting each to true or false, so every query overwrites the earlier values. A
     * donation found in inventory is consumed so that it can be bought again.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d("GoogleInApp", "Inventory checking back");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d("GoogleInApp", "Failed to query inventory: " + result);
                return;
            } else {
                // Does the user have the premium upgrade?
                try {
                    boolean removeAdsCheckFlag = inv.hasPurchase(SKU_REMOVE_ADS);
                    if (removeAdsCheckFlag) {
                        Log.d("GoogleInApp", "SKU_REMOVE_ADS: true");
                        isRemoveAds = true;
                    } else {
                        Log.d("GoogleInApp", "SKU_REMOVE_ADS: false");
                        isRemoveAds = false;
                    }
                    boolean unlimitedHistCheckFlag = inv.hasPurchase(SKU_UNLIMITED_HISTORY);
                    if (unlimitedHistCheckFlag) {
                        Log.d("GoogleInApp", "SKU_UNLIMITED_HISTORY: true");
                        HistoryFragment.isUnlimitedHistory = true;
                    } else {
                        Log.d("GoogleInApp", "SKU_UNLIMITED_HISTORY: false");
                        HistoryFragment.isUnlimitedHistory = false;
                    }
                    boolean donateCheckFlag = inv.hasPurchase(SKU_DONATE);
                    if (donateCheckFlag) {
                        // Only owned donations are consumed; the two unlock products are
                        // non-consumable and stay owned.
                        mHelper.consumeAsync(inv.getPurchase(SKU_DONATE), mConsumeDonationFinishedListener);
                    }
                }catch(Exception e){
                    Log.d("GoogleInApp","Failed consuming: "+ e);
                }

                Log.d("GoogleInApp", "Inventory checking was successful");
            }

        }
    };

    /**
     * Completion listener for donations consumed during an inventory query; unlike
     * consumeDonationFinishedListener, it logs no analytics event and shows no message.
     */
    IabHelper.OnConsumeFinishedListener mConsumeDonationFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            try {
                result.isSuccess();
            }catch(Exception e){
                Log.d("GoogleInApp","HistoryFragment - "+ e);
            }
        }
    };

    /**
     * Purchase-flow result for a donation; on success it consumes the purchase through
     * consumeDonationFinishedListener, which logs the donation event.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseDonationFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A failed or cancelled purchase shows the result in a toast and stops here, so
            // nothing is consumed.
            if (result.isFailure()) {
                Toast.makeText(TabActivity.this, "Error purchasing: " + result, Toast.LENGTH_LONG).show();
                return;
            }

            Log.d("GoogleInApp", "Purchase successful.");

            if (!info.getSku().isEmpty()) {

                Log.d("GoogleInApp", "Purchase finished. Starting consumption.");
                try {
                    if (info != null)
                        mHelper.consumeAsync(info, consumeDonationFinishedListener);

                } catch (Exception e) {
                    Log.d("GoogleInApp", "" + e);
                    Toast.makeText(TabActivity.this, "Error consuming item. Another async operation in progress.", Toast.LENGTH_LONG).show();
                }

            }
        }
    };

    /**
     * Purchase-flow result for ad removal; on success only the in-memory flag is set, and later
     * inventory queries set it from ownership again.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseRemoveAdsFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,Purchase info) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Toast.makeText(TabActivity.this, "Error purchasing: " + result, Toast.LENGTH_LONG).show();
                return;
            }

            Log.d("GoogleInApp", "Purchase successful.");
            removeAds();


        }
    };

    /**
     * Starts the donation purchase flow. Its result comes back through onActivityResult, which
     * passes it to mHelper.handleActivityResult, which in turn calls
     * purchaseDonationFinishedListener.
     */
    public void donateGooglePurchase(){
        try {
            // clear any pending async operation before launching the purchase flow
            if(mHelper != null){
                // Clears any async operation still flagged in the helper, so a stuck earlier
                // operation does not block launchPurchaseFlow with IabAsyncInProgressException.
                mHelper.flagEndAsync();
            }
            // PURCHASE_REQUEST is the request code onActivityResult receives, and the last
            // argument is a fixed payload string sent with the purchase.
            mHelper.launchPurchaseFlow(this, SKU_DONATE, PURCHASE_REQUEST,purchaseDonationFinishedListener, "puchaseToken");


        }catch (IabHelper.IabAsyncInProgressException e) {
            Log.d("GoogleInApp","Error launching purchase flow. Another async operation in progress. - donate");
            Log.d("GoogleInApp",""+e);
        } catch (Exception e) {
            Log.d("GoogleInApp",""+e);
            e.printStackTrace();
        }
    }
    /**
     * Same flow as donateGooglePurchase, but for SKU_REMOVE_ADS, with
     * purchaseRemoveAdsFinishedListener receiving the result.
     */
    public void removeAdsGooglePurchase(){
        try {
            // clear any pending async operation before launching the purchase flow
            if(mHelper != null){
                mHelper.flagEndAsync();
            }
            mHelper.launchPurchaseFlow(this, SKU_REMOVE_ADS, PURCHASE_REQUEST,purchaseRemoveAdsFinishedListener, "puchaseToken");


        }catch (IabHelper.IabAsyncInProgressException e) {
            Log.d("GoogleInApp","Error launching purchase flow. Another async operation in progress. - remove");
            Log.d("GoogleInApp",""+e);
        } catch (Exception e) {
            Log.d("GoogleInApp",""+e);
            e.printStackTrace();
        }
    }

      /**
       * Completion of consuming a donation bought through the purchase flow; a success logs the
       * donation analytics event, and a failure shows the result in a toast.
       */
      IabHelper.OnConsumeFinishedListener consumeDonationFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("GoogleInApp", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            try {
            // if we were disposed of in the meantime
                if (mHelper == null) return;

                if (result.isSuccess()) {

                    Log.d("GoogleInApp", "Consumption successful. Provisioning.");
                    BoomTownAnalytics.logEventPurchaseDonation(TabActivity.getFirebaseAnalytics(),null);

                } else {
                    Toast.makeText(TabActivity.this, "Error while consuming: " + result, Toast.LENGTH_LONG).show();
                }
            }catch(Exception e){
                Log.d("GoogleInApp",""+ e);

            }
        }
    };

    //remove ads
    public void removeAds(){
        // Sets the static flag that onPrepared checks before counting plays toward an
        // interstitial.
        isRemoveAds = true;
    }
    public static boolean isRemoveAds(){
        return isRemoveAds;
    }


    /**
     * Opens the store page through the market scheme, and uses the web store address when no
     * installed app handles that scheme, which raises ActivityNotFoundException.
     */
    public void rateMe(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }


    /*********
     * initialize mediaplayer and set listeners
     *********/
    private void setupMediaPlayer() {
        // The player is created once here and reused for every track; other code sets its data
        // source and prepares it, and the listeners below react to those calls.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Runs when a track finishes preparing. It advances the ad counter unless ads are
            // removed, resets the title color that onError may have set, marks the player
            // prepared, shows the drawer for 1.5 seconds and starts playback.
            public void onPrepared(MediaPlayer mp) {

                //remove ads logic
                if(!isRemoveAds()){
                    playCountListenerAds++;
                    // If the ad is not loaded when the count reaches SHOW_AD_COUNT, the counter
                    // still resets to 0, so the next attempt is two prepares later.
                    if(playCountListenerAds == SHOW_AD_COUNT){
                        playCountListenerAds = 0;

                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }

                    }
                }
                mSelectedTrackTitle.setTextColor(getResources().getColor(R.color.white));
                isMediaPlayerPrepared = true;
                openBottomDrawer();
                timerCloseDrawer();
                // A freshly prepared player is not yet playing, so togglePauseStart takes its
                // start branch.
                togglePauseStart();

            }
        });
        // Only the icon is reset; isMediaPlayerPrepared stays true, so the next tap goes through
        // togglePlayPause and calls start, which MediaPlayer restarts from the beginning after
        // completion.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayerControl.setImageResource(R.drawable.ic_play);
            }
        });

        // Shows a snackbar, logs the error codes, resets the player and marks the title as failed.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG,"OnError - Error code: " + what + " Extra code: "+ extra);
                Snackbar.make(mainView,"Media Player Error - Try Again", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(TabActivity.this, R.color.success)).show();


                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Log.d("Streaming Media","MEDIA_ERROR_UNKNOWN");
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Log.d("Streaming Media","MEDIA_ERROR_SERVER_DIED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        Log.d("Streaming Media","MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        Log.d("Streaming Media","MEDIA_ERROR_IO");
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        Log.d("Streaming Media","MEDIA_ERROR_MALFORMED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        Log.d("Streaming Media","MEDIA_ERROR_UNSUPPORTED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        Log.d("Streaming Media","MEDIA_ERROR_TIMED_OUT");
                        break;
                }

                switch (extra) {
                    case MediaPlayer.MEDIA_INFO_UNKNOWN:
                        Log.d("Streaming Media","MEDIA_INFO_UNKNOWN");
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Log.d("Streaming Media","MEDIA_INFO_VIDEO_TRACK_LAGGING");
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.d("Streaming Media","MEDIA_INFO_VIDEO_RENDERING_START");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.d("Streaming Media","MEDIA_INFO_METADATA_UPDATE");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.d("Streaming Media","MEDIA_INFO_BUFFERING_END");
                        break;
                    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        Log.d("Streaming Media","MEDIA_INFO_NOT_SEEKABLE");
                        break;
                    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Log.d("Streaming Media","MEDIA_INFO_BAD_INTERLEAVING");
                        break;
                    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Log.d("Streaming Media","MEDIA_INFO_METADATA_UPDATE");
                        break;
                }

                Log.d("Streaming Media","Reset media player");
                // The MediaPlayer has moved to the Error state, must be reset!
                mMediaPlayer.reset();
                isMediaPlayerPrepared = false;

                mSelectedTrackTitle.setText("Loading Error - Try Again");
                mSelectedTrackTitle.setTextColor(getResources().getColor(R.color.error));

                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mPlayerControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
    }

    /**
     * Used only from onPrepared, where the prepared flag has just been set, so unlike
     * togglePlayPause it does not check that flag before starting.
     */
    private void togglePauseStart(){
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPlayerControl.setImageResource(R.drawable.ic_play);
        }else{
            mMediaPlayer.start();
            mPlayerControl.setImageResource(R.drawable.ic_pause);

            //update track - music player
            finalTime = mMediaPlayer.getDuration();
            startTime = mMediaPlayer.getCurrentPosition();

            // Formats the position as hours, minutes and seconds. For 3,723,000 ms, hours = 1,
            // minutes = 62 - 60 = 2 and seconds = 3723 - 3720 = 3, giving "01:02:03".
            mSelectedTrackDuration.setText(String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours((long) startTime),
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) startTime)),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
            );

            // Both progress views use the track duration in milliseconds as their maximum, so
            // progress values are positions in milliseconds.
            circularProgress.setMaxProgress((int) finalTime);
            lineProgress.setMaxProgress((int) finalTime);
            circularProgress.setProgress((int) startTime);
            // Starts the 100 ms refresh loop in UpdateSongTime, which keeps posting itself after
            // this call.
            myHandler.postDelayed(UpdateSongTime,100);

        }
    }
    /**
     * Handles the play/pause button with three outcomes: a playing track is paused; a prepared but
     * stopped track starts, with the time display and progress loop restarted; in any other state
     * nothing happens except the final log line.
     */
    private void togglePlayPause() {
        if (mMediaPlayer.isPlaying()) {
            Log.d("Tab_Activity","mMediaPlayer - isPlaying = true");
            mMediaPlayer.pause();
            mPlayerControl.setImageResource(R.drawable.ic_play);
        } else if (isMediaPlayerPrepared) {
            Log.d("Tab_Activity","mMediaPlayer - getCurrentPosition "+ mMediaPlayer.getCurrentPosition());
            mMediaPlayer.start();
            mPlayerControl.setImageResource(R.drawable.ic_pause);

            //update track - music player
            finalTime = mMediaPlayer.getDuration();
            startTime = mMediaPlayer.getCurrentPosition();

            mSelectedTrackDuration.setText(String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours((long) startTime),
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) startTime)),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
            );

            circularProgress.setMaxProgress((int) finalTime);
            lineProgress.setMaxProgress((int) finalTime);
            circularProgress.setProgress((int) startTime);
            myHandler.postDelayed(UpdateSongTime,100);


        }
        Log.d("Tab_Activity","mMediaPlayer - not playing and not previously playing ");

    }
    /**
     * Every 100 ms it reads the position, updates the time text and the circular progress, and
     * posts itself again. lineProgress follows through the listener from
     * addListenerCircularProgress, and a NullPointerException skips the repost, which ends the
     * loop.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            try{
                startTime = mMediaPlayer.getCurrentPosition();

                mSelectedTrackDuration.setText(String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours((long) startTime),
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) startTime)),
                        TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
                );
                circularProgress.setProgress((int) startTime);
                myHandler.postDelayed(this, 100);
            }catch(NullPointerException e){
                Log.d("TabActivity","mMediaPlayer.getCurrentPosition(): " + e);
            }
        }
    };

    /*********
     * initialize circular progress
     *********/
    public void setupCircularProgress(Activity activity) {
        // Called with this activity after setContentView; the view's shadow is turned off and its
        // edges are rounded.
        circularProgress = activity.findViewById(R.id.circular_progress);
        circularProgress.setShadow(false);
        circularProgress.setRoundEdge(true);
    }
    public void setupLineProgress(Activity activity) {
        lineProgress = activity.findViewById(R.id.line_progress);
        lineProgress.setShadow(false);
        lineProgress.setRoundEdge(true);
    }
    /**
     * Keeps the line progress in step with the circular one: each circular progress update is
     * copied to lineProgress, so UpdateSongTime only needs to set the circular view.
     */
    public void addListenerCircularProgress(){

        circularProgress.setOnProgressTrackListener(new OnProgressTrackListener() {
            @Override
            public void onProgressFinish() {
            }

            @Override
            public void onProgressUpdate(int progress) {

                lineProgress.setProgress(progress);
            }
        });
    }

    /**
     * Sets the three unselected icons at startup; selection changes are handled in onPageSelected,
     * which is not called for the initial page.
     */
    private void setupTabIcons() {

        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);

    }

    /**
     * Waits 3.5 seconds on a Timer thread, then posts to the UI thread, because views may only be
     * changed there, and reveals the drawer layout, the pager and the top app bar with animations.
     */
    private void splashTransition(){

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                TabActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        drawerLayout.setVisibility(View.VISIBLE);

                        MaterialEffects.startMotionAnimation(viewPager,TabActivity.this,TabActivity.this,0,R.anim.slide_in_bottom);
                        viewPager.setVisibility(View.VISIBLE);

                        MaterialEffects.startMotionAnimation(ablTop,TabActivity.this,TabActivity.this,0,R.anim.bounce);
                        ablTop.setVisibility(View.VISIBLE);

                    }
                });
            }

        };
        timer.schedule(task, 3500);
    }

    /**
     * Same 3.5 second delay as splashTransition, but only fades in the onboarding layout for users
     * without a stored signature.
     */
    private void splashOnboardingTransition(){

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                TabActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        MaterialEffects.startMotionAnimation(onboardingLayout,TabActivity.this,TabActivity.this,0,R.anim.fade_in);
                        onboardingLayout.setVisibility(View.VISIBLE);

                    }
                });
            }

        };
        timer.schedule(task, 3500);
    }

    /**
     * Runs after sign-up or Facebook login: after 3.5 seconds it hides onboarding and reveals the
     * main UI the same way splashTransition does.
     */
    private void onboardingMainPageTransition(){

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                TabActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        onboardingLayout.setVisibility(View.GONE);
                        drawerLayout.setVisibility(View.VISIBLE);

                        MaterialEffects.startMotionAnimation(viewPager,TabActivity.this,TabActivity.this,0,R.anim.slide_in_bottom);
                        viewPager.setVisibility(View.VISIBLE);

                        MaterialEffects.startMotionAnimation(ablTop,TabActivity.this,TabActivity.this,0,R.anim.bounce);
                        ablTop.setVisibility(View.VISIBLE);

                    }
                });
            }

        };
        timer.schedule(task, 3500);
    }

    /**
     * Reverses the main UI with no delay: it closes the left drawer, hides the drawer layout,
     * pager, top bar and sync button, and slides onboarding back in.
     */
    public void signoutTransition(){

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                TabActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        drawerLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        ablTop.setVisibility(View.GONE);

                        MaterialEffects.startMotionAnimation(onboardingLayout,TabActivity.this,TabActivity.this,0,R.anim.slide_in_from_right);
                        onboardingLayout.setVisibility(View.VISIBLE);
                        syncBtn.setVisibility(View.GONE);


                    }
                });
            }

        };
        timer.schedule(task, 0);
    }


    /**
     * The order of addFragment calls fixes the page positions 0, 1 and 2 that tabIcons,
     * onPageSelected and viewPageChooser assume; empty titles leave the tabs showing only icons.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SCFragment(), "");
        adapter.addFragment(new QueueFragment(), "");
        adapter.addFragment(new HistoryFragment(), "");

        // A limit of 2 on each side of the current page keeps all three pages alive instead of
        // recreating them when swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds fragments and titles in two parallel lists, where index i of each belongs to page i;
     * addFragment appends to both so the indices stay aligned.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Playback is stopped only if it is running. release frees the native player, and setting
        // the field to null ends the progress loop through its NullPointerException catch. The
        // next player starts unprepared.
        if (mMediaPlayer != null) {
            // release the media player
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            isMediaPlayerPrepared = false;
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        //dispose iab helper
        try{
            // Setting mHelper to null makes every billing listener that checks it return early if
            // it fires after this point.
            if (mHelper != null) mHelper.dispose();
            mHelper = null;
        }catch(Exception e){

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so auth changes reach mAuthListener only while the
        // activity is started.
        mAuth.addAuthStateListener(mAuthListener);

    }

    @Override
    public void onStop() {
        super.onStop();

        try{
            if(mAuthListener != null) {
                mAuth.removeAuthStateListener(mAuthListener);
            }
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // for example when billing setup has not finished; the catch absorbs it and logs it.
            unregisterReceiver(mBroadcastReceiver);
        }catch(Exception e){
            Log.d("TabActivity","onStop - "+e);
        }
        Log.d("TabActivity","onStop ");

    }

    /**
     * Firebase_Handler calls this when onboarding should give way to the main UI, which happens
     * after the 3.5 second delay of onboardingMainPageTransition.
     */
    @Override
    public void updateLayoutVisibility() {
        //onboarding page
        Log.d("Interface_call","Interface_call");

        onboardingMainPageTransition();
    }


    /**
     * Sign-up completion. It stores a repo key for the signature and joins that repo and the
     * user's history; the key is the invitation deep link when one was received, and otherwise
     * "REPO_KEY_" followed by the signature.
     */
    @Override
    public void updateRepoName() {
        if(deepLink != null) {
            //user already logged in -- associated repo now to join repo to the user
            //signature is present - join repo write over old key in fb
            fireBase.writeRepo(authSignature(), deepLink);

            fireBase.joinRepo(deepLink);
            fireBase.joinHistory(authSignature());


            Snackbar.make(mainView,"Welcome - Successfully Invited", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(this, R.color.success)).show();



        }else {
            //user already logged in -- associated repo now to join repo to the user
            //signature is present - join repo write over old key in fb
            fireBase.writeRepo(authSignature(), "REPO_KEY_" + authSignature());


            fireBase.joinRepo("REPO_KEY_" + authSignature());
            fireBase.joinHistory(authSignature());

            Snackbar.make(mainView,"Welcome", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(this, R.color.success)).show();


        }
    }

    /**
     * Login completion. Unlike updateRepoName it writes no repo key, and only joins the deep-link
     * repo or the signature-based one plus the user's history.
     */
    @Override
    public void updateLoginRepoName() {
        Log.d("updateLoginRepoName","updateLoginRepoName");
        if(deepLink != null) {

            fireBase.joinRepo(deepLink);
            fireBase.joinHistory(authSignature());

            Snackbar.make(mainView,"Logged On - Successfully Invited", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(this, R.color.success)).show();


        }else {

            fireBase.joinRepo("REPO_KEY_"+authSignature());
            fireBase.joinHistory(authSignature());



            Snackbar.make(mainView,"Logged On", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(this, R.color.success)).show();

        }
    }

    @Override
    public void displayError(String error) {
        // Shows any error message reported by Firebase_Handler in a snackbar on the main view.
        Snackbar.make(mainView,error, Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(this, R.color.success)).show();
    }

    /**
     * The callbackManager created here receives the login result through onActivityResult, which
     * then calls one of the three callbacks; onSuccess passes the access token to Firebase.
     */
    private void initializeFacebookLogin(){
        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "facebook:onSuccess:" + loginResult);

                        //logs event for analytics
                        BoomTownAnalytics.logEventSignupFacebook(TabActivity.getFirebaseAnalytics(),null);

                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "facebook:onCancel");
                        Snackbar.make(mainView,"facebook:onCancel", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(TabActivity.this, R.color.error)).show();
                        // Cancel and error both hide the spinner that the Facebook button showed
                        // before starting the login.
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "facebook:onError", error);
                        Snackbar.make(mainView,"facebook:onError", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(TabActivity.this, R.color.error)).show();
                        spinner.setVisibility(View.GONE);
                    }
        });
    }
    /**
     * Asks for the profile, friends and email read permissions; if starting the login throws, the
     * spinner is hidden, since no callback will arrive.
     */
    private void loginWithFacebookAccount() {
        try {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
            Log.d(TAG,"clicked");
        }catch(Exception e){
            Log.d(TAG,"login failed - "+e);
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the listener that onStart attaches. On sign-in it stores the user id under
     * KEY_SIGNATURE, which is the value authSignature later reads; on sign-out it only logs, and
     * the stored signature is left in place.
     */
    private void firebaseAuthListener(){
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                spinner.setVisibility(View.GONE);

                if (user != null) {
                    SharedPreferencesUtils.setEntryPreference(TabActivity.this, SharedPreferencesUtils.KEY_SIGNATURE, user.getUid());
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The spinner is hidden for every returning activity, whether billing, Facebook or another
        // request.
        spinner.setVisibility(View.GONE);
            // Pass on the activity result to the helper for handling
        try {
            if (mHelper != null) {

                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled, so handle it ourselves (here's where you'd
                    // perform any handling of activity results not related to in-app
                    // billing...
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }catch(Exception e){
            Log.d("GoogleInApp","" + e);
        }
        // With a helper, the result reached the activity above only if billing didn't handle it.
        if (mHelper == null) super.onActivityResult(requestCode, resultCode, data);
        // Facebook always receives the result, after billing has had its chance, so a login
        // started by loginWithFacebookAccount reaches its callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Exchanges the Facebook token for a Firebase credential and signs in. On completion, a stored
     * signature triggers the main-screen transition and repo setup, and a failed task shows an
     * error; these two checks are independent of each other.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(TabActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());


                        if(authSignature() != null){

                            onboardingMainPageTransition();

                            Log.d("sig","Completed login - new signature");


                            // Same repo steps as updateRepoName: with an invitation the deep link
                            // becomes the repo key, and otherwise a key derived from the signature
                            // is written and joined.
                            if(deepLink != null) {
                                //user already logged in -- associated repo now to join repo to the user
                                //signature is present - join repo write over old key in fb
                                fireBase.writeRepo(authSignature(), deepLink);

                                fireBase.joinRepo(deepLink);
                                fireBase.joinHistory(authSignature());

                                Snackbar.make(mainView,"Welcome - Successfully Invited", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(TabActivity.this, R.color.success)).show();



                            }else {
                                //user already logged in -- associated repo now to join repo to the user
                                //signature is present - join repo write over old key in fb
                                fireBase.writeRepo(authSignature(), "REPO_KEY_" + authSignature());


                                fireBase.joinRepo("REPO_KEY_" + authSignature());
                                fireBase.joinHistory(authSignature());

                                Snackbar.make(mainView,"Welcome", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(TabActivity.this, R.color.success)).show();

                            }


                        }


                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Snackbar.make(mainView,"Authentication failed.", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(TabActivity.this, R.color.error)).show();

                        }

                        spinner.setVisibility(View.GONE);

                    }
                });
    }

    /**
     * Returns the signature stored by the auth listener, reading it twice (once for the log); null
     * means no user has signed in on this install, and onCreate and the deep-link handler branch
     * on that.
     */
    private String authSignature(){
        Log.d("authSignature",""+SharedPreferencesUtils.getSignature(this));
        return SharedPreferencesUtils.getSignature(this);

    }

    private void setupOnboardingPager(){

        onboardingPagerAdapter adapter = new onboardingPagerAdapter(this);

        // The wrapper splits each onboarding page into a 10 by 10 grid of pieces for the
        // transition effect, and it serves as both the pager adapter and its page transformer.
        TransformationAdapterWrapper wrapper = TransformationAdapterWrapper.wrap(this, adapter)
                .rows(10)
                .columns(10)
                .marginTop(45)
                .piecesSpacing(10)
                .translationX(100)
                .bitmapScale(1)
                .build();

        onboardingPager.setAdapter(wrapper);
        onboardingPager.setPageTransformer(false, wrapper);

        // Runs after the adapter is set, so the indicator sees the final page count.
        indicator.initializeWith(onboardingPager);
    }

    private void addFacebookBtnListener(){

        facebookSigninBtn = findViewById(R.id.login_onboarding_layout);
        facebookSigninBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){

                // The spinner stays visible until a Facebook callback, onActivityResult or the
                // auth listener hides it.
                spinner.setVisibility(View.VISIBLE);
                loginWithFacebookAccount();

            }
        });
    }

    private void addEmailSigninBtnListener(){

        signinEmailBtn = findViewById(R.id.signup_button_email);
        signinEmailBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){

                // Focus is requested and the soft keyboard forced open right after the sign-up
                // dialog is shown, so the user can type the email at once.
                DialogHandler.showSignUpDialog();  // displays dialog
                DialogHandler.emailField.requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
        });
    }

    private void addEmailLoginBtnListener(){

        loginEmailBtn = findViewById(R.id.login_button_email);
        loginEmailBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){

                DialogHandler.showLoginDialog();  // displays dialog

            }
        });
    }

    private void addMenuBtnListener(){
        menu.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){

                openLeftDrawer();

            }
        });
    }

    private void addGenreTabBtnListener(){
        genreTab.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){

                DialogHandler.showGenreDialog();
            }
        });
    }

    /**
     * Builds an auto-managed client for App Invites, which connects and disconnects with this
     * activity's lifecycle and reports failures to onConnectionFailed. It then checks whether the
     * app was opened from an invitation.
     */
    public void setupInviteDeepLinkListener(){
        // Create an auto-managed GoogleApiClient with access to App Invites.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Check for App Invite invitations and launch deep-link activity if possible.
        boolean autoLaunchDeepLink = true;
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(@NonNull AppInviteInvitationResult result) {


                                if (result.getStatus().isSuccess()) {

                                    // Extract information from the intent

                                    Intent intent = result.getInvitationIntent();
                                    // The deep link is kept in a field so that a later sign-up or
                                    // login joins the invited repo instead of the signature-based
                                    // one.
                                    deepLink = AppInviteReferral.getDeepLink(intent);


                                    // A user who is already signed in joins the invited repo at
                                    // once; no history join happens on this path.
                                    if(authSignature() != null){
                                        Log.d("sig","Already a signature - join new repo");
                                        //user already logged in -- associated repo now to join repo to the user
                                        //signature is present - join repo write over old key in fb
                                        fireBase.writeRepo(authSignature(),deepLink);
                                        fireBase.joinRepo(deepLink);


                                        Snackbar.make(mainView,"Successfully Invited", Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(TabActivity.this, R.color.success)).show();

                                    }

                                } else {
                                    Log.d(TAG, "getInvitation: no deep link found.");
                                }
                            }
                        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }


    /*
     *
     * Methods for the custom drawer
     *
     */
    //opens the drawer
    public void openBottomDrawer(){
        if(drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }
    public void openLeftDrawer(){
        if(drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }
    //closes the drawer
    public void closeBottomDrawer(){
        if(drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }
    public void closeLeftDrawer(){
        if(drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }
    //timer for closing drawer
    public void timerCloseDrawer(){
        // Closes the player drawer 1.5 seconds after a track is prepared, through the UI thread,
        // and cancels its own Timer so that the Timer's thread ends after one run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                TabActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        closeBottomDrawer();
                    }
                });
                timer.cancel();}
        };timer.schedule(task, 1500);
    }
    private void addPagerListeners(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // Shows only the toolbar controls of the selected page and swaps in its selected icon:
            // position 0 shows search and the genre tab, 1 shows add-friends and the sync button,
            // and 2 shows clear-history.
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        inputSearchView.setVisibility(View.VISIBLE);
                        MaterialEffects.startMotionAnimation(searchImage,TabActivity.this,TabActivity.this,0,R.anim.slide_in_bottom_icon);
                        searchImage.setVisibility(View.VISIBLE);

                        addFriendsView.setVisibility(View.GONE);
                        addImage.setVisibility(View.GONE);

                        clearHistoryView.setVisibility(View.GONE);
                        clearImage.setVisibility(View.GONE);

                        syncBtn.setVisibility(View.GONE);

                        tabLayout.getTabAt(0).setIcon(tabIconsOrange[0]);
                        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
                        tabLayout.getTabAt(2).setIcon(tabIcons[2]);

                        MaterialEffects.startMotionAnimation(genreTab,TabActivity.this,TabActivity.this,0,R.anim.slide_in_from_right);
                        genreTab.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        inputSearchView.setVisibility(View.GONE);
                        searchImage.setVisibility(View.GONE);

                        addFriendsView.setVisibility(View.VISIBLE);
                        MaterialEffects.startMotionAnimation(addImage,TabActivity.this,TabActivity.this,0,R.anim.slide_in_bottom_icon);
                        addImage.setVisibility(View.VISIBLE);

                        clearHistoryView.setVisibility(View.GONE);
                        clearImage.setVisibility(View.GONE);

                        MaterialEffects.startMotionAnimation(syncBtn,TabActivity.this,TabActivity.this,0,R.anim.slide_in_from_right);
                        syncBtn.setVisibility(View.VISIBLE);

                        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
                        tabLayout.getTabAt(1).setIcon(tabIconsOrange[1]);
                        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
                        genreTab.setVisibility(View.GONE);
                        break;

                    case 2:

                        inputSearchView.setVisibility(View.GONE);
                        searchImage.setVisibility(View.GONE);

                        addFriendsView.setVisibility(View.GONE);
                        addImage.setVisibility(View.GONE);

                        clearHistoryView.setVisibility(View.VISIBLE);
                        MaterialEffects.startMotionAnimation(clearImage,TabActivity.this,TabActivity.this,0,R.anim.slide_in_bottom_icon);
                        clearImage.setVisibility(View.VISIBLE);

                        syncBtn.setVisibility(View.GONE);

                        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
                        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
                        tabLayout.getTabAt(2).setIcon(tabIconsOrange[2]);
                        genreTab.setVisibility(View.GONE);
                        break;
                }
            }

            public void onPageScrollStateChanged(int state) {}
        });
    }
    /**
     * Changes page only for indexes 0 to 2; any other index is ignored, so callers cannot move to
     * a page that does not exist.
     */
    public void viewPageChooser(int pageIndex){
        switch(pageIndex){
            case 0:
                viewPager.setCurrentItem(pageIndex);
                break;
            case 1:
                viewPager.setCurrentItem(pageIndex);
                break;
            case 2:
                viewPager.setCurrentItem(pageIndex);
                break;
        }
    }

}
