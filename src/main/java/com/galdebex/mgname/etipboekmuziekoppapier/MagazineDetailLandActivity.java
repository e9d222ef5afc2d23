package com.galdebex.mgname.etipboekmuziekoppapier;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.galdebex.mgname.entity.MagPageVerticalScrubber;
import com.galdebex.mgname.entity.Magazine;
import com.galdebex.mgname.entity.MagazinePage;
import com.galdebex.mgname.utills.BitmapResizer;
import com.galdebex.mgname.utills.Utills;
import com.galdebex.mgname.views.CustomViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.grantland.twitter.Tweeter;
import me.grantland.twitter.Twitter;
import me.grantland.twitter.TwitterError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many view references and flags are static so that the static show and hide helpers and the Timer
 * can reach them without an instance; initialise reassigns them on every resume, so they refer to
 * the views of the layout set most recently.
 */
@SuppressLint("NewApi")
public class MagazineDetailLandActivity extends FragmentActivity {

    /**
     * A fling whose vertical travel exceeds 250 px is rejected as not horizontal; the next two
     * constants are the horizontal travel and x-velocity a fling has to exceed.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Used as the Context for the Utills helpers, the content paths and the back-navigation
     * intents.
     */
    private FragmentActivity activity = this;
    protected String TAG = "MagazineDetailLandActivity";
    Magazine magazineEntity;
    public CustomViewPager pager;
    SampleAdapter sampleAdapter;
    public static int pageNumber;
    /**
     * Auto-hide counters shared by the Timer, updateTimerView, the hide methods and the thumbnail
     * click handlers; setting both to 0 restarts the countdown from the beginning.
     */
    private static int time = 0;
    private static int secondsElasped = 0;
    /**
     * Created anew by initialize on every resume; it is static because the static updateTimerView
     * reschedules it.
     */
    private static Timer timer;
    /**
     * Views that the static helpers toggle: the page thumbnail strip, the per-article strip and
     * the bookmark strip.
     */
    public static View magazineScrubberRoot, verticalScrubberRoot;
    public static RelativeLayout bookmarkScrubberRoot;
    public static int currentPage;
    private GestureDetector gestureDetector;
    LinearLayout scrubberLinearLayout, verticalScrubberLinLayout;
    public LinearLayout bookmarkScrubberLinLayout;
    /**
     * Pager position requested by the launching intent, 0 when the extra is absent.
     */
    public static int currentPageIntExtra;
    public boolean isFirstLaunchOfActivity;
    public static boolean isshowScrubber = false;
    /**
     * Set while the bookmark or list strip was opened from the toolbar; the Timer leaves the
     * toolbar visible while either flag is true, and hideToolBar and the strip hide methods clear
     * them.
     */
    private static boolean isBookmarkIconClicked = false;
    private static boolean isListIconClicked = false;
    /**
     * One entry per page that has an image file, in JSON order; its size is the pager's page count
     * and a pager position indexes into it.
     */
    ArrayList<MagazinePage> magazinePagesList = new ArrayList<MagazinePage>();
    /**
     * One entry per article, built from the article's first page, with the section and article
     * titles shown in the list strip.
     */
    ArrayList<MagPageVerticalScrubber> magPagesListVerticalScrubber = new ArrayList<MagPageVerticalScrubber>();
    private boolean RETINA_DISPLAY = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it by the background
     * loaders run on the main thread where views may be attached.
     */
    Handler handler = new Handler();
    /**
     * The currently bordered thumbnail, shared by all three strips; each loader points it at its
     * own first thumbnail, so whichever loader runs last decides which view the next click
     * un-borders.
     */
    View previousThumbView;
    /**
     * Screen density, passed to every page fragment in its arguments.
     */
    float dpiVal;
    static int fadeInDuration = 500; //Fade-in animation duration in ms
    static int timeBetween = 3000; //Time between Fade-In and Fade-Out in ms
    static int fadeOutDuration = 1000; //Fade-Out animation duration in ms
    /**
     * bookmarkedPagesIndexList holds only positions bookmarked since the bookmark strip was last
     * loaded (onPostExecute empties it); alreadyAddedBookmarks holds the positions already turned
     * into rows by the add-one branch of LoadBookmarkScrubber.
     */
    ArrayList<Integer> bookmarkedPagesIndexList, alreadyAddedBookmarks;
    ScrollView bookMarkScrollView;
    ImageView twitterIcon;
    SharedPreferences pref;
    SharedPreferences settings;
    /**
     * True once addToBookmark has saved a bookmark string; read in initialise to decide whether to
     * restore bookmarks.
     */
    boolean isPreferencePopulated;
    SharedPreferences.Editor prefsEditor;
    /**
     * Static so showScrubber, hideToolBar and the Timer can fade it in and out.
     */
    public static View toolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any setContentView, which here happens later in
        // initialise from onResume.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The Facebook session used for login and posting; initialise and signInWithFacebook replace
     * it with a fresh active session when it is missing or closed.
     */
    Session mCurrentSession;
    SessionTracker mSessionTracker;

