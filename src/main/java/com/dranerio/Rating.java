/*
 * Shows the consumer's five-part rating of their distributor and lets them submit one, inside a
 * side-navigation drawer that links to the app's other screens. On a fresh start, onCreate copies
 * the saved login values from the "MyPref" preferences into the LoginActivity statics and runs a
 * LoadRatingTask. That task posts in the background, parses the XML reply's "Rating" element into
 * this instance's fields and into the AppState statics, and then hands off to a UI-thread runnable
 * posted through uiHandler. The static pendingAction must be set before execute: "no" makes the
 * task load, "yes" makes it submit the userScore values captured by the rating bar listeners. When
 * the activity is recreated from saved state, it redraws from the AppState copies and does not
 * call the network.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.AppState;
import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One activity serves both the read-only view of an earlier rating and the editable form. The
 * Status value from the server decides which one appears, and the same view fields are reused for
 * both.
 */
public class Rating extends Activity {

    /**
     * Text of the last parsed Status element. In the load path, "true" (any case) makes the five
     * bars editable. Any other value shows stored scores. Its copy in AppState.ratingStatus drives
     * the same choice when onCreate restores state.
     */
    String status = "";
    /**
     * The rate1 to rate5 fields hold the raw text of the Rate1 to Rate5 elements. They are turned
     * into floats with Float.valueOf only when displayed, and Float.valueOf throws
     * NumberFormatException on the empty default.
     */
    String rate1 = "";
    String rate2 = "";
    String rate3 = "";
    String rate4 = "";
    String rate5 = "";
    /**
     * Raw text of Avgrating. It goes into the average bar with Float.valueOf and into the summary
     * sentence as is, so "3.6" shows as 3.6 stars and as "Average Rating is 3.6".
     */
    String avgRating = "";
    /**
     * Raw text of Overall, used only inside the summary sentence, so it is never parsed as a
     * number.
     */
    String overallRating = "";
    /**
     * Raw text of Message, appended to "You cannot Rate before " in the second text view.
     */
    String message = "";
    String spareText1 = "";
    String spareText2 = "";
    String spareText3 = "";

    /**
     * Whole body of the submit reply as read by readStream. It is also copied into serverResponse,
     * which is what the result runnables actually check.
     */
    String responseText = "";

    /**
     * The userScore1 to userScore5 fields are the scores sent by submitRating, each written by its
     * bar's listener as Float.toString(rating), so 4 stars becomes "4.0" and 3.5 stars becomes
     * "3.5". A bar whose listener never fires leaves its score as "", and that is posted as an
     * empty field.
     */
    String userScore1 = "";
    String userScore2 = "";
    String userScore3 = "";
    String userScore4 = "";
    String userScore5 = "";

    /**
     * When true, the Log.i calls in this class print request parameters, responses and branch
     * markers.
     */
    boolean debug = false;

    Button submitButton;

    /**
     * Cleared by onPreExecute before every run and set by parse or network exceptions in the
     * background thread. updateRatingView and showSubmitResult read it to decide between an error
     * toast and drawing results.
     */
    boolean hasError = false;
    /**
     * Set when a parsed reply contains no "Rating" element. Both result runnables then show the
     * maintenance toast in place of any rating data.
     */
    boolean maintenanceMode = false;
    /**
     * The last raw reply. Null or empty makes the result runnables show a connection error, and an
     * empty string also makes showResult open the invalid-access dialog.
     */
    String serverResponse = "";
    /**
     * Created in onPreExecute for each run. It is dismissed by showResult once the background work
     * ends, and by onRetainNonConfigurationInstance on a configuration change.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the most recent task only. Each load or submit creates a new LoadRatingTask, because
     * an AsyncTask instance can be executed just once.
     */
    private LoadRatingTask ratingTask;
    NetworkChecker connectionChecker;

    // "no" loads the current rating, "yes" submits the user's scores
    static String pendingAction = "no";

    /**
     * Main-looper handler, created right before every execute. updateRatingView and
     * showSubmitResult post through it, so it must exist before either runs.
     */
    private Handler uiHandler;

    /**
     * Summary sentence holding the user's overall score and the average.
     */
    TextView overallRatingText;
    RatingBar firstRatingBar;
    RatingBar secondRatingBar;
    RatingBar thirdRatingBar;
    RatingBar fourthRatingBar;
    RatingBar fifthRatingBar;
    /**
     * Sixth bar, showing the server average. It is hidden while the user is allowed to rate and
     * shown again after a successful submit.
     */
    RatingBar averageRatingBar;
    /**
     * Shows "You cannot Rate before " followed by the server's Message text.
     */
    TextView cannotRateText;

    /**
     * Set to this activity in onCreate. Every listener builds its Intent from it, so no listener
     * may fire before onCreate has run.
     */
    Context context;

    /**
     * The "MyPref" preferences. They hold the session values copied into LoginActivity, the
     * "userid" sent as the token header, and the "rating" URL that submitRating posts to.
     */
    SharedPreferences prefs;
    private MenuDrawer sideMenu;
    /**
     * Inner panels of the collapsible drawer sections. Each one is shown or hidden by its toggle
     * listener.
     */
    RelativeLayout bookInnerLayout;
    RelativeLayout profileLayout;
    RelativeLayout changeDistributorLayout;
    RelativeLayout dbcLayout;
    RelativeLayout surrenderLayout;
    RelativeLayout preferLayout;
    RelativeLayout mechanicLayout;
    RelativeLayout logoutLayout;

    /**
     * Arrow icons that sit beside each section header. They switch between arrowup and arrowdown
     * to match the panel's visibility.
     */
    ImageView bookArrow, profileArrow, changeArrow, dbcArrow, surrenderArrow, preferArrow, mechanicArrow;

    /**
     * Drawer row that returns to the home screen.
     */
    RelativeLayout homeLayout;

