/*
 * Shows the important contact details for the signed-in consumer's distributor, fetched from a
 * server as XML, inside a slide-out menu that links to the app's other screens. onCreate copies
 * the saved profile strings from the "MyPref" preferences into LoginActivity's static fields,
 * wires every menu row to a listener, and then starts ContactInfoLoader. The loader shows a
 * progress dialog and posts to the URL stored under "imp_contact_info". It parses the first
 * ImpContactInfo element off the main thread, then on the UI thread fills the text views or shows
 * a toast or a re-login dialog. The parsed dealer coordinates and distributor name stay in
 * activity fields so the map button can pass them on later.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.ApiClient;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ImpContactInfo extends Activity {
    /**
     * Drawer that hosts both the screen layout and the side menu; built in onCreate and opened or
     * closed by drawerListener.
     */
    MenuDrawer slideMenu;
    /**
     * Shared by onPreExecute, showResult and onRetainNonConfigurationInstance; each caller
     * dismisses it only when it is non-null and still showing, so a repeated dismiss is harmless.
     */
    ProgressDialog progressDialog;
    /**
     * Opened in onCreate before the loader starts, because the background task reads the request
     * URL and the user id from it.
     */
    SharedPreferences prefs;

    /**
     * Written only in showResult, and only when a non-empty response parsed without setting
     * noRecords; otherwise they keep whatever the layout shows.
     */
    TextView ccNoValue, distAddValue, distNameValue, distPhoneValue, areaOfficeValue, emergencyNoValue, officeAddValue;
    TextView serviceCellNoValue, smsBookingValue;
    /**
     * Assigned by the loader on its background thread and read by seeMapListener; it stays null
     * until a response containing DistributorName has been parsed.
     */
    String distributorName;
    /**
     * Default to 0.0 and change only when the matching tag holds a non-empty number, so a map
     * opened before or after a failed load receives 0.0, 0.0.
     */
    double dealerLatitude, dealerLongitude;

    /**
     * Hidden in showResult when ApiClient reports an error, so no map can be opened with
     * coordinates that were never loaded.
     */
    Button seeMapButton;

    /**
     * Set to this in onCreate; the listeners and the loader use it to build intents and toasts.
     */
    Context context;

    // Layouts and their inner layouts

    RelativeLayout homeLayout, bookInnerLayout, dbcInnerLayout, surrenderInnerLayout, preferInnerLayout,
            mechanicInnerLayout, profileInnerLayout, changeDistInnerLayout, logoutLayout;

    // arrow ImageViews of the respective layouts

    ImageView arrowBook, arrowDbc, arrowSurrender, arrowPrefer, arrowMech, arrowProfile, arrowChange;

    /**
     * When true, the Log.i calls in lpgRefillListener and showResult run; it is false and nothing
     * assigns it, so they stay silent.
     */
    boolean debugEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before any content view is set, or the framework
        // throws; setFeatureInt then runs after setContentView to install the custom title bar
        // layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.imp_contact_infosc);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        if (getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE) {
            slideMenu = MenuDrawer.attach(this);
        } else {
            slideMenu = MenuDrawer.attach(this);
        }
        slideMenu = MenuDrawer.attach(this);
        // The screen layout becomes the drawer's content and side_navigation its menu; every
        // findViewById below runs after this because the menu rows and the value fields live in
        // these two layouts.
        slideMenu.setContentView(R.layout.imp_contact_infosc);
        slideMenu.setMenuView(R.layout.side_navigation);

        // title_tv comes from the custom title bar installed above, so this lookup needs that
        // earlier setFeatureInt call.
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("Imp Contact Info");

        context = this;

        // logoutListener clears keys in this same "MyPref" file, so after a logout each getString
        // below falls back to its "" default.
        prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Retrieving profile informarion from Shared Preferences to respective Global Static Variables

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
        // userid, androidid and hashkey are the values that the loader and the rest of the app
        // send with requests; a key that was never written or was cleared comes back as "".
        LoginActivity.userId = prefs.getString("userid", "");
        LoginActivity.androidId = prefs.getString("androidid", "");
        LoginActivity.hashKey = prefs.getString("hashkey", "");

        ImageView drawerImageView = (ImageView) findViewById(R.id.drawer_button);
        drawerImageView.setOnClickListener(drawerListener);

        bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
        RelativeLayout bookButton = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
        // Each section header toggles its inner layout open or shut; the rows inside those inner
        // layouts start other activities.
        bookButton.setOnClickListener(bookToggleListener);
        RelativeLayout bookInnerFirstLayout = (RelativeLayout) findViewById(R.id.book_inner_first_rl);

        RelativeLayout changeDistButton = (RelativeLayout) findViewById(R.id.change_distributor_rl);
        changeDistButton.setOnClickListener(changeDistToggleListener);
        changeDistInnerLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);

        RelativeLayout dbcButton = (RelativeLayout) findViewById(R.id.dbc_rl);
        dbcButton.setOnClickListener(dbcToggleListener);
        dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);

        RelativeLayout surrenderButton = (RelativeLayout) findViewById(R.id.surrender_rl);
        surrenderButton.setOnClickListener(surrenderToggleListener);
        surrenderInnerLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);

        RelativeLayout preferButton = (RelativeLayout) findViewById(R.id.prefer_rl);
        preferButton.setOnClickListener(preferToggleListener);
        preferInnerLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);

        RelativeLayout mechanicButton = (RelativeLayout) findViewById(R.id.mechanic_rl);
        mechanicButton.setOnClickListener(mechanicToggleListener);
        mechanicInnerLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);

        RelativeLayout profileButton = (RelativeLayout) findViewById(R.id.profile_rl);
        profileButton.setOnClickListener(profileToggleListener);
        profileInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);

        logoutLayout = (RelativeLayout) findViewById(R.id.logout_rl);
        logoutLayout.setOnClickListener(logoutListener);

        arrowBook = (ImageView) findViewById(R.id.down_arrow_book);
        arrowChange = (ImageView) findViewById(R.id.down_arrow_change);
        arrowDbc = (ImageView) findViewById(R.id.down_arrow_dbc);
        arrowMech = (ImageView) findViewById(R.id.down_arrow_mech);
        arrowPrefer = (ImageView) findViewById(R.id.down_arrow_prefer);
        arrowProfile = (ImageView) findViewById(R.id.down_arrow_profile);
        arrowSurrender = (ImageView) findViewById(R.id.down_arrow_surender);
        homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
        homeLayout.setOnClickListener(homeListener);

        // The first booking row reuses lpgRefillListener, which sets the service type to "lpg"
        // before it opens the refill screen.
        bookInnerFirstLayout.setOnClickListener(lpgRefillListener);

        RelativeLayout bookInnerSecondLayout = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
        bookInnerSecondLayout.setOnClickListener(refillHistoryListener);

        RelativeLayout bookInnerThirdLayout = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
        bookInnerThirdLayout.setOnClickListener(cancelBookingListener);

        // dbcBookingListener

        RelativeLayout dbcInnerFirstLayout = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
        dbcInnerFirstLayout.setOnClickListener(dbcBookingListener);

        RelativeLayout surrenderInnerFirstLayout = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
        surrenderInnerFirstLayout.setOnClickListener(surrenderListener);

        RelativeLayout mechanicFirstButtonLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
        // The mechanic section's first row opens the same refill screen, with the service type set
        // to "hotplate" instead.
        mechanicFirstButtonLayout.setOnClickListener(hotplateRefillListener);

        RelativeLayout mechanicSecondButtonLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
        mechanicSecondButtonLayout.setOnClickListener(hotplateHistoryListener);


        RelativeLayout profileFirstButtonLayout = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
        profileFirstButtonLayout.setOnClickListener(profileListener);

        RelativeLayout surrenderSecondButtonLayout = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
        surrenderSecondButtonLayout.setOnClickListener(cancelSurrenderListener);

        RelativeLayout mechanicThirdButtonLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
        mechanicThirdButtonLayout.setOnClickListener(cancelHotplateListener);

        RelativeLayout profileSecondLayout = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
        profileSecondLayout.setOnClickListener(changeUsernameListener);

        RelativeLayout profileThirdLayout = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
        profileThirdLayout.setOnClickListener(changePasswordListener);

        RelativeLayout changeDistFirstLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
        changeDistFirstLayout.setOnClickListener(changeDistListener);

        RelativeLayout changeDistSecondLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
        changeDistSecondLayout.setOnClickListener(cancelChangeDistListener);

        RelativeLayout preferFirstLayout = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
        preferFirstLayout.setOnClickListener(ptdListener);

        RelativeLayout preferSecondLayout = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
        preferSecondLayout.setOnClickListener(ptdCancelListener);

        RelativeLayout contactButton = (RelativeLayout) findViewById(R.id.contact_rl);
        contactButton.setOnClickListener(contactListener);

        RelativeLayout dbcInnerSecondLayout = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
        dbcInnerSecondLayout.setOnClickListener(cancelDbcListener);

        RelativeLayout preferThirdLayout = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
        // The third prefer row opens PTD with a mode extra, while the first row opens the same
        // screen without one.
        preferThirdLayout.setOnClickListener(ptdModeListener);

        ccNoValue = (TextView) findViewById(R.id.cc_no_val);
        distAddValue = (TextView) findViewById(R.id.dist_add_val);
        distNameValue = (TextView) findViewById(R.id.dist_name_val);
        distPhoneValue = (TextView) findViewById(R.id.dist_phone_val);
        emergencyNoValue = (TextView) findViewById(R.id.emergency_no_val);
        officeAddValue = (TextView) findViewById(R.id.office_add_val);
        areaOfficeValue = (TextView) findViewById(R.id.area_office_val);
        serviceCellNoValue = (TextView) findViewById(R.id.service_cell_no_val);
        smsBookingValue = (TextView) findViewById(R.id.sms_booking_val);

        seeMapButton = (Button) findViewById(R.id.see_map_button);
        // The map button passes along whatever coordinates the loader has stored by the time it is
        // tapped.
        seeMapButton.setOnClickListener(seeMapListener);

        RelativeLayout bankSeedButton = (RelativeLayout) findViewById(R.id.bank_seed_rl);
        bankSeedButton.setOnClickListener(bankSeedListener);

        RelativeLayout aadharSeedButton = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
        aadharSeedButton.setOnClickListener(aadharSeedListener);

        // Started last so that every TextView and the map button are already bound when showResult
        // touches them; AsyncTask.execute must be called from the UI thread, which onCreate runs
        // on.
        new ContactInfoLoader().execute();
    }

    /**
     * Opens the bank seeding screen with no extras.
     */
    View.OnClickListener bankSeedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, BankSeeding.class);
            context.startActivity(mainIntent);
        }
    };

    View.OnClickListener aadharSeedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Sends the coordinates under the keys "lat" and "lang" and the name under "dist_name".
     * Example: after a response with DealerLatitude 12.5 and an empty DealerLongitude, the map
     * gets lat 12.5 and lang 0.0.
     */
    View.OnClickListener seeMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, DistributoMap.class);
            mainIntent.putExtra("lat", dealerLatitude);
            mainIntent.putExtra("lang", dealerLongitude);
            mainIntent.putExtra("dist_name", distributorName);
            startActivity(mainIntent);
        }
    };

    /**
     * Same PTD screen as ptdListener, but with the int extra "mode" set to 1, which ptdListener
     * never sends.
     */
    View.OnClickListener ptdModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, PTD.class);
            mainIntent.putExtra("mode", 1);
            startActivity(mainIntent);
        }
    };

    /**
     * Each of the plain navigation listeners below starts one screen with no extras and leaves
     * this activity on the back stack.
     */
    View.OnClickListener cancelDbcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, CancelDBCRequest.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener dbcBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, DBCBooking.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener surrenderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, Surrender.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener changeDistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, ChangeDistributor.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener ptdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, PTD.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener ptdCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, PTDcancel.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener cancelChangeDistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, CancelChangeDistributor.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, ChangePassword.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener changeUsernameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, ChangeUsername.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener cancelSurrenderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, CancelSurrenderConnection.class);
            startActivity(mainIntent);
        }
    };
    View.OnClickListener cancelHotplateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, CancelHotplateRequest.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener profileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the intent from ImpContactInfo.this rather than context; both refer to this
            // activity because onCreate assigns context = this.
            Intent mainIntent = new Intent(ImpContactInfo.this, profile.class);
            startActivity(mainIntent);
        }
    };


    /**
     * LpgRefill serves both the hotplate and the LPG flows; the only difference is the static
     * home.serviceType written just before startActivity, "hotplate" here and "lpg" in
     * lpgRefillListener, so the assignment must come first.
     */
    View.OnClickListener hotplateRefillListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            home.serviceType = "hotplate";
            Intent mainIntent = new Intent(context, LpgRefill.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener cancelBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent mainIntent = new Intent(context, CancelBooking.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener hotplateHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, HotplateHistory.class);
            startActivity(mainIntent);
        }
    };

    /**
     * Starts the home screen on top of this one without finishing it; only the back key path also
     * finishes this activity.
     */
    View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent mainIntent = new Intent(context, home.class);
            startActivity(mainIntent);
        }
    };

    /**
     * Sets home.serviceType to "lpg" before it opens LpgRefill, for the same reason as
     * hotplateRefillListener.
     */
    View.OnClickListener lpgRefillListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            home.serviceType = "lpg";

            if (debugEnabled) {
                Log.i("in", "new book listner");
            }
            Intent mainIntent = new Intent(context, LpgRefill.class);
            startActivity(mainIntent);
        }
    };

    View.OnClickListener refillHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, RefillHistory.class);
            startActivity(mainIntent);
        }
    };

    // Toggle Listeners of the each of the layouts

    View.OnClickListener bookToggleListener = new View.OnClickListener() {
        // GONE is the collapsed state; any other visibility counts as open and collapses on the
        // next tap, with the arrow swapped to arrowdown. The other toggle listeners follow the
        // same rule for their own layout and arrow.
        @Override
        public void onClick(View v) {
            if (bookInnerLayout.getVisibility() == View.GONE) {
                bookInnerLayout.setVisibility(View.VISIBLE);
                arrowBook.setBackgroundResource(R.drawable.arrowup);
            } else {
                bookInnerLayout.setVisibility(View.GONE);
                arrowBook.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Profile section toggle: a collapsed inner layout opens with arrowup shown, and an open one
     * collapses with arrowdown shown.
     */
    View.OnClickListener profileToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (profileInnerLayout.getVisibility() == View.GONE) {
                profileInnerLayout.setVisibility(View.VISIBLE);
                arrowProfile.setBackgroundResource(R.drawable.arrowup);
            } else {
                profileInnerLayout.setVisibility(View.GONE);
                arrowProfile.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Change-distributor section toggle, with the same GONE check and arrow swap as the booking
     * toggle.
     */
    View.OnClickListener changeDistToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (changeDistInnerLayout.getVisibility() == View.GONE) {
                changeDistInnerLayout.setVisibility(View.VISIBLE);
                arrowChange.setBackgroundResource(R.drawable.arrowup);
            } else {
                changeDistInnerLayout.setVisibility(View.GONE);
                arrowChange.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * DBC section toggle; a tap that opens it does not close the other sections, so several can be
     * open at once.
     */
    View.OnClickListener dbcToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dbcInnerLayout.getVisibility() == View.GONE) {
                dbcInnerLayout.setVisibility(View.VISIBLE);
                arrowDbc.setBackgroundResource(R.drawable.arrowup);
            } else {
                dbcInnerLayout.setVisibility(View.GONE);
                arrowDbc.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Surrender section toggle, keyed on surrenderInnerLayout's visibility.
     */
    View.OnClickListener surrenderToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (surrenderInnerLayout.getVisibility() == View.GONE) {
                surrenderInnerLayout.setVisibility(View.VISIBLE);
                arrowSurrender.setBackgroundResource(R.drawable.arrowup);
            } else {
                surrenderInnerLayout.setVisibility(View.GONE);
                arrowSurrender.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Prefer section toggle, keyed on preferInnerLayout's visibility.
     */
    View.OnClickListener preferToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (preferInnerLayout.getVisibility() == View.GONE) {
                preferInnerLayout.setVisibility(View.VISIBLE);
                arrowPrefer.setBackgroundResource(R.drawable.arrowup);
            } else {
                preferInnerLayout.setVisibility(View.GONE);
                arrowPrefer.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Mechanic section toggle, keyed on mechanicInnerLayout's visibility.
     */
    View.OnClickListener mechanicToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mechanicInnerLayout.getVisibility() == View.GONE) {
                mechanicInnerLayout.setVisibility(View.VISIBLE);
                arrowMech.setBackgroundResource(R.drawable.arrowup);
            } else {
                mechanicInnerLayout.setVisibility(View.GONE);
                arrowMech.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    View.OnClickListener drawerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the drawer if it is closed and closes it if it is open.
            slideMenu.toggleMenu();
        }
    };

    // OnClickListener for contact button on slide menu

    View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, Contact.class);
            startActivity(mainIntent);

        }
    };

    // OnClickListener for Logout Button on slide menu

    View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clears the session in two places: the LoginActivity statics are set to "" for the
            // running process, and the preference keys are cleared so that a later onCreate
            // restores nothing.
            SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

            SharedPreferences.Editor manager = prefs.edit();

            LoginActivity.consumerAddress = "";
            LoginActivity.consumerContactType = "";
            LoginActivity.consumerEmail = "";
            LoginActivity.consumerName = "";
            LoginActivity.consumerNumber = "";
            LoginActivity.consumerPhone1 = "";
            LoginActivity.consumerPhone2 = "";
            LoginActivity.distributorAddress = "";
            LoginActivity.distributorCity = "";
            LoginActivity.distributorContact = "";
            LoginActivity.distributorEmail = "";
            LoginActivity.distributorName = "";


            // Marks the stored session as logged out before the profile keys are cleared.
            manager.putBoolean("logout", true);

            // Passing null to putString removes the key, so a later getString with a "" default
            // returns "".
            manager.putString("consumer_name", null);
            manager.putString("consumer_no", null);
            manager.putString("consumer_add", null);
            manager.putString("consumer_email", null);
            manager.putString("consumer_contact", null);               //shared perference key
            manager.putString("consumer_phone1", null);
            manager.putString("consumer_phone2", null);
            manager.putString("dist_name", null);
            manager.putString("dist_add", null);
            manager.putString("dist_email", null);
            manager.putString("dist_contact", null);
            manager.putString("dist_city", null);

            manager.putBoolean("logout", true);
            manager.putString("userid", null);
            manager.putString("androidid", null);
            manager.putString("hashkey", null);
            // commit writes synchronously, so the cleared values are stored before the login
            // screen starts and reads them.
            manager.commit();

            Intent mainIntent = new Intent(context, LoginActivity.class);
            // CLEAR_TOP closes any activities above an existing LoginActivity in the task; finish
            // then removes this screen in case it is not among them.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and opens home instead of returning to the previous activity;
        // every key, back included, is reported to the caller as unhandled by the false return.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ImpContactInfo.this.finish();
            Intent mainIntent = new Intent(ImpContactInfo.this, home.class);
            startActivity(mainIntent);
        }
        return false;
    }

    /**
     * Implementation of AsyncTask to fetch the important contact information
     */

    class ContactInfoLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Raw response body, kept so that showResult can choose among the error, data and
         * invalid-access outcomes on the UI thread.
         */
        String response;

        /**
         * Filled by the background parse; they are shown only when the response is non-empty and
         * noRecords stayed false.
         */
        String status, customerCareNo, distributorAddress, distributorPhone, emergencyNo, areaOfficeName, areaOfficeAddress;
        String serviceCellNo, ivrsBookingNo;

        /**
         * Set when the response has no ImpContactInfo element, when a required tag is missing, or
         * when a coordinate is not a number; showResult then shows the maintenance toast.
         */
        boolean noRecords = false;


        /**
         * Runs on the worker thread from doInBackground: it builds the request, posts it, and
         * parses the XML into the fields above, touching no views.
         */
        protected Void loadInBackground(Void... params) {

            // request URL stored in preferences

            String apiUrl = prefs.getString("imp_contact_info", null);

            // Parameters are laid out as alternating name and value entries; here the single pair
            // is access_token with the Base64-encoded API key.
            final ArrayList<String> postParams = new ArrayList<>();
            postParams.add("access_token");
            postParams.add(ApiClient.encodeBase64(ApiClient.apiKey));

            ApiClient client = new ApiClient(ImpContactInfo.this);

            // Two header pairs in the same layout: token carries the stored user id ("" after
            // logout), and deviceID carries the device's ANDROID_ID.
            final ArrayList<String> headerParams = new ArrayList<>();
            headerParams.add("token");
            headerParams.add(prefs.getString("userid", ""));
            headerParams.add("deviceID");
            headerParams.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

            // makes POST request

            response = client.postRequest(apiUrl, postParams, headerParams, ImpContactInfo.this);

            // A null or empty response skips parsing, so every field stays null and showResult
            // falls through to either the error toast or the invalid-access dialog.
            if (response != null && response.length() > 0) {

                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                // entity references in the server response are not expanded
                domFactory.setExpandEntityReferences(false);
                DocumentBuilder builder;

                try {
                    builder = domFactory.newDocumentBuilder();

                    InputSource src = new InputSource();
                    src.setCharacterStream(new StringReader(response));

                    Document doc = builder.parse(src);
                    // Normalising merges adjacent text nodes, so the first child read from each
                    // tag below holds the whole text value.
                    doc.getDocumentElement().normalize();

                    NodeList nList = doc.getElementsByTagName("ImpContactInfo");

                    // Only the first ImpContactInfo element is read; any further ones are ignored.
                    if (nList != null && nList.getLength() > 0) {
                        Element e = (Element) nList.item(0);

                        // Each value is the first child of the first tag with that name; if the
                        // tag is absent, item(0) returns null and the call throws
                        // NullPointerException, which the last catch turns into noRecords.
                        status = ApiClient.nodeText((e.getElementsByTagName("Status").item(0)).getChildNodes().item(0));
                        customerCareNo = ApiClient.nodeText((e.getElementsByTagName("CustomerCareNo").item(0)).getChildNodes().item(0));
                        // This assigns the activity's distributorName, not a loader field, which
                        // is how the map button later sees it.
                        distributorName = ApiClient.nodeText((e.getElementsByTagName("DistributorName").item(0)).getChildNodes().item(0));
                        distributorAddress = ApiClient.nodeText((e.getElementsByTagName("DistributorAddress").item(0)).getChildNodes().item(0));
                        distributorPhone = ApiClient.nodeText((e.getElementsByTagName("DistributorPhone").item(0)).getChildNodes().item(0));
                        emergencyNo = ApiClient.nodeText((e.getElementsByTagName("EmergencyNo").item(0)).getChildNodes().item(0));
                        areaOfficeName = ApiClient.nodeText((e.getElementsByTagName("AreaOfficeName").item(0)).getChildNodes().item(0));
                        areaOfficeAddress = ApiClient.nodeText((e.getElementsByTagName("AreaOfficeAddress").item(0)).getChildNodes().item(0));
                        serviceCellNo = ApiClient.nodeText((e.getElementsByTagName("CustomerServiceCellNo").item(0)).getChildNodes().item(0));
                        ivrsBookingNo = ApiClient.nodeText((e.getElementsByTagName("IvrsBookingNo").item(0)).getChildNodes().item(0));

                        String latStr, longStr;

                        latStr = ApiClient.nodeText((e.getElementsByTagName("DealerLatitude").item(0)).getChildNodes().item(0));
                        // An empty coordinate leaves the earlier value, 0.0 at first. Example:
                        // "12.97" becomes 12.97, while "abc" throws NumberFormatException and the
                        // catch sets noRecords, keeping the fields already parsed.
                        if (!latStr.isEmpty()) {
                            dealerLatitude = Double.parseDouble(latStr);
                        }
                        longStr = ApiClient.nodeText((e.getElementsByTagName("DealerLongitude").item(0)).getChildNodes().item(0));
                        if (!longStr.isEmpty()) {
                            dealerLongitude = Double.parseDouble(longStr);
                        }
                    } else {
                        noRecords = true;
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException | NumberFormatException e) {
                    // A missing tag or a coordinate that is not a number
                    e.printStackTrace();
                    noRecords = true;
                }

            }
            // Results travel through the fields rather than the return value, so null is always
            // returned.
            return null;
        }

        // Handle the result of execution in UI Thread

        protected void showResult(Void result) {
            super.onPostExecute(result);

            // dismiss progress dialog once loading is done

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // The static error flag wins even when a response body was received, and it also hides
            // the map button.
            if (ApiClient.hasError) {
                Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
                seeMapButton.setVisibility(View.GONE);
            } else if (response != null && !response.isEmpty()) {

                // A non-empty response that either lacked the ImpContactInfo element or failed on
                // a tag or coordinate gets only the maintenance toast; no fields are written to
                // the views.
                if (noRecords) {
                    Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
                } else {
                    if (response != null && response.length() > 0) {

                        if (debugEnabled) {
                            Log.i("val", "are:" + ivrsBookingNo + "  is " + serviceCellNo);
                        }

                        // Dealer coordinates are not shown here; they stay in the fields for
                        // seeMapListener.
                        ccNoValue.setText(customerCareNo);
                        distAddValue.setText(distributorAddress);
                        distNameValue.setText(distributorName);
                        distPhoneValue.setText(distributorPhone);
                        emergencyNoValue.setText(emergencyNo);
                        smsBookingValue.setText(ivrsBookingNo);
                        serviceCellNoValue.setText(serviceCellNo);
                        officeAddValue.setText(areaOfficeAddress);
                        areaOfficeValue.setText(areaOfficeName);
                    }
                }
            } else {
                // A null or empty response with no error flag is treated as an expired or invalid
                // session; the dialog is posted to the main looper, so it appears after the
                // current callback returns.
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ImpContactInfo.this, R.style.AppTheme_Dialog);
                        builder.setIcon(R.drawable.app_logo)
                                .setTitle("Invalid Access")
                                .setMessage("Invalid access! Please login again")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The only button hands off to LoginLauncher with the same
                                        // message; the dialog has no cancel button.
                                        LoginLauncher.openLoginScreen(ImpContactInfo.this, "Invalid access! Please login again");
                                    }
                                })
                                .show();
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Delegates to loadInBackground, so the parsing logic keeps its own name and is what
            // runs on the worker thread.
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Delegates to showResult, which is called here on the UI thread after
            // loadInBackground returns.
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the UI thread before the background work starts; it overwrites any
            // earlier reference, so only the newest dialog is dismissed later.
            progressDialog = new ProgressDialog(ImpContactInfo.this);
            progressDialog.setMessage("Loading Data...");
            progressDialog.show();
        }
    }

    @Override
    @Deprecated
    public Object onRetainNonConfigurationInstance() {
        // Called by the framework during a configuration change before this instance is destroyed;
        // the dialog is dismissed so that it is not left on a window that is going away, and
        // nothing extra is retained beyond what super returns.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        return super.onRetainNonConfigurationInstance();
    }
}