    @Override
    protected void onResume() {
        // Runs on every resume, not only the first, so the layout, page lists, adapter, strips,
        // timer and sessions are rebuilt each time the activity returns to the foreground, for
        // example after the Facebook login or an email chooser returns.
        initialise();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The order matters: getArguments must set magazineEntity before parsePageStructureJSON builds
     * paths from its id, and the page list must be filled before the adapter reads its size;
     * initialize must create the Timer before the loaders, whose completion calls updateTimerView.
     */
    public void initialise() {
        getWindow().setWindowAnimations(android.R.anim.fade_in);
        setContentView(R.layout.magazine_detail_activity);
        if (Build.VERSION.SDK_INT > 8) {
            // permitAll turns off StrictMode thread checks, so the structure.json read and bitmap
            // decodes done on the main thread in this method are not reported; StrictMode exists
            // only from API 9, hence the version test.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy
                    .Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }
        dpiVal = getResources().getDisplayMetrics().density;
        // Loads magazineEntity, the requested page and the first-launch flag from the intent or
        // GlobalState.
        getArguments();

        parsePageStructureJSON();
        // Bookmark lists start empty on every initialise; isFirstTime false sends
        // LoadBookmarkScrubber down the branch that lists every saved bookmark from GlobalState.
        bookmarkedPagesIndexList = new ArrayList<Integer>();
        GlobalState.bookmarkedPagesIndexList = new ArrayList<Integer>();
        alreadyAddedBookmarks = new ArrayList<Integer>();
        GlobalState.isFirstTime = false;
        verticalScrubberRoot = findViewById(R.id.vertical_scrubber_root);
        bookmarkScrubberRoot = (RelativeLayout) findViewById(R.id.bookmark_scrubber_root);
        bookMarkScrollView = (ScrollView) findViewById(R.id.bookmark_scrubber_root01);
        // Private preferences file holding the bookmark string and the populated flag; prefsEditor
        // is reused by addToBookmark and the long-click handlers.
        pref = getApplicationContext().getSharedPreferences("GaldebexPref", MODE_PRIVATE);
        prefsEditor = pref.edit();
        isPreferencePopulated = pref.getBoolean("isPreferencePopulated", false);
        Log.i("isPreferencePopulated: ", "" + isPreferencePopulated);
        // Restores saved bookmarks, for example the stored string "2,5," splits into "2" and "5"
        // (String.split drops the trailing empty entry) and GlobalState.bookmarkedPagesIndexList
        // becomes [2, 5].
        if (isPreferencePopulated) {
            String bookmarkedIndex = pref.getString("bookmarkedIndexString", "");
            String[] prefStringArrayBookmarkedIndex = bookmarkedIndex.split(",");
            for (int m = 0; m < prefStringArrayBookmarkedIndex.length; m++) {
                Log.i("prefStringArrayBookmarkedIndex ", "values: " + prefStringArrayBookmarkedIndex[m]);
            }
            GlobalState.bookmarkedPagesIndexList.removeAll(bookmarkedPagesIndexList);
            for (int k = 0; k < prefStringArrayBookmarkedIndex.length; k++) {
                // an empty stored string (all bookmarks removed) yields one empty entry
                if (prefStringArrayBookmarkedIndex[k].length() > 0) {
                    GlobalState.bookmarkedPagesIndexList.add(Integer.parseInt(prefStringArrayBookmarkedIndex[k]));
                }
            }
            for (Integer i : GlobalState.bookmarkedPagesIndexList) {
                Log.i("GlobalState-bookmarkedPagesIndexList", "values: " + i);
            }
        }
        Log.i("onCreate: ", "isFirstTime: " + GlobalState.isFirstTime);
        toolBar = (RelativeLayout) findViewById(R.id.rlayoutToolBar);
        twitterIcon = (ImageView) findViewById(R.id.twitterIcon);

        pager = (CustomViewPager) findViewById(R.id.pager_test2);

        // Tells the pager's parent whether it may intercept touch events, following
        // GlobalState.isPagerEnabled.
        if (GlobalState.isPagerEnabled) {
            pager.getParent().requestDisallowInterceptTouchEvent(false);
            Log.v(TAG, "isPagerEnabled: " + GlobalState.isPagerEnabled);

        } else {
            Log.v(TAG, "isPagerEnabled: " + GlobalState.isPagerEnabled);
            pager.getParent().requestDisallowInterceptTouchEvent(true);
        }

        sampleAdapter = new SampleAdapter(getSupportFragmentManager());
        pager.setAdapter(sampleAdapter);

        // Keeps one page on each side of the current one alive in the FragmentStatePagerAdapter.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(pageChangeListner);
        currentPage = pager.getCurrentItem();
        Log.i(TAG, "magazinePagesList.size(): " + magazinePagesList.size());

        // Jumps to the page the intent asked for (0 by default).
        if (currentPageIntExtra <= 1)
            pager.setCurrentItem(currentPageIntExtra);
        else
            pager.setCurrentItem(currentPageIntExtra);
        // for media play or others
        if (GlobalState.isMediaPlayed || GlobalState.isWebViewOpen || GlobalState.isEmailClicked || GlobalState.isStopCalled) {
            // isStopCalled is set in every onStop, so any resume after the activity was stopped
            // restores the pager position onStop saved in GlobalState.pageNo; clearing the flags
            // lets a later fresh launch use the intent's page instead.
            GlobalState.isMediaPlayed = false;
            GlobalState.isWebViewOpen = false;
            GlobalState.isEmailClicked = false;
            GlobalState.isStopCalled = false;
            pager.setCurrentItem(GlobalState.pageNo);
            GlobalState.pageNo = pager.getCurrentItem();
        }
        if (!isFirstLaunchOfActivity) {
            Log.i(TAG, "PORTRAIT-currentPageIntExtra: " + currentPageIntExtra);
        }

        // Marks landscape mode for code that reads GlobalState.isPortrait.
        GlobalState.isPortrait = false;
        Log.i(TAG, "currentPage: " + currentPage);
        // Must precede the loaders: it creates the Timer that LoadScrubber's completion and the
        // strip's touch listener use.
        initialize();
        loadScrubberImages();
        loadVerticalScrubber();
        loadBookmarkScrubber();
        // Reads the Facebook app id and Twitter consumer credentials from resources and prepares
        // the progress dialog shown while a share is in progress.
        applicationId = getResources().getString(R.string.fb_app_id);
        m_pd = new ProgressDialog(this);
        m_pd.setMessage(Html.fromHtml("Please wait..."));
        CONSUMER_KEY = getResources().getString(R.string.TWITTER_APP_CONSUMER);
        CONSUMER_SECRET = getResources().getString(R.string.TWITTER_CONSUMER_SECRET);
        mTwitter = new Twitter(CONSUMER_KEY, CONSUMER_SECRET);
        // The tracker's callback does nothing; the tracker is used only to fetch and reset the
        // current session.
        mSessionTracker = new SessionTracker(getBaseContext(), new Session.StatusCallback() {
            @Override
            public void call(Session session,
                             SessionState state, Exception exception) {

            }
        }, null, false);
        mCurrentSession = mSessionTracker.getSession();
        // A missing or closed session is replaced by a new one built with the app id and made the
        // active session, because onActivityResult and postImageWithText look up
        // Session.getActiveSession().
        if (mCurrentSession == null || mCurrentSession.getState().isClosed()) {
            mSessionTracker.setSession(null);
            Session session = new Session.Builder(getBaseContext()).setApplicationId(applicationId).build();
            Session.setActiveSession(session);
            mCurrentSession = session;
        }

    }

    /**
     * Dispatches a toolbar tap by the tapped view's id; the two icon lookups at the top are not
     * used by any case.
     */
    public void onClickToolbar(View v) {
        ImageView imageViewListIcon = (ImageView) findViewById(R.id.listIcon);
        ImageView imageViewBookmarkIcon = (ImageView) findViewById(R.id.bookmarkIcon);
        String path;
        switch (v.getId()) {
            case R.id.homeIcon:
                // Returns to HomeActivity and finishes this one, so back does not come here again.
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.listIcon:
                // Setting isListIconClicked stops the Timer from hiding the toolbar while the list
                // strip is open; the page strip and bookmark strip are hidden first so only one
                // overlay strip shows.
                isListIconClicked = true;
                if (magazineScrubberRoot.getVisibility() == View.VISIBLE) {
                    magazineScrubberRoot.setVisibility(View.GONE);
                }
                if (bookmarkScrubberRoot.getVisibility() == View.VISIBLE) {
                    isBookmarkIconClicked = false;
                    bookmarkScrubberRoot.setVisibility(View.INVISIBLE);

                }
                showVerticalScrubber();
                break;
            case R.id.emailIcon:
                // ACTION_SENDTO with a bare mailto: and no address lets the chooser offer only
                // email apps, and the user fills in the recipient.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                break;
            case R.id.bookmarkIcon:
                // Mirror of the list case: the flag keeps the toolbar up, the page and list strips
                // are hidden, then the bookmark strip is toggled.
                isBookmarkIconClicked = true;
                if (magazineScrubberRoot.getVisibility() == View.VISIBLE) {
                    magazineScrubberRoot.setVisibility(View.GONE);
                }
                if (verticalScrubberRoot.getVisibility() == View.VISIBLE) {
                    isListIconClicked = false;
                    verticalScrubberRoot.setVisibility(View.INVISIBLE);
                }
                showBookmarkScrubber();
                break;
            case R.id.twitterIcon:
                // The cover image path comes from GlobalState; sharing goes ahead only when
                // Utills.checkInternetConnection1 returns true and the file exists, otherwise a
                // toast explains why nothing happened.
                path = GlobalState.folderPathForCoverImage;
                Log.i("folderPathForCoverImage: ", "" + path);
                File file = new File(path);
                if (Utills.checkInternetConnection1(activity) == true) {
                    if (file.exists()) {
                        signInwithTwitter("Partager sur Twitter", path);
                    } else {
                        Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Pas de connexion internet", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.facebookIcon:
                path = GlobalState.folderPathForCoverImage;
                Log.i("folderPathForCoverImage: ", "" + path);
                File imageFile = new File(path);
                if (Utills.checkInternetConnection1(activity) == true) {
                    if (imageFile.exists()) {
                        // The cover file is decoded to a Bitmap here because the Facebook path
                        // uploads a Bitmap, while the Twitter path takes the file path.
                        Bitmap bit = BitmapFactory.decodeFile(imageFile.getPath());
                        signInWithFacebook("Partager sur Facebook", bit);
                    } else {
                        Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Pas de connexion internet", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates this resume's Timer and routes all pager touches through the gesture detector so a
     * single tap can toggle the overlays.
     */
    private void initialize() {
        timer = new Timer();
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        pager.setOnTouchListener(pagerTouchListenr);
    }

    public void logoutFacebook() {
        // Closes the session and also removes its cached token, so the next share has to log in
        // again.
        mCurrentSession.closeAndClearTokenInformation();
    }

    /**
     * Returns true when Wi-Fi is connected or the telephony data state is DATA_CONNECTED; it reads
     * both system services from the given Context.
     */
    public boolean checkConnection(Context c) {

        ConnectivityManager mConnectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager m = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);//Check whether mobile data is connected.
        if (mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() || (m.getDataState() == TelephonyManager.DATA_CONNECTED))
            return true;
        return false;
    }

    private View.OnTouchListener pagerTouchListenr = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The listener returns whatever the detector returns; a true result means the touch is
            // consumed by this listener and not passed to the pager's own onTouchEvent.
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Gesture callbacks for the pager: single taps toggle the overlays, flings are examined but
     * never consumed.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try {
                // A fling that travels more than SWIPE_MAX_OFF_PATH pixels vertically, for example
                // from y=100 to y=400 (300 px), is rejected before the horizontal checks.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                }
            } catch (Exception e) {
            }
            // Every path, including the catch, ends here with false, so the detector never reports
            // a fling as handled.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes the detector's onTouchEvent return true for
            // ACTION_DOWN, which keeps the gesture going so onSingleTapUp can be delivered.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap toggles the page strip and toolbar, then closes the list and bookmark strips
            // if they are open.
            showScrubber();
            hideVerticalScrubberOnScreenTap();
            hideBookmarkScrubberOnScreenTap();
            return true;
        }
    }

    /**
     * Progress dialog created in initialise; showProgress and hideProgress test it for null
     * because they can be reached before initialise has run.
     */
    ProgressDialog m_pd = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The login result is handed to the active session first, then the session is checked: if
        // it is open the pending share_bitmap and share_text are posted, otherwise the progress
        // dialog is dismissed.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        if (mCurrentSession.isOpened()) {

            postImageWithText(share_bitmap, share_text);
        } else {

            hideProgress();
        }
        // Every result is also offered to the Twitter client, so its authorize flow completes
        // through this same callback.
        mTwitter.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Posts a text status on the current session; the callback hides progress and shows a toast
     * only when the response carries no error, so a failure just closes the dialog.
     */
    public void postMessage(String message) {

        Request.executeStatusUpdateRequestAsync(mCurrentSession, message, new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                hideProgress();
                if (response.getError() == null)
                    Toast.makeText(getApplicationContext(), "Posted Successfully", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uploads a Bitmap as a photo; same success and failure handling as postMessage.
     */
    public void postImage(Bitmap bitmap) {

        Request.executeUploadPhotoRequestAsync(mCurrentSession, bitmap, new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                hideProgress();
                if (response.getError() == null)
                    Toast.makeText(getApplicationContext(), "Posted Successfully", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uploads a photo from a File; the request factory can throw FileNotFoundException, in which
     * case the progress dialog is hidden here because no callback will run.
     */
    public void postImage(File imagefolder) {
        try {
            Request.executeUploadPhotoRequestAsync(mCurrentSession, imagefolder, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    hideProgress();
                    if (response.getError() == null)
                        Toast.makeText(getApplicationContext(), "Posted Successfully", Toast.LENGTH_LONG).show();
                }
            });
        } catch (FileNotFoundException e) {
            hideProgress();
            e.printStackTrace();
        }
    }

    public void postImageWithText(Bitmap bitmap, String message) {
        // Builds a photo upload with a caption on the active session, not mCurrentSession, and
        // runs it as an asynchronous batch; the callback hides progress and toasts only on
        // success.
        Request uploadRequest = Request.newMyUploadPhotoRequest(
                Session.getActiveSession(), bitmap, message,
                "", new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {

                        hideProgress();
                        if (response.getError() == null)
                            Toast.makeText(getApplicationContext(), "Posted Successfully", Toast.LENGTH_LONG).show();
                    }
                });
        Request.executeBatchAsync(uploadRequest);
    }

    /**
     * Pending share content kept in fields because a Facebook login round trip ends in
     * onActivityResult, which posts it once the session is open.
     */
    Bitmap share_bitmap;
    String share_text = "", applicationId = "";

    public void showProgress() {
        if (m_pd != null)
            m_pd.show();
    }

    public void hideProgress() {
        if (m_pd != null)
            m_pd.dismiss();
    }

    /**
     * Stores the text and bitmap, shows progress, ensures a usable session, then either posts at
     * once or starts a read login whose result arrives in onActivityResult.
     */
    public void signInWithFacebook(String txt, Bitmap bit) {
        share_text = txt;
        share_bitmap = bit;
        showProgress();

        if (mCurrentSession == null || mCurrentSession.getState().isClosed()) {
            mSessionTracker.setSession(null);
            Session session = new Session.Builder(getBaseContext()).setApplicationId(applicationId).build();
            Session.setActiveSession(session);
            mCurrentSession = session;
        }

        // openForRead launches the login flow; the actual post happens later in onActivityResult
        // when the session reports open.
        if (!mCurrentSession.isOpened()) {
            Session.OpenRequest openRequest = new Session.OpenRequest(this);
            if (openRequest != null) {
                openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
                // Read permissions requested at login; publish_actions from PERMISSIONS is not
                // requested here.
                openRequest.setPermissions(Arrays.asList("user_birthday", "share_item", "email", "user_location"));
                // SUPPRESS_SSO makes the SDK log in through its web dialog rather than an
                // installed Facebook app.
                openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                mCurrentSession.openForRead(openRequest);
            }
        } else {
            // An already open session posts directly without any login round trip.
            postImageWithText(bit, txt);
        }
    }

    /**
     * The last Tweeter created; signInwithTwitter builds a new one for each share.
     */
    Tweeter tweet;

    /**
     * Posts the image at ImagePath with share_text to Twitter, first running the authorize dialog
     * when no tokens are stored, otherwise using the stored tokens directly.
     */
    public void signInwithTwitter(final String share_text,
                                  final String ImagePath) {
        if (!isTwitterLogedin()) {

            mTwitter.authorize(MagazineDetailLandActivity.this,
                    new Twitter.DialogListener() {
                        @Override
                        public void onComplete(String accessKey,
                                               String accessSecret) {

                            // Tokens from a successful authorize are saved in the default shared
                            // preferences under the keys isTwitterLogedin reads, so later shares
                            // skip the dialog.
                            SharedPreferences settings = PreferenceManager
                                    .getDefaultSharedPreferences(MagazineDetailLandActivity.this);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString(
                                    "TWITTER_ACCESS_TOKEN_PLACEHOLDER",
                                    accessKey);
                            editor.putString(
                                    "TWITTER_ACCESS_SECRET_PLACEHOLDER",
                                    accessSecret);
                            editor.commit();

                            tweet = new Tweeter(accessKey, accessSecret,
                                    CONSUMER_KEY, CONSUMER_SECRET);
                            tweet.UpdateStatus(ImagePath, share_text,
                                    "TWITPIC_API_KEY_PLACEHOLDER",
                                    new Tweeter.TwitterUploadDelegate() {

                                        @Override
                                        public void UploadSuccessFully() {
                                            // On success the Twitter icon is disabled and
                                            // HandleBgTasks re-enables it about 12 seconds later,
                                            // which blocks repeated posts in that window.
                                            hideProgress();
                                            twitterIcon.setEnabled(false);
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Posted Successfully",
                                                    Toast.LENGTH_LONG).show();
                                            new HandleBgTasks().execute();
                                        }

                                        @Override
                                        public void UploadFailed() {
                                            // A failed upload only dismisses the progress dialog;
                                            // no message is shown.
                                            hideProgress();
                                        }
                                    });

                        }

                        @Override
                        public void onError(TwitterError e) {
                            // Authorization errors are reported in a dialog carrying the library's
                            // error message.
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    MagazineDetailLandActivity.this);
                            builder.setTitle("Erreur!")
                                    .setMessage(e.getMessage())
                                    .setPositiveButton("Ok", null);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                        @Override
                        public void onCancel() {

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    MagazineDetailLandActivity.this);
                            builder.setTitle("Canceled")
                                    .setMessage("Twitter Login Canceled")
                                    .setPositiveButton("Ok", null);
                            AlertDialog alert = builder.create();
                            alert.show();

                        }

                    });
        } else {
            // Already-authorized path: progress is shown, the stored key and secret are read back
            // and the upload starts straight away.
            showProgress();
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(MagazineDetailLandActivity.this);
            String accessKey = settings.getString(
                    "TWITTER_ACCESS_TOKEN_PLACEHOLDER", "");
            String accessSecret = settings.getString(
                    "TWITTER_ACCESS_SECRET_PLACEHOLDER", "");

            tweet = new Tweeter(accessKey, accessSecret, CONSUMER_KEY,
                    CONSUMER_SECRET);
            tweet.UpdateStatus(ImagePath, share_text,
                    "TWITPIC_API_KEY_PLACEHOLDER",
                    new Tweeter.TwitterUploadDelegate() {

                        @Override
                        public void UploadSuccessFully() {
                            hideProgress();
                            twitterIcon.setEnabled(false);
                            Toast.makeText(getApplicationContext(),
                                    "Posted Successfully", Toast.LENGTH_LONG)
                                    .show();
                            new HandleBgTasks().execute();
                        }

                        @Override
                        public void UploadFailed() {

                            hideProgress();
                        }
                    });

        }

    }

    private Twitter mTwitter;
    String CONSUMER_KEY = "", CONSUMER_SECRET = "";

    /**
     * Logged in means both stored strings are longer than one character; with nothing stored both
     * default to "" and the result is false.
     */
    public boolean isTwitterLogedin() {
        boolean isLogin = false;
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(MagazineDetailLandActivity.this);
        String accessKey = settings.getString(
                "TWITTER_ACCESS_TOKEN_PLACEHOLDER", "");
        String accessSecret = settings.getString(
                "TWITTER_ACCESS_SECRET_PLACEHOLDER", "");
        if (accessKey.length() > 1 && accessSecret.length() > 1)
            isLogin = true;
        return isLogin;
    }

    /**
     * When a Twitter connection is in progress the magazine comes from GlobalState, otherwise from
     * the intent's "magazine" extra; the page defaults to 0 and the first-launch flag to true.
     */
    private void getArguments() {
        if (GlobalState.connectingTwitter) {
            magazineEntity = GlobalState.magazineEntity;
        } else {
            magazineEntity = (Magazine) getIntent().getExtras().get("magazine");
        }
        currentPageIntExtra = getIntent().getIntExtra(
                "currentPageIntExtra", 0);
        isFirstLaunchOfActivity = getIntent().getBooleanExtra(
                "isFirstLaunchOfActivity", true);
    }

    /**
     * When this callback runs, the activity starts a fresh copy of itself carrying the current
     * page and magazine, then finishes, so the new instance lays out for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "on config changed ");
        sampleAdapter.notifyDataSetChanged();
        callAgain();
        finish();

    }

    @Override
    protected void onStop() {
        // Saves the current pager position and marks the stop, so the next initialise restores
        // this page instead of the intent's one.
        GlobalState.isStopCalled = true;
        int pg = pager.getCurrentItem();
        GlobalState.pageNo = pg;
        super.onStop();
    }

    /**
     * Builds the restart intent used on configuration change; isFirstLaunchOfActivity false and
     * the current pager position let the new instance resume on the same page.
     */
    private void callAgain() {
        Intent sameActivityIntent = new Intent(MagazineDetailLandActivity.this,
                MagazineDetailLandActivity.class);
        sameActivityIntent.putExtra("isFirstLaunchOfActivity", false);
        sameActivityIntent.putExtra("currentPageIntExtra", pager
                .getCurrentItem());
        Log.i(TAG, "callAgain-currentPageIntExtra: " + pager.getCurrentItem());
        sameActivityIntent.putExtra("magazine", magazineEntity);
        startActivity(sameActivityIntent);
    }

    /**
     * Supplies one MagazineDetailLandFragment per entry in magazinePagesList.
     */
    private class SampleAdapter extends FragmentStatePagerAdapter {
        public SampleAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            int pageCount = magazinePagesList.size();
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets the density, its position, the whole page list and the magazine,
            // so it can look up its own page by position.
            Bundle b = new Bundle();
            b.putFloat("dpiValue", dpiVal);
            b.putInt("magazine_position", position);
            b.putSerializable("magazine_list", magazinePagesList);
            b.putSerializable("magazine", magazineEntity);
            Fragment fr = new MagazineDetailLandFragment();
            fr.setArguments(b);
            return fr;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListner = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Records in GlobalState that the user has moved to another page.
            GlobalState.isPageScrolled = true;
            Log.v(TAG, "page selected " + arg0);

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Any scroll movement closes the list and bookmark strips at once, without the fade
            // and without clearing their click flags.
            if (verticalScrubberRoot.getVisibility() == View.VISIBLE) {
                verticalScrubberRoot.setVisibility(View.INVISIBLE);
            }

            if (bookmarkScrubberRoot.getVisibility() == View.VISIBLE) {
                bookmarkScrubberRoot.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            Log.v(TAG, "page onPageScrollStateChanged ");
        }
    };

    // get the pages arraylist
    private void parsePageStructureJSON() {
        // A null result (missing or unreadable file) skips parsing and leaves both lists empty,
        // which gives the pager zero pages.
        String jsonString = readfromMagazineStructure();

        // Both lists are instance fields and initialise runs on every resume, so they are cleared
        // here to avoid adding every page a second time.
        magazinePagesList.clear();
        magPagesListVerticalScrubber.clear();

        try {
            if (jsonString != null) {
                JSONObject rootJson = new JSONObject(jsonString);
                // sections object
                JSONArray sectionsJsonArray = rootJson.getJSONArray("sections");

                // Expected shape: sections[] each with a title and articles[], each article with a
                // title and pages[], each page with an integer index.
                for (int i = 0; i < sectionsJsonArray.length(); i++) {
                    JSONObject sectionsJson = sectionsJsonArray.getJSONObject(i);
                    String sectionTitle = sectionsJson.getString("title");
                    JSONArray articlesJsonArray = sectionsJson.getJSONArray("articles");

                    for (int j = 0; j < articlesJsonArray.length(); j++) {
                        JSONObject articleObject = articlesJsonArray.getJSONObject(j);
                        String articleTitle = articleObject.getString("title");
                        JSONArray pagesJsonArray = articleObject.getJSONArray("pages");

                        for (int k = 0; k < pagesJsonArray.length(); k++) {
                            JSONObject pageJsonObject = pagesJsonArray.getJSONObject(k);
                            int pageIndex = pageJsonObject.getInt("index");

                            String imagePath = getPageImagePath(pageIndex);

                            Log.v(TAG, "image path " + imagePath);
                            // Pages without an image file are skipped, so pager positions are
                            // compact; if page 2 has no image, the page with index 3 sits at
                            // position 2.
                            if (imagePath != null) {
                                MagazinePage magPageEntity = new MagazinePage();
                                magPageEntity.magImage = imagePath;
                                magPageEntity.pageIndex = pageIndex;
                                magazinePagesList.add(magPageEntity);

                            }
                        }

                        // Vertical scrubber
                        JSONObject pageJsonObject = pagesJsonArray.getJSONObject(0);
                        // Uses the article's first page as its list entry; an article with an
                        // empty pages array makes getJSONObject(0) throw, which ends the whole
                        // parse.
                        int pageIndex1 = pageJsonObject.getInt("index");
                        String imagePath1 = getPageImagePath(pageIndex1);
                        Log.v(TAG, "image path1 " + imagePath1);
                        if (imagePath1 != null) {
                            MagPageVerticalScrubber magPageEntity = new MagPageVerticalScrubber();
                            magPageEntity.sectionTitle = sectionTitle;
                            magPageEntity.articleTitle = articleTitle;
                            magPageEntity.magImage = imagePath1;
                            magPageEntity.pageIndex = pageIndex1;
                            magPagesListVerticalScrubber.add(magPageEntity);

                        }

                    }

                }
                for (MagPageVerticalScrubber magPageEntity : magPagesListVerticalScrubber) {
                    Log.v("magPagesListVerticalScrubber: ", "sectionTitle: " + magPageEntity.sectionTitle);
                    Log.v("magPagesListVerticalScrubber: ", "articleTitle: " + magPageEntity.articleTitle);
                    Log.v("magPagesListVerticalScrubber: ", "pageIndex: " + magPageEntity.pageIndex);
                }
            }
        } catch (JSONException e) {
            // Any JSONException stops parsing where it happened; entries added before it stay in
            // both lists.
            Log.v(TAG, "ex " + e);
        }

    }

    /**
     * Builds the page image path under the magazine's images folder, for index 3 with
     * RETINA_DISPLAY true ".../images/page-3l-image-0@2x~ipad.png", tries the .jpg form when the
     * .png is missing, and returns null when neither exists.
     */
    private String getPageImagePath(int pageIndex) {
        String basepath = Utills.createMagazineContentPath(magazineEntity.id,
                activity)
                + "images" + "/";
        if (Utills.getScreenSize(activity) > 6.5) {
            RETINA_DISPLAY = true;
        } else {
            RETINA_DISPLAY = true;
        }
        String imagePath;
        if (!RETINA_DISPLAY) {
            imagePath = basepath + "page-" + pageIndex + "l-image-0.png";
        } else {
            imagePath = basepath + "page-" + pageIndex + "l-image-0@2x~ipad.png";
        }

        // Existence is checked on disk so callers can drop pages whose image was not stored.
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            imagePath = imagePath.replaceAll(".png", ".jpg");
            imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                imagePath = null;
            }
        }

        return imagePath;
    }

    /**
     * Thumbnails live in the magazine's thumbnails folder, for page index 4
     * ".../thumbnails/page-4-landscape-small.jpg"; null means no thumbnail, and every loader then
     * skips that row.
     */
    private String getThumbNailPath(int pageIndex) {
        String basepath = Utills.createMagazineContentPath(magazineEntity.id,
                activity)
                + "thumbnails" + "/";
        String imagePath;
        GlobalState.isPortrait = false;

        imagePath = basepath + "page-" + (pageIndex) + "-landscape-small.jpg";

        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            imagePath = imagePath.replaceAll(".png", ".jpg");
            imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                imagePath = null;
            }
        }

        return imagePath;
    }