    /**
     * Opens the BankSeeding screen from the drawer's bank seeding row.
     */
    OnClickListener bankSeedListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent bankSeed = new Intent(context, BankSeeding.class);
            context.startActivity(bankSeed);
        }
    };

    OnClickListener aadharSeedListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Opens PTD with the extra "mode" set to 1. preferFirstListener starts the same screen with no
     * extra, so the extra is what tells the two drawer rows apart.
     */
    OnClickListener preferThirdListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent ptdHistory = new Intent(context, PTD.class);
            ptdHistory.putExtra("mode", 1);
            startActivity(ptdHistory);
        }
    };

    /**
     * Opens CancelDBCRequest from the second DBC row.
     */
    OnClickListener dbcSecondListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent dbcHistory = new Intent(context, CancelDBCRequest.class);
            startActivity(dbcHistory);
        }
    };
    /**
     * Opens DBCBooking from the first DBC row.
     */
    OnClickListener dbcFirstListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent dbcBook = new Intent(context, DBCBooking.class);
            startActivity(dbcBook);
        }
    };

    /**
     * Opens Surrender from the first surrender row.
     */
    OnClickListener surrenderFirstListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent surrenderRequest = new Intent(context, Surrender.class);
            startActivity(surrenderRequest);
        }
    };
    /**
     * Opens ChangeDistributor from the first change-distributor row.
     */
    OnClickListener changeDistributorFirstListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent changeDistributorRequest = new Intent(context, ChangeDistributor.class);
            startActivity(changeDistributorRequest);
        }
    };

    /**
     * Opens PTD without extras, unlike preferThirdListener.
     */
    OnClickListener preferFirstListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent ptdrequest = new Intent(context, PTD.class);
            startActivity(ptdrequest);
        }
    };
    /**
     * Opens PTDcancel from the second prefer row.
     */
    OnClickListener preferSecondListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent ptdcancelrequest = new Intent(context, PTDcancel.class);
            startActivity(ptdcancelrequest);
        }
    };
    /**
     * Opens CancelChangeDistributor from the second change-distributor row.
     */
    OnClickListener changeDistributorSecondListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent changedistributorcancel = new Intent(context, CancelChangeDistributor.class);
            startActivity(changedistributorcancel);
        }
    };

    /**
     * Opens ChangePassword from the third profile row.
     */
    OnClickListener profileThirdListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent chgpassword = new Intent(context, ChangePassword.class);
            startActivity(chgpassword);
        }
    };
    /**
     * Opens ChangeUsername from the second profile row.
     */
    OnClickListener profileSecondListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent chgusername = new Intent(context, ChangeUsername.class);
            startActivity(chgusername);
        }
    };
    /**
     * Opens CancelSurrenderConnection from the second surrender row.
     */
    OnClickListener surrenderSecondListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent SrdCancelConnectionHistory = new Intent(context, CancelSurrenderConnection.class);
            startActivity(SrdCancelConnectionHistory);
        }
    };

    /**
     * Opens CancelHotplateRequest from the third mechanic row.
     */
    OnClickListener mechanicThirdListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent hotplatehistory = new Intent(context, CancelHotplateRequest.class);
            startActivity(hotplatehistory);

        }
    };
    /**
     * Opens the profile screen from the first profile row.
     */
    OnClickListener profileFirstListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent profile = new Intent(context, profile.class);
            startActivity(profile);

        }
    };
    /**
     * Shares the LpgRefill screen with bookFirstListener. The static home.serviceType is set to
     * "hotplate" before the start so the new screen can tell which request it serves.
     */
    OnClickListener mechanicFirstListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            home.serviceType = "hotplate";
            Intent hotplaterequest = new Intent(context, LpgRefill.class);
            startActivity(hotplaterequest);
        }
    };
    /**
     * Opens CancelBooking from the third booking row.
     */
    OnClickListener bookThirdListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent refillhistory = new Intent(context, CancelBooking.class);
            startActivity(refillhistory);

        }
    };
    /**
     * Opens HotplateHistory from the second mechanic row.
     */
    OnClickListener mechanicSecondListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent hotplatehistory = new Intent(context, HotplateHistory.class);
            startActivity(hotplatehistory);
        }
    };

    /**
     * Starts home without finishing this screen, so the rating screen stays on the back stack.
     */
    OnClickListener homeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent rate = new Intent(context, home.class);
            startActivity(rate);
        }
    };

    /**
     * Sets home.serviceType to "lpg" before opening LpgRefill. This is the value that separates a
     * refill booking from mechanicFirstListener's "hotplate".
     */
    OnClickListener bookFirstListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            home.serviceType = "lpg";

            if (debug) {
                Log.i("in", "new book listner");
            }
            Intent refillrequest1 = new Intent(context, LpgRefill.class);
            startActivity(refillrequest1);

        }
    };
    /**
     * Opens RefillHistory from the second booking row.
     */
    OnClickListener bookSecondListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent refillhistory = new Intent(context, RefillHistory.class);
            startActivity(refillhistory);
        }
    };

    /**
     * Expands the booking panel if it is GONE and collapses it otherwise. The arrow icon is
     * swapped in the same branch so the two never disagree.
     */
    OnClickListener bookToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (bookInnerLayout.getVisibility() == View.GONE) {
                bookInnerLayout.setVisibility(View.VISIBLE);
                bookArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                bookInnerLayout.setVisibility(View.GONE);
                bookArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Same expand or collapse pattern for the profile panel and its arrow.
     */
    OnClickListener profileToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (profileLayout.getVisibility() == View.GONE) {
                profileLayout.setVisibility(View.VISIBLE);
                profileArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                profileLayout.setVisibility(View.GONE);
                profileArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Same expand or collapse pattern for the change-distributor panel.
     */
    OnClickListener changeDistributorToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (changeDistributorLayout.getVisibility() == View.GONE) {
                changeDistributorLayout.setVisibility(View.VISIBLE);
                changeArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                changeDistributorLayout.setVisibility(View.GONE);
                changeArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Same expand or collapse pattern for the DBC panel.
     */
    OnClickListener dbcToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dbcLayout.getVisibility() == View.GONE) {
                dbcLayout.setVisibility(View.VISIBLE);
                dbcArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                dbcLayout.setVisibility(View.GONE);
                dbcArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Same expand or collapse pattern for the surrender panel.
     */
    OnClickListener surrenderToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (surrenderLayout.getVisibility() == View.GONE) {
                surrenderLayout.setVisibility(View.VISIBLE);
                surrenderArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                surrenderLayout.setVisibility(View.GONE);
                surrenderArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Same expand or collapse pattern for the prefer panel.
     */
    OnClickListener preferToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (preferLayout.getVisibility() == View.GONE) {
                preferLayout.setVisibility(View.VISIBLE);
                preferArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                preferLayout.setVisibility(View.GONE);
                preferArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Same expand or collapse pattern for the mechanic panel.
     */
    OnClickListener mechanicToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mechanicLayout.getVisibility() == View.GONE) {
                mechanicLayout.setVisibility(View.VISIBLE);
                mechanicArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                mechanicLayout.setVisibility(View.GONE);
                mechanicArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Opens the Contact screen from the drawer's contact row.
     */
    OnClickListener contactListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent dbcBook = new Intent(context, Contact.class);
            startActivity(dbcBook);
        }
    };

    /**
     * Ends the session in three steps: it blanks the consumer and distributor statics in
     * LoginActivity, nulls the matching "MyPref" keys along with userid, androidid and hashkey,
     * and sets "logout" to true. The editor is committed before LoginActivity starts, so the login
     * screen reads the cleared values.
     */
    OnClickListener logoutListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                    .edit();

            LoginActivity.consumerAddress="";
            LoginActivity.consumerContactType="";
            LoginActivity.consumerEmail="";
            LoginActivity.consumerName="";
            LoginActivity.consumerNumber="";
            LoginActivity.consumerPhone1="";
            LoginActivity.consumerPhone2="";
            LoginActivity.distributorAddress="";
            LoginActivity.distributorCity="";
            LoginActivity.distributorContact="";
            LoginActivity.distributorEmail="";
            LoginActivity.distributorName="";

            editor.putBoolean("logout", true);
            editor.putString("consumer_name", null);
            editor.putString("consumer_no", null);
            editor.putString("consumer_add", null);
            editor.putString("consumer_email", null);
            editor.putString("consumer_contact", null);
            editor.putString("consumer_phone1", null);
            editor.putString("consumer_phone2", null);
            editor.putString("dist_name", null);
            editor.putString("dist_add", null);
            editor.putString("dist_email", null);
            editor.putString("dist_contact", null);
            editor.putString("dist_city", null);
            editor.putBoolean("logout", true);
            editor.putString("userid", null);
            editor.putString("androidid", null);
            editor.putString("hashkey", null);

            // commit writes synchronously, so the cleared keys are stored before the new activity
            // starts reading them.
            editor.commit();
            Intent logout = new Intent(context, LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity, and
            // finish removes this screen too, so Back cannot return to a logged-out rating page.
            logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(logout);
            finish();
        }
    };

    /**
     * Reads the stream line by line and joins the lines with no separator. A body of "<a>" and
     * "<b>" on two lines therefore comes back as "<a><b>", which the XML parser still accepts. The
     * characters are decoded with the platform default charset, and the stream is closed before
     * returning.
     */
    public String readStream(InputStream is) throws IOException {
        BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
        String line, result = "";
        StringBuilder builder = new StringBuilder();
        while ((line = bReader.readLine()) != null) {
            builder.append(line);
        }
        is.close();
        result = builder.toString();
        return result;
    }

    /**
     * Builds the screen, wires every drawer row, then either loads from the network (fresh start)
     * or redraws from AppState (recreation). The rating bar listeners and the submit handler are
     * attached last.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The custom title feature has to be requested before setContentView, or Android rejects
        // the request. The title layout is then installed with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.rate);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title_bar);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The MenuDrawer is attached after the window content is set. The rate layout is given to
        // the drawer as its content and side_navigation as its menu, so the findViewById calls
        // below can resolve both the rating views and the drawer rows.
        sideMenu = MenuDrawer.attach(this);
        sideMenu.setContentView(R.layout.rate);
        sideMenu.setMenuView(R.layout.side_navigation);
        context = this;

        firstRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
        secondRatingBar = (RatingBar) findViewById(R.id.ratingBar2);
        thirdRatingBar = (RatingBar) findViewById(R.id.ratingBar3);
        fourthRatingBar = (RatingBar) findViewById(R.id.ratingBar4);
        fifthRatingBar = (RatingBar) findViewById(R.id.ratingBar5);
        averageRatingBar = (RatingBar) findViewById(R.id.ratingBar6);

        overallRatingText = (TextView) findViewById(R.id.txtmessagerate);
        cannotRateText = (TextView) findViewById(R.id.txtmessagerate1);
        submitButton = (Button) findViewById(R.id.btnsubmitrate);
        connectionChecker = new NetworkChecker(this);

        TextView titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("Rate Distributor");

        // Copies the stored session values back into the LoginActivity statics, so later screens
        // and the request code see them even after the process has been restarted.
        prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        LoginActivity.consumerAddress = prefs.getString("consumer_add", "");
        LoginActivity.consumerContactType = prefs.getString("consumer_contact", "");
        LoginActivity.consumerEmail = prefs.getString("consumer_email", "");
        LoginActivity.consumerName = prefs.getString("consumer_name", "");
        LoginActivity.consumerNumber = prefs.getString("consumer_no", "");
        LoginActivity.consumerPhone1 = prefs.getString("consumer_phone1", "");
        LoginActivity.consumerPhone2 = prefs.getString("consumer_phone2", "");
        LoginActivity.distributorAddress = prefs.getString("dist_add", "");
        LoginActivity.distributorCity = prefs.getString("dist_name", "");
        LoginActivity.distributorContact = prefs.getString("dist_contact", "");
        LoginActivity.distributorEmail = prefs.getString("dist_email", "");
        LoginActivity.distributorName = prefs.getString("dist_name", "");


        // The userId, androidId and hashKey statics are restored here because LoadRatingTask reads
        // LoginActivity.hashKey when it builds its request.
        LoginActivity.userId = prefs.getString("userid", "");
        LoginActivity.androidId = prefs.getString("androidid", "");
        LoginActivity.hashKey = prefs.getString("hashkey", "");

        if (debug) {
            Log.i("btn", "press is" + pendingAction);
        }
        // The static may still hold "yes" from an earlier instance. Resetting it here makes the
        // first task run a load, not a submit.
        pendingAction = "no";
        // The title bar's drawer button opens and closes the side menu through drawerListener.
        ImageView logoButton = (ImageView) findViewById(R.id.drawer_button);

        logoButton.setOnClickListener(drawerListener);
        // Each section header row gets a toggle listener that shows or hides its inner panel. The
        // inner rows below get listeners that start the matching screens.
        bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
        RelativeLayout bookLayout = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
        bookLayout.setOnClickListener(bookToggleListener);
        RelativeLayout bookInnerFirstLayout = (RelativeLayout) findViewById(R.id.book_inner_first_rl);
        RelativeLayout topupLayout = (RelativeLayout) findViewById(R.id.change_distributor_rl);
        topupLayout.setOnClickListener(changeDistributorToggleListener);
        changeDistributorLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);
        RelativeLayout dbcFirstLayout = (RelativeLayout) findViewById(R.id.dbc_rl);
        dbcFirstLayout.setOnClickListener(dbcToggleListener);
        dbcLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);
        RelativeLayout surrenderFirstRl = (RelativeLayout) findViewById(R.id.surrender_rl);
        surrenderFirstRl.setOnClickListener(surrenderToggleListener);
        surrenderLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);
        RelativeLayout preferRl = (RelativeLayout) findViewById(R.id.prefer_rl);
        preferRl.setOnClickListener(preferToggleListener);
        preferLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);
        RelativeLayout needmechanicLayout = (RelativeLayout) findViewById(R.id.mechanic_rl);
        needmechanicLayout.setOnClickListener(mechanicToggleListener);
        mechanicLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);
        RelativeLayout profileRl = (RelativeLayout) findViewById(R.id.profile_rl);
        profileRl.setOnClickListener(profileToggleListener);
        profileLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);
        logoutLayout = (RelativeLayout) findViewById(R.id.logout_rl);
        logoutLayout.setOnClickListener(logoutListener);
        bookArrow = (ImageView) findViewById(R.id.down_arrow_book);
        changeArrow = (ImageView) findViewById(R.id.down_arrow_change);
        dbcArrow = (ImageView) findViewById(R.id.down_arrow_dbc);
        mechanicArrow = (ImageView) findViewById(R.id.down_arrow_mech);
        preferArrow = (ImageView) findViewById(R.id.down_arrow_prefer);
        profileArrow = (ImageView) findViewById(R.id.down_arrow_profile);
        surrenderArrow = (ImageView) findViewById(R.id.down_arrow_surender);
        homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
        homeLayout.setOnClickListener(homeListener);
        bookInnerFirstLayout.setOnClickListener(bookFirstListener);

        RelativeLayout secondLayout1 = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
        secondLayout1.setOnClickListener(bookSecondListener);

        RelativeLayout thirdLayout1 = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
        thirdLayout1.setOnClickListener(bookThirdListener);

        RelativeLayout dbcFirstRl = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
        dbcFirstRl.setOnClickListener(dbcFirstListener);

        RelativeLayout surrenderFirstRl1 = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);

        surrenderFirstRl1.setOnClickListener(surrenderFirstListener);
        RelativeLayout mechanicFirstRl = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);

        mechanicFirstRl.setOnClickListener(mechanicFirstListener);
        RelativeLayout mechanicSecondRl = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);

        mechanicSecondRl.setOnClickListener(mechanicSecondListener);
        RelativeLayout profileFirstRl = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);

        profileFirstRl.setOnClickListener(profileFirstListener);
        RelativeLayout surrenderSecondRl = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);

        surrenderSecondRl.setOnClickListener(surrenderSecondListener);
        RelativeLayout mechanicThirdRl = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);

        mechanicThirdRl.setOnClickListener(mechanicThirdListener);

        RelativeLayout topUpSecondRl = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);

        topUpSecondRl.setOnClickListener(profileSecondListener);
        RelativeLayout topUpThirdRl = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);

        topUpThirdRl.setOnClickListener(profileThirdListener);

        RelativeLayout cahngeDistributorFirstRl = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);

        cahngeDistributorFirstRl.setOnClickListener(changeDistributorFirstListener);

        RelativeLayout cahngeDistributorSecondRl = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);

        cahngeDistributorSecondRl.setOnClickListener(changeDistributorSecondListener);

        RelativeLayout ptdFirstRl = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);

        ptdFirstRl.setOnClickListener(preferFirstListener);

        RelativeLayout ptdSecondRl = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);

        ptdSecondRl.setOnClickListener(preferSecondListener);

        RelativeLayout contactRl = (RelativeLayout) findViewById(R.id.contact_rl);

        contactRl.setOnClickListener(contactListener);

        RelativeLayout dbcSecondRl = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);

        dbcSecondRl.setOnClickListener(dbcSecondListener);

        RelativeLayout ptdThirdRl = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);

        ptdThirdRl.setOnClickListener(preferThirdListener);

        RelativeLayout bankSeedRl = (RelativeLayout) findViewById(R.id.bank_seed_rl);

        bankSeedRl.setOnClickListener(bankSeedListener);
        RelativeLayout aadharSeedRl = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);

        aadharSeedRl.setOnClickListener(aadharSeedListener);

        // A null icicle means a fresh start, so data comes from the server. Otherwise the activity
        // is being recreated and the values already stored in AppState are redrawn.
        if (icicle == null) {

            if (connectionChecker.isConnected()) {
                // The handler is created before execute because updateRatingView, which runs after
                // the background work, posts through it.
                uiHandler = new Handler(Looper.getMainLooper());
                ratingTask = new LoadRatingTask(this);
                ratingTask.execute();
            } else {
                // With no connection the user sees the connection error toast, and the screen then
                // closes.
                Toast.makeText(Rating.this,
                        R.string.connection_error_message, Toast.LENGTH_SHORT).show();
                try {
                    Thread.sleep(1000);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }

        } else {

            try {
                progressDialog.dismiss();
                ratingTask.cancel(true);
            } catch (Exception erexp) {
                erexp.printStackTrace();
            }

            try {
                // Same rule as updateRatingView, applied to the AppState copies. Status "true"
                // unlocks the five bars, shows Submit and hides the average. Any other value fills
                // the bars from the stored scores, for example ratingScore1 "4" gives 4 stars,
                // then fills both texts and hides Submit.
                if (AppState.ratingStatus.equalsIgnoreCase("true")) {
                    firstRatingBar.setIsIndicator(false);
                    secondRatingBar.setIsIndicator(false);
                    thirdRatingBar.setIsIndicator(false);
                    fourthRatingBar.setIsIndicator(false);
                    fifthRatingBar.setIsIndicator(false);
                    submitButton.setVisibility(View.VISIBLE);

                    averageRatingBar.setVisibility(View.GONE);

                } else {

                    // Any score that is empty or not numeric throws NumberFormatException, which
                    // is caught below. The bars set before that point keep their new values and
                    // the later ones do not.
                    float rat = Float.valueOf(AppState.ratingScore1);
                    firstRatingBar.setRating(rat);

                    float rat2 = Float.valueOf(AppState.ratingScore2);
                    secondRatingBar.setRating(rat2);
                    float rat3 = Float.valueOf(AppState.ratingScore3);
                    thirdRatingBar.setRating(rat3);
                    float rat4 = Float.valueOf(AppState.ratingScore4);
                    fourthRatingBar.setRating(rat4);
                    float rat5 = Float.valueOf(AppState.ratingScore5);
                    fifthRatingBar.setRating(rat5);

                    float avgRating = Float.valueOf(AppState.averageRating);
                    averageRatingBar.setRating(avgRating);

                    overallRatingText
                            .setText("Overall Rating score given by you is "
                                    + AppState.overallRating + " and Average Rating is "
                                    + AppState.averageRating);

                    cannotRateText.setText("You cannot Rate before "
                            + AppState.ratingMessage);
                    submitButton.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Every bar copies its value into its userScore field. These listeners are attached after
        // the restore branch above, so the setRating calls made there leave the userScore fields
        // alone, while setRating calls made later in updateRatingView do update them.
        firstRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {
                        userScore1 = Float.toString(rating);

                    }

                });

        secondRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {
                        userScore2 = Float.toString(rating);

                    }
                });

        thirdRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {
                        userScore3 = Float.toString(rating);

                    }
                });
        fourthRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {
                        userScore4 = Float.toString(rating);

                    }
                });
        fifthRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {
                        userScore5 = Float.toString(rating);

                    }
                });

        // Marks the next task run as a submit, then asks for confirmation only when a connection
        // exists. The connectivity test passes if the active network, the Wi-Fi network or the
        // mobile network reports both available and connected.
        submitButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pendingAction is set before the check, so it stays "yes" even when the toast
                // path is taken, and the next task started from this screen's dialog will submit.
                pendingAction = "yes";
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

                boolean fx = (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo
                        .isConnected());
                boolean wifiConnected = (netInfo != null && netInfo
                        .isAvailable() && netInfo.isConnected()) ? true : false;

                boolean mobileConnected = (mobNetInfo != null
                        && mobNetInfo.isAvailable() && mobNetInfo.isConnected()) ? true
                        : false;

                if (wifiConnected || fx
                        || mobileConnected) {
                    showRatingDialog();
                } else {
                    Toast.makeText(Rating.this,
                            R.string.connection_error_message, Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

    }

    /**
     * Shows a full-screen translucent confirmation dialog with the rate_disti_msg text. OK
     * dismisses it, checks the connection again and starts a new LoadRatingTask, which submits
     * because the submit button has already set pendingAction to "yes". Cancel only dismisses,
     * with no request.
     */
    public void showRatingDialog() {

        final Dialog dialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        {

            RelativeLayout relativeLayout = (RelativeLayout) dialog
                    .findViewById(R.id.custom_dialog_first_rl);

            TextView tv = (TextView) dialog.findViewById(R.id.dialog_text_view);
            tv.setText(R.string.rate_disti_msg);
            // An alpha of 225 out of 255 leaves the dialog's panel background nearly opaque over
            // the translucent theme.
            relativeLayout.getBackground().setAlpha(225);

            Button okButton = (Button) dialog
                    .findViewById(R.id.dialoge_positive_button);
            Button cancelButton = (Button) dialog
                    .findViewById(R.id.dialoge_negative_button);

            okButton.setText("OK");

            okButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (connectionChecker.isConnected()) {
                        // A new handler and task are created because the previous task instance
                        // cannot be executed again.
                        uiHandler = new Handler(Looper.getMainLooper());
                        ratingTask = new LoadRatingTask(Rating.this);
                        ratingTask.execute();
                    } else {
                        Toast.makeText(context,
                                R.string.connection_error_message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Runs the result of a load on the main thread, since it is called from doInBackground. The
     * checks go in a fixed priority: an error flag (this class's or ApiClient's) wins, then a null
     * or empty reply, then maintenance mode, and only then the Status value.
     */
    public void updateRatingView() {

        uiHandler.post(new Runnable() {
            public void run() {
                if (debug) {
                    Log.i("status", "is" + status);
                }

                String errorText = "";
                if (ApiClient.hasError || hasError) {
                    errorText = context.getResources().getString(
                            R.string.unexpected_string);
                    Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
                } else if (serverResponse == null || serverResponse.isEmpty()) {
                    errorText = context.getResources().getString(
                            R.string.connection_error_message);

                    Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
                } else {
                    // onPreExecute disabled the button, and it is re-enabled only once a reply has
                    // arrived.
                    submitButton.setEnabled(true);
                    if (!maintenanceMode) {

                        // Status "true" means the user may rate. The bars become touchable, Submit
                        // shows and the average bar hides.
                        if (status.equalsIgnoreCase("true")) {
                            firstRatingBar.setIsIndicator(false);
                            secondRatingBar.setIsIndicator(false);
                            thirdRatingBar.setIsIndicator(false);
                            fourthRatingBar.setIsIndicator(false);
                            fifthRatingBar.setIsIndicator(false);
                            submitButton.setVisibility(View.VISIBLE);

                            averageRatingBar.setVisibility(View.GONE);

                        } else {
                            // Otherwise the stored values are drawn. For example rate1 "4",
                            // avgRating "3.6" and overallRating "4" give a 4-star first bar, a
                            // 3.6-star average bar, and the text "Overall Rating score given by
                            // you is 4 and Average Rating is 3.6".
                            float rat = Float.valueOf(rate1);
                            firstRatingBar.setRating(rat);

                            float rat2 = Float.valueOf(rate2);
                            secondRatingBar.setRating(rat2);
                            float rat3 = Float.valueOf(rate3);
                            thirdRatingBar.setRating(rat3);
                            float rat4 = Float.valueOf(rate4);
                            fourthRatingBar.setRating(rat4);
                            float rat5 = Float.valueOf(rate5);
                            fifthRatingBar.setRating(rat5);

                            float averageValue = Float.valueOf(avgRating);
                            averageRatingBar.setRating(averageValue);
                            overallRatingText
                                    .setText("Overall Rating score given by you is "
                                            + overallRating
                                            + " and Average Rating is "
                                            + avgRating);

                            cannotRateText.setText("You cannot Rate before "
                                    + message);
                            submitButton.setVisibility(View.GONE);
                        }
                    } else {
                        errorText = context.getResources().getString(
                                R.string.maintaince_message);
                        Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

    }

    /**
     * Posts the five userScore values to the URL stored under "rating" and parses the XML reply
     * into the same fields and AppState statics as a load. If that key is missing or empty, no
     * request is made and serverResponse keeps its previous value. It returns true on every path,
     * so doInBackground always goes on to showResult after a submit.
     */
    public boolean submitRating() {
        // instantiates httpclient to make request
        HttpClient httpclient = new DefaultHttpClient();

        String url = prefs.getString("rating", null);

        if (url != null && url.length() > 0) {
            HttpPost httpPost = new HttpPost(url);
            // The token header carries the stored userid, and deviceID carries the device's
            // Settings.Secure.ANDROID_ID.
            httpPost.addHeader("token", prefs.getString("userid", ""));
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            httpPost.addHeader("deviceID", deviceId);
            try {

                // Form body fields are submitrating=Submit, score1 to score5, and access_token
                // built by ApiClient.encodeBase64. With bars at 4 and 3.5 stars the first two
                // fields encode as score1=4.0&score2=3.5.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("submitrating",
                        "Submit"));
                nameValuePairs.add(new BasicNameValuePair("score1", userScore1));
                nameValuePairs.add(new BasicNameValuePair("score2", userScore2));
                nameValuePairs.add(new BasicNameValuePair("score3", userScore3));
                nameValuePairs.add(new BasicNameValuePair("score4", userScore4));
                nameValuePairs.add(new BasicNameValuePair("score5", userScore5));

                nameValuePairs.add(new BasicNameValuePair("access_token",
                        ApiClient.encodeBase64(ApiClient.apiKey)));

                if (debug) {
                    Log.i("sending" + url, "params" + nameValuePairs.toString());
                }
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httpPost);

                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    InputStream instream = entity.getContent();
                    try {
                        responseText = readStream(instream);

                        if (debug) {
                            Log.i("Web", "response is" + responseText);
                        }
                        // serverResponse is set before parsing, so a body that later fails to
                        // parse still counts as non-empty for the result runnables.
                        serverResponse = responseText;

                        // Only bodies longer than one character are parsed. A one-character body
                        // is stored but leaves every rating field unchanged.
                        if (responseText != null && responseText.length() > 1) {

                            // ** Client DocumentBuilderFactory **
                            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                                    .newInstance();
                            try {
                                // ** Client DocumentBuilder **
                                DocumentBuilder docBuilder = docBuilderFactory
                                        .newDocumentBuilder();
                                // ** XML InputSource from response String **
                                InputSource inStream = new InputSource();
                                inStream.setCharacterStream(new StringReader(
                                        responseText));
                                // ** XML Document **
                                Document doc = docBuilder.parse(inStream);
                                doc.getDocumentElement().normalize();

                                // Each "Rating" element is handled in turn, so when there are
                                // several, the last one's values are what remain in the fields.
                                NodeList nList = doc
                                        .getElementsByTagName("Rating");

                                if (nList != null && nList.getLength() > 0) {
                                    for (int temp = 0; temp < nList.getLength(); temp++) {
                                        Node nNode = nList.item(temp);
                                        Element eElement = (Element) nNode;

                                        // If the Status element is missing, the exception is
                                        // caught here and status keeps whatever value it had
                                        // before.
                                        try {
                                            NodeList statusList = eElement
                                                    .getElementsByTagName(
                                                            "Status").item(0)
                                                    .getChildNodes();
                                            Node statusNode = statusList
                                                    .item(0);
                                            status = ApiClient.nodeText(statusNode);
                                            AppState.ratingStatus = status;
                                        } catch (Exception exp) {
                                            exp.printStackTrace();
                                        }
                                        AppState.ratingStatus = status;
                                        // In the submit path the detailed values are read only
                                        // when Status is "true". In any other case the reply
                                        // updates nothing but the status.
                                        if (status.equalsIgnoreCase("true")) {

                                            // getElementsByTagName(...).item(0) is null when the
                                            // tag is absent, so getChildNodes throws
                                            // NullPointerException. The outer catch then sets
                                            // hasError, and any tags read before the missing one
                                            // stay updated.
                                            NodeList statusList = eElement
                                                    .getElementsByTagName(
                                                            "Rate1").item(0)
                                                    .getChildNodes();
                                            Node statusNode = statusList
                                                    .item(0);
                                            rate1 = ApiClient.nodeText(statusNode);
                                            AppState.ratingScore1 = rate1;

                                            statusList = eElement
                                                    .getElementsByTagName(
                                                            "Rate2").item(0)
                                                    .getChildNodes();
                                            statusNode = statusList
                                                    .item(0);
                                            rate2 = ApiClient.nodeText(statusNode);
                                            AppState.ratingScore2 = rate2;

                                            statusList = eElement
                                                    .getElementsByTagName(
                                                            "Rate3").item(0)
                                                    .getChildNodes();
                                            statusNode = statusList
                                                    .item(0);
                                            rate3 = ApiClient.nodeText(statusNode);
                                            AppState.ratingScore3 = rate3;

                                            statusList = eElement
                                                    .getElementsByTagName(
                                                            "Rate4").item(0)
                                                    .getChildNodes();
                                            statusNode = statusList
                                                    .item(0);
                                            rate4 = ApiClient.nodeText(statusNode);
                                            AppState.ratingScore4 = rate4;

                                            statusList = eElement
                                                    .getElementsByTagName(
                                                            "Rate5").item(0)
                                                    .getChildNodes();
                                            statusNode = statusList
                                                    .item(0);
                                            rate5 = ApiClient.nodeText(statusNode);
                                            AppState.ratingScore5 = rate5;

                                            statusList = eElement
                                                    .getElementsByTagName(
                                                            "Avgrating").item(0)
                                                    .getChildNodes();
                                            statusNode = statusList
                                                    .item(0);
                                            avgRating = ApiClient.nodeText(statusNode);
                                            AppState.averageRating = avgRating;

                                            statusList = eElement
                                                    .getElementsByTagName(
                                                            "Overall").item(0)
                                                    .getChildNodes();
                                            statusNode = statusList
                                                    .item(0);
                                            overallRating = ApiClient.nodeText(statusNode);
                                            AppState.overallRating = overallRating;

                                            statusList = eElement
                                                    .getElementsByTagName(
                                                            "Message").item(0)
                                                    .getChildNodes();
                                            statusNode = statusList
                                                    .item(0);
                                            message = ApiClient.nodeText(statusNode);
                                            AppState.ratingMessage = message;
                                        }

                                    }
                                } else {
                                    // A well-formed reply with no "Rating" element is treated as
                                    // server maintenance.
                                    maintenanceMode = true;
                                }

                            } catch (Exception exp) {
                                // An UnknownHostException does not set the error flag at this
                                // point.
                                if (!(exp instanceof UnknownHostException))
                                    hasError = true;

                            }
                        }

                    } catch (Exception exp) {
                        exp.printStackTrace();
                        if (!(exp instanceof UnknownHostException))
                            hasError = true;

                    }
                    instream.close();
                }

            } catch (Exception exp) {
                hasError = true;
                if (!(exp instanceof UnknownHostException))
                    hasError = true;

            }
        }
        return true;
    }

    /**
     * Runs the result of a submit on the main thread. The checks follow the same priority as
     * updateRatingView: error flag, then empty reply, then maintenance. On success it locks the
     * five bars, fills the two texts from the parsed fields, shows the average bar and hides
     * Submit.
     */
    public void showSubmitResult() {
        uiHandler.post(new Runnable() {
            public void run() {
                try {
                    String errorText = "";
                    // The button is re-enabled before the branches run, including the error
                    // branches, so the user can try again.
                    submitButton.setEnabled(true);
                    if (hasError) {
                        errorText = context.getResources().getString(
                                R.string.unexpected_string);
                        Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
                    } else if (serverResponse == null
                            || serverResponse.isEmpty()) {
                        errorText = context.getResources().getString(
                                R.string.connection_error_message);

                        Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
                    } else {

                        if (!maintenanceMode) {

                            // setIsIndicator(true) makes the bars display-only, so the submitted
                            // scores can no longer be changed on this screen.
                            firstRatingBar.setIsIndicator(true);
                            secondRatingBar.setIsIndicator(true);
                            thirdRatingBar.setIsIndicator(true);
                            fourthRatingBar.setIsIndicator(true);
                            fifthRatingBar.setIsIndicator(true);

                            overallRatingText
                                    .setText("Overall Rating score given by you is "
                                            + overallRating
                                            + " and Average Rating is "
                                            + avgRating);
                            cannotRateText.setText("You cannot Rate before "
                                    + message);

                            averageRatingBar.setVisibility(View.VISIBLE);
                            // The average bar reads AppState.averageRating, which the parser
                            // writes in step with the avgRating field. An empty value throws
                            // NumberFormatException, and the outer catch swallows it after the
                            // bars are locked and the texts are set.
                            float avgRating = Float.valueOf(AppState.averageRating);
                            averageRatingBar.setRating(avgRating);

                            submitButton.setVisibility(View.GONE);

                        } else {
                            errorText = context.getResources().getString(
                                    R.string.maintaince_message);
                            Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

        });

    }

    /**
     * Back finishes this screen and starts home. The method returns false for every key and does
     * not call the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Intent listing = new Intent(context, home.class);
            startActivity(listing);

        }

        return false;
    }

    /**
     * On a configuration change the progress dialog is dismissed so it does not outlive the window
     * being torn down. The superclass value is returned, so no task or data is carried over to the
     * new instance.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public Object onRetainNonConfigurationInstance() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Background worker that performs either a load or a submit, chosen by the static
     * pendingAction when doInBackground starts. onPreExecute prepares the UI, doInBackground does
     * the network and parsing work, and showResult hands the outcome to a main-thread runnable.
     */
    public class LoadRatingTask extends AsyncTask<Object, Void, Void> {
        /**
         * The activity that was passed in is used for the ApiClient and the progress dialog. The
         * result code instead uses the enclosing Rating's own fields.
         */
        private Activity activity;

        public LoadRatingTask(Activity activity) {
            this.activity = activity;

        }

        @Override
        protected Void doInBackground(Object... params) {
            // A new ApiClient is built on every run, with the activity supplied to the
            // constructor.
            ApiClient client = new ApiClient(activity);

            if (pendingAction.equalsIgnoreCase("no")) {
                // The load request is made from two lists passed to postRating together with this
                // activity. The first holds LoginActivity.hashKeyName and hashKey. The second
                // holds "token", the stored userid, "deviceID" and the ANDROID_ID.
                ArrayList<String> paramKeyNames = new ArrayList<String>();
                paramKeyNames.add(LoginActivity.hashKeyName);
                paramKeyNames.add(LoginActivity.hashKey);

                ArrayList<String> paramValues = new ArrayList<String>();
                paramValues.add("token");
                paramValues.add(prefs.getString("userid", ""));
                paramValues.add("deviceID");
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                paramValues.add(deviceId);
                String response = client.postRating(paramKeyNames, paramValues,
                        Rating.this);
                // The reply is stored before it is checked, so a null or empty reply reaches
                // showResult unchanged.
                serverResponse = response;
                if (response != null && response.length() > 0) {
                    // ** Client DocumentBuilderFactory **
                    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                            .newInstance();
                    try {
                        // ** Client DocumentBuilder **
                        DocumentBuilder docBuilder = docBuilderFactory
                                .newDocumentBuilder();
                        // ** XML InputSource from response String **
                        InputSource inStream = new InputSource();
                        inStream.setCharacterStream(new StringReader(response));
                        // ** XML Document **
                        Document doc = docBuilder.parse(inStream);
                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("Rating");

                        if (nList != null && nList.getLength() > 0) {
                            for (int temp = 0; temp < nList.getLength(); temp++) {
                                Node nNode = nList.item(temp);
                                Element eElement = (Element) nNode;

                                // A missing Status tag throws NullPointerException. In this path
                                // that clears hasError, so the load goes on with status left at
                                // its previous value. Any other exception, except
                                // UnknownHostException, sets the flag.
                                try {
                                    NodeList statusList = eElement
                                            .getElementsByTagName("Status")
                                            .item(0).getChildNodes();
                                    Node statusNode = statusList.item(0);
                                    status = ApiClient.nodeText(statusNode);
                                    AppState.ratingStatus = status;
                                } catch (Exception exp) {

                                    exp.printStackTrace();
                                    if (debug) {
                                        Log.i("in", "rate exp");
                                    }
                                    if (!(exp instanceof UnknownHostException))
                                        hasError = true;

                                    if (exp instanceof NullPointerException)
                                        hasError = false;
                                }
                                AppState.ratingStatus = status;
                                // The load path reads the stored scores only when Status is not
                                // "true". That matches updateRatingView, which draws those scores
                                // in the same case and unlocks the bars otherwise.
                                if (!status.equalsIgnoreCase("true")) {

                                    // As in submitRating, a missing Rate, Avgrating, Overall or
                                    // Message tag throws NullPointerException. The
                                    // NullPointerException catch at the end of this try then sets
                                    // hasError.
                                    NodeList statusList = eElement
                                            .getElementsByTagName("Rate1")
                                            .item(0).getChildNodes();
                                    Node statusNode = statusList.item(0);
                                    rate1 = ApiClient.nodeText(statusNode);
                                    AppState.ratingScore1 = rate1;

                                    statusList = eElement.getElementsByTagName(
                                            "Rate2").item(0).getChildNodes();
                                    statusNode = statusList.item(0);
                                    rate2 = ApiClient.nodeText(statusNode);
                                    AppState.ratingScore2 = rate2;

                                    statusList = eElement.getElementsByTagName(
                                            "Rate3").item(0).getChildNodes();
                                    statusNode = statusList.item(0);
                                    rate3 = ApiClient.nodeText(statusNode);
                                    AppState.ratingScore3 = rate3;

                                    statusList = eElement.getElementsByTagName(
                                            "Rate4").item(0).getChildNodes();
                                    statusNode = statusList.item(0);
                                    rate4 = ApiClient.nodeText(statusNode);
                                    AppState.ratingScore4 = rate4;

                                    statusList = eElement.getElementsByTagName(
                                            "Rate5").item(0).getChildNodes();
                                    statusNode = statusList.item(0);
                                    rate5 = ApiClient.nodeText(statusNode);
                                    AppState.ratingScore5 = rate5;

                                    statusList = eElement.getElementsByTagName(
                                            "Avgrating").item(0)
                                            .getChildNodes();
                                    statusNode = statusList.item(0);
                                    avgRating = ApiClient.nodeText(statusNode);
                                    AppState.averageRating = avgRating;

                                    statusList = eElement.getElementsByTagName(
                                            "Overall").item(0).getChildNodes();
                                    statusNode = statusList.item(0);
                                    overallRating = ApiClient.nodeText(statusNode);
                                    AppState.overallRating = overallRating;

                                    statusList = eElement.getElementsByTagName(
                                            "Message").item(0).getChildNodes();
                                    statusNode = statusList.item(0);
                                    message = ApiClient.nodeText(statusNode);
                                    AppState.ratingMessage = message;
                                }

                            }
                        } else {
                            // No "Rating" element in the parsed document switches the screen into
                            // maintenance mode.
                            maintenanceMode = true;
                        }

                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                        if (debug) {
                            Log.i("in", "1");
                        }
                        hasError = true;
                    } catch (SAXException e) {
                        e.printStackTrace();
                        if (debug) {
                            Log.i("in", "2");
                        }
                        hasError = true;
                    } catch (IOException e) {
                        if (debug) {
                            Log.i("in", "3");
                        }
                        e.printStackTrace();
                        if (!(e instanceof UnknownHostException))
                            hasError = true;

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        hasError = true;
                    }
                }

            } else if (pendingAction.equalsIgnoreCase("yes")) {
                // submitRating returns true on every path, so this early return is never taken and
                // showResult follows each submit.
                if (!submitRating()) {
                    return null;
                }
            } else {
                // A pendingAction other than "yes" or "no" ends the task with no result shown. The
                // progress dialog stays up and the submit button stays disabled.
                return null;
            }
            showResult();

            return null;
        }

        /**
         * Called at the end of doInBackground, so it runs on the background thread. Anything that
         * touches views is posted to the main looper. An empty (not null) reply queues the
         * "Invalid access" dialog, whose Yes button opens the login screen. Any other reply,
         * including null, goes to updateRatingView when loading.
         */
        protected void showResult() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (serverResponse != null && serverResponse.isEmpty()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                Rating.this, R.style.AppTheme_Dialog);
                        builder.setIcon(R.drawable.app_logo);
                        builder.setTitle("Invalid Access");
                        builder.setMessage("Invalid access! Please login again");
                        builder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        LoginLauncher.openLoginScreen(Rating.this,"Invalid access! Please login again");
                                    }
                                });

                        builder.show();
                    }
                });

            } else {
                if (pendingAction.equalsIgnoreCase("no")) {
                    updateRatingView();
                }
            }

            // This check sits outside the if/else above, so showSubmitResult runs after every
            // submit, even when the invalid-access dialog has also been queued.
            if (pendingAction.equalsIgnoreCase("yes")) {
                showSubmitResult();
            }
        }

        /**
         * Runs on the main thread before the background work. It clears hasError, so a failed
         * earlier run does not carry over. It also disables Submit until a result runnable turns
         * it back on.
         */
        @Override
        protected void onPreExecute() {
            hasError = false;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading Data...");
            submitButton.setEnabled(false);
            progressDialog.show();
        }
    }

    /**
     * Attached to the title bar's drawer button in onCreate. Each tap opens the side menu if it is
     * closed and closes it if it is open.
     */
    OnClickListener drawerListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            sideMenu.toggleMenu();
        }
    };

}