    /**
     * Reads the whole structure.json for the current magazine into a String, or returns null on
     * any IOException, including a missing file.
     */
    private String readfromMagazineStructure() {
        String inFilename = Utills.createMagazineContentPath(magazineEntity.id,
                activity)
                + "structure.json";

        File yourFile = new File(inFilename);
        FileInputStream stream = null;
        String jString = null;
        try {
            stream = new FileInputStream(yourFile);
            try {
                FileChannel fc = stream.getChannel();
                // Maps the file read-only for its full size and decodes it with the platform
                // default charset in one step.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
                        fc.size());
                jString = Charset.defaultCharset().decode(bb).toString();
                Log.v(TAG, "structure json response " + jString);
            } finally {
                // The stream is closed in finally so it is released even when mapping or decoding
                // fails.
                stream.close();
            }
        } catch (IOException e) {
            Log.v(TAG, "e " + e);
        }
        if (GlobalState.IS_DEBUG)
            Log.v(TAG, "structure json response " + jString);

        return jString;
    }

    @Override
    public void onBackPressed() {
        // Clears the Twitter flag so the next open reads the magazine from the intent, then
        // returns to the home or grid screen depending on Utills.RetreiveCoverFlow and finishes.
        GlobalState.connectingTwitter = false;
        if (Utills.RetreiveCoverFlow(activity).equals("true")) {
            Intent intent = new Intent(activity, HomeActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(activity, GridviewActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Finds the page strip, starts LoadScrubber to fill it and installs the drag listener that
     * keeps it open.
     */
    private void loadScrubberImages() {
        magazineScrubberRoot = findViewById(R.id.magazine_scrubber_root);
        scrubberLinearLayout = (LinearLayout) findViewById(R.id.magazine_scrubber);
        LoadScrubber loadScrubber = new LoadScrubber();
        loadScrubber.execute();
        magazineScrubberRoot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A drag on the strip resets the countdown and calls the Timer directly, which
                // ticks once and reschedules, so the strip hides about five seconds after the last
                // drag.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    time = 0;
                    secondsElasped = 0;
                    timer.handleMessage(null);
                }
                // Returning false leaves the move event to the strip itself, so it can still
                // scroll.
                return false;
            }
        });
    }

    /**
     * Starts LoadVerticalScrubber to fill the list strip with one row per article.
     */
    private void loadVerticalScrubber() {
        verticalScrubberLinLayout = (LinearLayout) findViewById(R.id.vertical_scrubber1);
        LoadVerticalScrubber loadVerticalScrubber = new LoadVerticalScrubber();
        loadVerticalScrubber.execute();
    }

    /**
     * Toggles the bookmark strip: a visible strip fades out, a hidden one appears at once.
     */
    public static void showBookmarkScrubber() {
        if (bookmarkScrubberRoot.getVisibility() == View.VISIBLE) {

            hideBookmarkScrubberImmediately();
        } else {

            bookmarkScrubberRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs at initialise and again after each new bookmark; which rows it adds depends on
     * GlobalState.isFirstTime.
     */
    private void loadBookmarkScrubber() {
        bookmarkScrubberLinLayout = (LinearLayout) findViewById(R.id.bookmark_scrubber_linLayout);
        LoadBookmarkScrubber loadBookmarkScrubber = new LoadBookmarkScrubber();
        loadBookmarkScrubber.execute();
    }

    public void addToBookmark(View v) {
        // isFirstTime true switches LoadBookmarkScrubber to the branch that adds only the
        // positions in bookmarkedPagesIndexList, so rows already on screen are not duplicated.
        GlobalState.isFirstTime = true;
        // Bookmarking an already bookmarked position does nothing.
        if (GlobalState.bookmarkedPagesIndexList.contains(pager.getCurrentItem())) {

        } else {
            StringBuilder sb = new StringBuilder();

            if (!bookmarkedPagesIndexList.contains(pager.getCurrentItem())) {
                bookmarkedPagesIndexList.add(pager.getCurrentItem());
                GlobalState.bookmarkedPagesIndexList.add(pager.getCurrentItem());
            }
            //int array
            if (GlobalState.bookmarkedPagesIndexList.size() > 0) {
                int[] bookmarkedPagesIndexArray;
                bookmarkedPagesIndexArray = new int[GlobalState.bookmarkedPagesIndexList.size()];
                for (int i = 0; i < GlobalState.bookmarkedPagesIndexList.size(); i++) {
                    bookmarkedPagesIndexArray[i] = GlobalState.bookmarkedPagesIndexList.get(i);
                }
                //StringBuilder
                for (int i = 0; i < bookmarkedPagesIndexArray.length; i++) {
                    sb.append(bookmarkedPagesIndexArray[i]).append(",");
                }
                prefsEditor.putString("bookmarkedIndexString", sb.toString());
            }

            for (Integer i : GlobalState.bookmarkedPagesIndexList) {
                Log.i("inside addToBookmark: ", "values: " + i);
            }
            // commit writes synchronously, so the string and flag are on disk before the strip
            // reloads.
            prefsEditor.putBoolean("isPreferencePopulated", true);
            prefsEditor.commit();
            loadBookmarkScrubber();
        }
    }

    /**
     * Removes the page strip at once, without the fade; the Timer keeps running.
     */
    public static void hideScrubberOnPlayButtonClick() {
        if (magazineScrubberRoot.getVisibility() == View.VISIBLE) {
            magazineScrubberRoot.setVisibility(View.GONE);
        } else {
            magazineScrubberRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the page strip and toolbar: visible ones fade out, hidden ones appear and the
     * auto-hide countdown restarts.
     */
    public static void showScrubber() {
        if (magazineScrubberRoot.getVisibility() == View.VISIBLE) {

            hideScrubberImmediately();
            hideToolBar();
        } else {

            magazineScrubberRoot.setVisibility(View.VISIBLE);
            toolBar.setVisibility(View.VISIBLE);
            timeOutHideScrubber();
        }
    }

    /**
     * Toggles the list strip: a visible strip fades out, a hidden one appears at once.
     */
    public static void showVerticalScrubber() {
        if (verticalScrubberRoot.getVisibility() == View.VISIBLE) {
            hideVerticalScrubberImmediately();
        } else {
            verticalScrubberRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on every pager tap; fades the list strip only when it is showing.
     */
    public static void hideVerticalScrubberOnScreenTap() {
        if (verticalScrubberRoot.getVisibility() == View.VISIBLE) {

            hideVerticalScrubberImmediately();
        }
    }

    /**
     * Called on every pager tap; fades the bookmark strip only when it is showing.
     */
    public static void hideBookmarkScrubberOnScreenTap() {
        if (bookmarkScrubberRoot.getVisibility() == View.VISIBLE) {

            hideBookmarkScrubberImmediately();
        }
    }

    /**
     * Resets the counters, then updateTimerView counts the first second and schedules the next
     * tick, starting the countdown.
     */
    private static void timeOutHideScrubber() {
        secondsElasped = 0;
        time = 0;
        updateTimerView();
    }

    /**
     * Fades the bookmark strip out and resets the countdown counters.
     */
    public static void hideBookmarkScrubberImmediately() {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(fadeOutDuration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);

        bookmarkScrubberRoot.setAnimation(animation);
        // The visibility change waits until the fade ends, about fadeOutDuration ms, and also
        // clears isBookmarkIconClicked so the Timer may hide the toolbar again.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

                if (bookmarkScrubberRoot.getVisibility() == View.VISIBLE) {
                    isBookmarkIconClicked = false;
                    bookmarkScrubberRoot.setVisibility(View.INVISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        bookmarkScrubberRoot.startAnimation(fadeOut);

        secondsElasped = 0;
        time = 0;
    }

    /**
     * Same fade for the list strip; it clears isListIconClicked when the fade ends but leaves the
     * countdown counters as they are.
     */
    public static void hideVerticalScrubberImmediately() {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(fadeOutDuration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);

        verticalScrubberRoot.setAnimation(animation);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

                if (verticalScrubberRoot.getVisibility() == View.VISIBLE) {
                    isListIconClicked = false;
                    verticalScrubberRoot.setVisibility(View.INVISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        verticalScrubberRoot.startAnimation(fadeOut);

    }

    /**
     * Both click flags are cleared first so the next Timer expiry is free to hide the toolbar
     * again.
     */
    public static void hideToolBar() {
        isBookmarkIconClicked = false;
        isListIconClicked = false;

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(fadeOutDuration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);


        toolBar.setAnimation(animation);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            // The toolbar becomes INVISIBLE only at the end of the fade and only if it is still
            // visible then.
            public void onAnimationEnd(Animation animation) {
                if (toolBar.getVisibility() == View.VISIBLE)
                    toolBar.setVisibility(View.INVISIBLE);

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        toolBar.startAnimation(fadeOut);

        secondsElasped = 0;
        time = 0;
    }

    /**
     * Fades the page strip out; unlike hideScrubberImmediately it sets GONE at the end whatever
     * the visibility is then.
     */
    public static void hideScrubberImmediately1() {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(fadeOutDuration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);

        magazineScrubberRoot.setAnimation(animation);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

                magazineScrubberRoot.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        magazineScrubberRoot.startAnimation(fadeOut);

        secondsElasped = 0;
        time = 0;
    }

    /**
     * Fades the page strip out, sets it GONE at the end if still visible, and resets the countdown
     * counters.
     */
    public static void hideScrubberImmediately() {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(fadeOutDuration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);

        magazineScrubberRoot.setAnimation(animation);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (magazineScrubberRoot.getVisibility() == View.VISIBLE)
                    magazineScrubberRoot.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        magazineScrubberRoot.startAnimation(fadeOut);

        secondsElasped = 0;
        time = 0;
    }

    /**
     * Counts one second and schedules the next tick: from time 0 it sets time to 1000 and
     * secondsElasped to 1, after k calls secondsElasped is k % 60, and each call re-posts message
     * 0 one second ahead.
     */
    public static void updateTimerView() {
        long newTime = (time + 1 * 1000);
        time += 1 * 1000;
        int sec = (int) (newTime / 1000);
        secondsElasped = sec % 60;
        timer.sleep(1 * 1000);

    }

    /**
     * Builds one row per page thumbnail on a background thread and posts each row to the
     * main-thread handler for adding to the strip.
     */
    private class LoadScrubber extends AsyncTask<Void, Void, Void> {
        /**
         * The inflater is fetched when the task is constructed, on the main thread in
         * loadScrubberImages.
         */
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public LoadScrubber() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // pos counts every page, including those without a thumbnail, so it equals the pager
            // position; with a missing thumbnail at position 1, the second row shown opens
            // position 2.
            int pos = 0;
            for (final MagazinePage magazinePageEntity : magazinePagesList) {
                final String thumbPath = getThumbNailPath(magazinePageEntity.pageIndex);

                if (thumbPath != null) {
                    final View root = inflater.inflate(R.layout.row_scrubber, null);
                    final ImageView thumbView = (ImageView) root.findViewById(R.id.image_view);
                    // Decodes a downsampled bitmap for about 150 by 150 px thumbnails to keep
                    // memory low.
                    final Bitmap thumbBitmap = BitmapResizer.decodeSampledBitmapFromResource(thumbPath, 150, 150);
                    thumbView.setImageBitmap(thumbBitmap);
                    final int finalPos = pos;
                    // The first page's thumbnail starts bordered and becomes previousThumbView.
                    if (finalPos == 0) {
                        Utills.drawBorderedRect(thumbView, "#00000000", "#2b87a8", 3);
                        previousThumbView = thumbView;
                    }
                    root.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A thumbnail tap resets the countdown, moves the border from the
                            // previous thumbnail to this one and turns the pager to this row's
                            // position.
                            time = 0;
                            secondsElasped = 0;
                            final View currentThumbView = v.findViewById(R.id.image_view);
                            if (previousThumbView != null)
                                Utills.drawBorderedRect(previousThumbView, "#00000000", "#0000ff00", 3);
                            Utills.drawBorderedRect(currentThumbView, "#00000000", "#2b87a8", 3);
                            previousThumbView = currentThumbView;
                            GlobalState.isPortrait = false;
                            Log.e("LOG ERROR", "" + finalPos);
                            pager.setCurrentItem(finalPos);
                        }
                    });
                    // The row is added on the main thread through the handler, because attached
                    // views may be touched only there.
                    handler.post(new Runnable() {
                        public void run() {
                            scrubberLinearLayout.addView(root);
                        }
                    });

                }
                pos++;

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread after all rows were queued and counts one tick of the
            // auto-hide countdown, which then keeps ticking.
            updateTimerView();

        }

    }

    /**
     * Builds one row per article with thumbnail, section title and article title, adding rows
     * through the handler as LoadScrubber does.
     */
    private class LoadVerticalScrubber extends AsyncTask<Void, Void, Void> {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public LoadVerticalScrubber() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            int pos = 0;
            for (final MagPageVerticalScrubber magazinePageEntity : magPagesListVerticalScrubber) {
                final String thumbPath = getThumbNailPath(magazinePageEntity.pageIndex);

                if (thumbPath != null) {
                    final View root = inflater.inflate(R.layout.vertical_scrubber, null);
                    final ImageView thumbView = (ImageView) root.findViewById(R.id.image_view);
                    final TextView textViewTitle = (TextView) root.findViewById(R.id.textViewTitle);
                    final TextView textViewSubTitle = (TextView) root.findViewById(R.id.textViewSubTitle);
                    textViewTitle.setText(magazinePageEntity.sectionTitle);
                    textViewSubTitle.setText(magazinePageEntity.articleTitle);
                    final Bitmap thumbBitmap = BitmapResizer.decodeSampledBitmapFromResource(thumbPath, 150, 150);
                    // Only the first row shown gets extra top margins, larger side margins when
                    // Utills.getScreenSize returns more than 7.0; values are raw pixels.
                    if (pos == 0) {
                        RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
                        RelativeLayout.LayoutParams rLayoutParamsTxtView = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
                        if (Utills.getScreenSize(activity) > 7.0) {
                            rLayoutParams.setMargins(10, 35, 0, 10);
                            rLayoutParamsTxtView.setMargins(30, 50, 0, 0);
                        } else {
                            rLayoutParams.setMargins(8, 35, 0, 8);
                            rLayoutParamsTxtView.setMargins(30, 50, 0, 0);
                        }
                        thumbView.setLayoutParams(rLayoutParams);
                        textViewTitle.setLayoutParams(rLayoutParamsTxtView);
                    }
                    thumbView.setImageBitmap(thumbBitmap);
                    RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.vertical_scrubber_parent);
                    // Every row after the first shown gets the vertical_background drawable.
                    if (pos > 0)
                        layout.setBackgroundResource(R.drawable.vertical_background);
                    final int finalPos = pos;
                    if (finalPos == 0) {
                        Utills.drawBorderedRect(thumbView, "#00000000", "#2b87a8", 3);
                        previousThumbView = thumbView;
                    }
                    root.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A row tap marks the click in GlobalState, moves the border, turns
                            // the pager to the article's first page index, then fades out the
                            // toolbar and the list strip.
                            GlobalState.isVerticalScrubberImageClicked = true;
                            final View currentThumbView = v.findViewById(R.id.image_view);
                            if (previousThumbView != null)
                                Utills.drawBorderedRect(previousThumbView, "#00000000", "#0000ff00", 3);
                            Utills.drawBorderedRect(currentThumbView, "#00000000", "#2b87a8", 3);
                            previousThumbView = currentThumbView;
                            GlobalState.isPortrait = false;
                            // The JSON page index is passed to the pager as a position.
                            pager.setCurrentItem(magazinePageEntity.pageIndex);
                            hideToolBar();
                            hideVerticalScrubberImmediately();
                        }
                    });
                    handler.post(new Runnable() {
                        public void run() {
                            verticalScrubberLinLayout.addView(root);
                        }
                    });
                    // Unlike LoadScrubber, pos advances only when a row was created, so it counts
                    // rows shown, not pages.
                    pos++;
                }

            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Fills the bookmark strip with one row per bookmarked position; the page list is looped over
     * only to bound the number of iterations, and the counter picks the bookmark.
     */
    private class LoadBookmarkScrubber extends AsyncTask<Void, Void, Void> {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public LoadBookmarkScrubber() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i("LoadScrubber2: ", "isFirstTime: " + GlobalState.isFirstTime);
            // bookmarkPageIndexCounter walks the bookmark list; once it reaches the list's size
            // the next get throws and the catch ends the loop.
            int bookmarkPageIndexCounter = 0;
            int pos = 0;
            for (final MagazinePage magazinePageEntity : magazinePagesList) {
                try {

                    // After addToBookmark only the newly added positions are turned into rows,
                    // each once, checked against alreadyAddedBookmarks; with
                    // bookmarkedPagesIndexList [4], one row labelled for position 4 is added and
                    // the second iteration's get(1) ends the loop.
                    if (GlobalState.isFirstTime) {
                        if (alreadyAddedBookmarks.contains(bookmarkedPagesIndexList.get(bookmarkPageIndexCounter)) == false) {
                            Log.i("inside 1st if?", "yes");
                            alreadyAddedBookmarks.add(bookmarkedPagesIndexList.get(bookmarkPageIndexCounter));
                            String thumbPath1 = getThumbNailPath(bookmarkedPagesIndexList.get(bookmarkPageIndexCounter));
                            if (thumbPath1 != null) {
                                final View root = inflater.inflate(R.layout.bookmark_scrubber, null);
                                final ImageView thumbView = (ImageView) root.findViewById(R.id.image_view_bookmark);
                                final Bitmap thumbBitmap = BitmapResizer.decodeSampledBitmapFromResource(thumbPath1, 150, 150);
                                final TextView textViewPageNo = (TextView) root.findViewById(R.id.textViewTitleBookmark);
                                // Positions are zero-based, so the label adds one: position 4
                                // shows as "Page - 5".
                                textViewPageNo.setText("Page - " + (bookmarkedPagesIndexList.get(bookmarkPageIndexCounter) + 1));
                                thumbView.setImageBitmap(thumbBitmap);
                                final int finalPos = pos;
                                final int bookmarkedPage = bookmarkedPagesIndexList.get(bookmarkPageIndexCounter);
                                if (finalPos == 0) {
                                    Utills.drawBorderedRect(thumbView, "#00000000", "#2b87a8", 3);
                                    previousThumbView = thumbView;
                                }
                                bookmarkPageIndexCounter++;
                                // A tap resets the countdown, moves the border, opens the
                                // bookmarked position and fades out the toolbar and bookmark
                                // strip.
                                root.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        time = 0;
                                        secondsElasped = 0;
                                        final View currentThumbView = v.findViewById(R.id.image_view_bookmark);
                                        if (previousThumbView != null)
                                            Utills.drawBorderedRect(previousThumbView, "#00000000", "#0000ff00", 3);
                                        Utills.drawBorderedRect(currentThumbView, "#00000000", "#2b87a8", 3);
                                        previousThumbView = currentThumbView;
                                        GlobalState.isPortrait = false;
                                        pager.setCurrentItem(bookmarkedPage);
                                        hideToolBar();
                                        hideBookmarkScrubberImmediately();
                                    }
                                });
                                // A long press deletes the bookmark: it removes the position from
                                // the GlobalState list and alreadyAddedBookmarks, removes the row
                                // from its parent, rewrites the saved string and consumes the
                                // event.
                                root.setOnLongClickListener(new View.OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {
                                        StringBuilder sb = new StringBuilder();
                                        // Integer.valueOf makes this remove(Object), which deletes
                                        // the value; a plain int would remove by list index
                                        // instead.
                                        GlobalState.bookmarkedPagesIndexList.remove(Integer.valueOf(bookmarkedPage));
                                        alreadyAddedBookmarks.remove(Integer.valueOf(bookmarkedPage));
                                        for (int i = 0; i < GlobalState.bookmarkedPagesIndexList.size(); i++) {
                                            Log.i("GlobalState.bookmarkedPagesIndexList: ", "values[" + i + "]: " + GlobalState.bookmarkedPagesIndexList.get(i));
                                        }

                                        ((ViewManager) root.getParent()).removeView(root);

                                        //int array
                                        int[] bookmarkedPagesIndexArray;
                                        bookmarkedPagesIndexArray = new int[GlobalState.bookmarkedPagesIndexList.size()];
                                        for (int i = 0; i < GlobalState.bookmarkedPagesIndexList.size(); i++) {
                                            bookmarkedPagesIndexArray[i] = GlobalState.bookmarkedPagesIndexList.get(i);
                                        }
                                        //StringBuilder
                                        for (int i = 0; i < bookmarkedPagesIndexArray.length; i++) {
                                            sb.append(bookmarkedPagesIndexArray[i]).append(",");
                                        }
                                        prefsEditor.putString("bookmarkedIndexString", sb.toString());
                                        // apply queues the write in the background;
                                        // isPreferencePopulated stays true, so an emptied list is
                                        // saved as an empty string.
                                        prefsEditor.apply();
                                        return true;
                                    }
                                });
                                handler.post(new Runnable() {
                                    public void run() {
                                        bookmarkScrubberLinLayout.addView(root);
                                    }
                                });


                            }
                        }

                    } else if (!GlobalState.isFirstTime) {
                        // Initial load: rows are built for every saved bookmark in GlobalState
                        // order until the counter runs past the list.
                        Log.i("inside 2nd if?", "yes");
                        for (Integer i : GlobalState.bookmarkedPagesIndexList) {
                            Log.i("Inside 2nd if bookmarkedPagesIndexList", "values: " + i);
                        }
                        Log.i("isFirstTime: ", "" + GlobalState.isFirstTime);
                        // When every bookmark has a row, this get throws IndexOutOfBoundsException
                        // and the catch stops the loop.
                        final String thumbPath = getThumbNailPath(GlobalState.bookmarkedPagesIndexList.get(bookmarkPageIndexCounter));

                        if (thumbPath != null) {
                            final View root = inflater.inflate(R.layout.bookmark_scrubber, null);
                            final ImageView thumbView = (ImageView) root.findViewById(R.id.image_view_bookmark);
                            final Bitmap thumbBitmap = BitmapResizer.decodeSampledBitmapFromResource(thumbPath, 150, 150);
                            thumbView.setImageBitmap(thumbBitmap);
                            final TextView textViewPageNo = (TextView) root.findViewById(R.id.textViewTitleBookmark);
                            textViewPageNo.setText("Page - " + (GlobalState.bookmarkedPagesIndexList.get(bookmarkPageIndexCounter) + 1));
                            final int finalPos = pos;
                            final int bookmarkedPage = GlobalState.bookmarkedPagesIndexList.get(bookmarkPageIndexCounter);
                            if (finalPos == 0) {
                                Utills.drawBorderedRect(thumbView, "#00000000", "#2b87a8", 3);
                                previousThumbView = thumbView;
                            }
                            bookmarkPageIndexCounter++;
                            root.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    time = 0;
                                    secondsElasped = 0;
                                    final View currentThumbView = v.findViewById(R.id.image_view_bookmark);
                                    if (previousThumbView != null)
                                        Utills.drawBorderedRect(previousThumbView, "#00000000", "#0000ff00", 3);
                                    Utills.drawBorderedRect(currentThumbView, "#00000000", "#2b87a8", 3);
                                    previousThumbView = currentThumbView;
                                    GlobalState.isPortrait = false;
                                    pager.setCurrentItem(bookmarkedPage);
                                    hideToolBar();
                                    hideBookmarkScrubberImmediately();
                                }
                            });
                            root.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    StringBuilder sb = new StringBuilder();
                                    // This branch removes the position only from the GlobalState
                                    // list, then removes the row and rewrites the saved string the
                                    // same way.
                                    GlobalState.bookmarkedPagesIndexList.remove(Integer.valueOf(bookmarkedPage));
                                    for (int i = 0; i < GlobalState.bookmarkedPagesIndexList.size(); i++) {
                                        Log.i("GlobalState.bookmarkedPagesIndexList: ", "values[" + i + "]: " + GlobalState.bookmarkedPagesIndexList.get(i));
                                    }

                                    ((ViewManager) root.getParent()).removeView(root);

                                    //int array
                                    int[] bookmarkedPagesIndexArray;
                                    bookmarkedPagesIndexArray = new int[GlobalState.bookmarkedPagesIndexList.size()];
                                    for (int i = 0; i < GlobalState.bookmarkedPagesIndexList.size(); i++) {
                                        bookmarkedPagesIndexArray[i] = GlobalState.bookmarkedPagesIndexList.get(i);
                                    }
                                    //StringBuilder
                                    for (int i = 0; i < bookmarkedPagesIndexArray.length; i++) {
                                        sb.append(bookmarkedPagesIndexArray[i]).append(",");
                                    }
                                    prefsEditor.putString("bookmarkedIndexString", sb.toString());
                                    prefsEditor.apply();
                                    return true;
                                }
                            });
                            handler.post(new Runnable() {
                                public void run() {
                                    bookmarkScrubberLinLayout.addView(root);
                                }
                            });
                        }
                    }

                    pos++;

                } catch (Exception e) {
                    // no more bookmarks to show
                    break;
                }


            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Empties the local list so the next load after addToBookmark sees only the positions
            // added after this one.
            bookmarkedPagesIndexList.removeAll(bookmarkedPagesIndexList);
            // Counts one tick of the auto-hide countdown, which then keeps ticking.
            updateTimerView();

        }

    }

    /**
     * Main-thread handler that drives the auto-hide: each message counts a second and, at six,
     * hides the page strip and possibly the toolbar.
     */
    class Timer extends Handler {

        @Override
        public void handleMessage(Message msg) {
            updateTimerView();
            Log.v("ShakePaint", "seconds elapsed " + secondsElasped);
            // Six is reached on the sixth update since a reset; since the reset call itself counts
            // one, the strip hides about five seconds after it appeared or was last touched.
            if (secondsElasped >= 6) {
                hideScrubberImmediately();
                // The toolbar stays when the bookmark or list strip was opened from the toolbar.
                if ((!isBookmarkIconClicked) && (!isListIconClicked))
                    hideToolBar();
                // Cancels the tick that updateTimerView has just scheduled, ending the chain until
                // something calls updateTimerView again.
                timer.removeMessages(0);
            }

        }

        /**
         * Keeps at most one pending tick: any queued message 0 is removed before the new one is
         * posted.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * Holds the Twitter icon disabled after a successful post: the background wait is 12 seconds,
     * then the icon is re-enabled on the main thread.
     */
    public class HandleBgTasks extends AsyncTask<Integer, String, Void> {
        String type;
        boolean postStatus = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // Sleeps on the task's worker thread, so the UI is not blocked during the wait.
                Thread.sleep(12000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, where the view may be enabled again.
            twitterIcon.setEnabled(true);

        }
    }
}
