/*
 * Shows one distributor's details, fetched from the server by the id passed in the launching
 * intent, and also holds click listeners that open other screens, fold sections open and shut, and
 * log the user out. onCreate binds the views, reads the intent extras, wires tap-to-call and
 * tap-to-email, and starts DistributorDetailsTask only when a network is present. The task builds
 * a POST request from stored preferences, parses the XML reply into its own fields on a worker
 * thread, then copies them into the views on the UI thread. The progressDialog field is shared:
 * onPreExecute creates and shows it and onPostExecute dismisses it.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A plain Activity with a custom title bar; all fields are package-private or private and are set
 * in onCreate or in the task, not in a constructor.
 */
public class ShowcaseDistributorWTLogin extends Activity {

    /**
     * Each section layout is paired with the arrow of the same number, and only that section's
     * toggle listener changes the two of them together.
     */
    RelativeLayout sectionOneLayout, sectionTwoLayout, sectionThreeLayout, sectionFourLayout, sectionFiveLayout, sectionSixLayout, sectionSevenLayout;
    ImageView sectionTwoArrow, sectionFourArrow, sectionFiveArrow, sectionSixArrow, sectionOneArrow, sectionThreeArrow, sectionSevenArrow;
    /**
     * Set in onCreate before the task starts; doInBackground reads the request URL from it, so the
     * task must not run before onCreate has assigned it.
     */
    SharedPreferences preferences;
    private MenuDrawer sideMenu;
    /**
     * Taken from the "dist_id" intent extra and sent as the "dealerid" request value; it is null
     * if the launcher did not supply that extra.
     */
    String distributorId;
    /**
     * Created anew by each task run in onPreExecute and dismissed in onPostExecute only if it is
     * still showing.
     */
    ProgressDialog progressDialog;
    TextView distNameView, distAddressView, proprietorView, operatingSinceView, landlineView,
            mobileView, emailView, serviceEmailView, emergencyView, regCustomerView, ivrsView, ptdView,
            areaOfficeView, areaOfficeNoView, cateringAreaView;
    /**
     * Both wrappers stay at their layout default until the reply has distributor words or awards;
     * only then are they made visible.
     */
    RelativeLayout distWordsWrapper, awardsWrapper, ftlAvailableLayout;
    TextView ftlAvailableValue, distWordsView;
    LinearLayout awardsContainer;
    /**
     * Assigned to this in onCreate. The listeners below are built when the object is created but
     * read context only when clicked, and by then it is set.
     */
    Context context;
    /**
     * Constant false here, so every Log call guarded by it is skipped.
     */
    boolean debugEnabled = false;
    /**
     * Each launch listener builds an explicit Intent for one screen and starts it with no extras
     * or flags unless noted; the back stack keeps this screen under the new one.
     */
    View.OnClickListener bankSeedingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, BankSeeding.class);
            context.startActivity(in);
        }
    };
    View.OnClickListener noOpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // does nothing
        }
    };
    /**
     * Unlike ptdBookingListener, which opens the same PTD screen with no extras, this one adds the
     * integer extra "mode" = 1.
     */
    View.OnClickListener ptdModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, PTD.class);
            in.putExtra("mode", 1);
            startActivity(in);
        }
    };
    View.OnClickListener cancelDbcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, CancelDBCRequest.class);
            startActivity(in);
        }
    };
    View.OnClickListener dbcBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, DBCBooking.class);
            startActivity(in);
        }
    };
    View.OnClickListener surrenderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, Surrender.class);
            startActivity(in);
        }
    };
    View.OnClickListener changeDistributorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, ChangeDistributor.class);
            startActivity(in);
        }
    };
    View.OnClickListener ptdBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, PTD.class);
            startActivity(in);
        }
    };
    View.OnClickListener ptdCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, PTDcancel.class);
            startActivity(in);
        }
    };
    View.OnClickListener cancelChangeDistributorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, CancelChangeDistributor.class);
            startActivity(in);
        }
    };
    View.OnClickListener changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, ChangePassword.class);
            startActivity(in);
        }
    };
    View.OnClickListener changeUsernameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, ChangeUsername.class);
            startActivity(in);
        }
    };
    View.OnClickListener cancelSurrenderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, CancelSurrenderConnection.class);
            startActivity(in);
        }
    };
    View.OnClickListener cancelHotplateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, CancelHotplateRequest.class);
            startActivity(in);
        }
    };
    View.OnClickListener profileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent profileIntent = new Intent(context, profile.class);
            startActivity(profileIntent);
        }
    };

    /**
     * Opens the same LpgRefill screen as lpgRefillListener; the only difference is the value
     * written into the static home.serviceType just before the launch.
     */
    View.OnClickListener hotplateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            home.serviceType = "hotplate";
            Intent in = new Intent(context, LpgRefill.class);
            startActivity(in);
        }
    };
    View.OnClickListener cancelBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, CancelBooking.class);
            startActivity(in);
        }
    };
    View.OnClickListener hotplateHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, HotplateHistory.class);
            startActivity(in);
        }
    };
    View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, home.class);
            startActivity(in);
        }
    };
    //LPG consumer service
    View.OnClickListener lpgRefillListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Written before startActivity so the static value is already "lpg" when LpgRefill is
            // created.
            home.serviceType = "lpg";
            if (debugEnabled) {
                Log.i("in", "new book listner");
            }
            Intent in = new Intent(context, LpgRefill.class);
            startActivity(in);
        }
    };
    View.OnClickListener refillHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, RefillHistory.class);
            startActivity(in);
        }
    };

    /**
     * Every section toggle works the same way: a GONE section becomes VISIBLE with the up arrow,
     * and any other state (VISIBLE or INVISIBLE) becomes GONE with the down arrow. The first tap
     * therefore depends on the visibility set in the layout XML.
     */
    View.OnClickListener sectionOneToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sectionOneLayout.getVisibility() == View.GONE) {
                sectionOneLayout.setVisibility(View.VISIBLE);
                sectionOneArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                sectionOneLayout.setVisibility(View.GONE);
                sectionOneArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener sectionSevenToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sectionSevenLayout.getVisibility() == View.GONE) {
                sectionSevenLayout.setVisibility(View.VISIBLE);
                sectionSevenArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                sectionSevenLayout.setVisibility(View.GONE);
                sectionSevenArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener sectionTwoToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sectionTwoLayout.getVisibility() == View.GONE) {
                sectionTwoLayout.setVisibility(View.VISIBLE);
                sectionTwoArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                sectionTwoLayout.setVisibility(View.GONE);
                sectionTwoArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener sectionThreeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sectionThreeLayout.getVisibility() == View.GONE) {
                sectionThreeLayout.setVisibility(View.VISIBLE);
                sectionThreeArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                sectionThreeLayout.setVisibility(View.GONE);
                sectionThreeArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener sectionFourToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sectionFourLayout.getVisibility() == View.GONE) {
                sectionFourLayout.setVisibility(View.VISIBLE);
                sectionFourArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                sectionFourLayout.setVisibility(View.GONE);
                sectionFourArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener sectionFiveToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sectionFiveLayout.getVisibility() == View.GONE) {
                sectionFiveLayout.setVisibility(View.VISIBLE);
                sectionFiveArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                sectionFiveLayout.setVisibility(View.GONE);
                sectionFiveArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener sectionSixToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sectionSixLayout.getVisibility() == View.GONE) {
                sectionSixLayout.setVisibility(View.VISIBLE);
                sectionSixArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                sectionSixLayout.setVisibility(View.GONE);
                sectionSixArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, Contact.class);
            startActivity(in);
        }
    };
    /**
     * Clears the session in two places: the static LoginActivity strings are reset to empty, and
     * the stored preference keys are removed.
     */
    View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences preferences = context.getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // The statics are cleared as well as the preferences because they live as long as the
            // process and would otherwise keep the old consumer and distributor data.
            LoginActivity.consumerName = "";
            LoginActivity.consumerNumber = "";
            LoginActivity.consumerAddress = "";
            LoginActivity.consumerEmail = "";
            LoginActivity.consumerContactType = "";
            LoginActivity.consumerPhone1 = "";
            LoginActivity.consumerPhone2 = "";
            LoginActivity.distributorName = "";
            LoginActivity.distributorAddress = "";
            LoginActivity.distributorEmail = "";
            LoginActivity.distributorContact = "";
            LoginActivity.distributorCity = "";
            editor.putBoolean("logout", true);
            // Passing null to putString removes the key, so later getString calls on these keys
            // return their given default instead of the old value.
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
            // commit writes synchronously, so the cleared values are on disk before LoginActivity
            // starts and reads them.
            editor.commit();
            Intent login = new Intent(context, LoginActivity.class);
            // With CLEAR_TOP, if a LoginActivity is already in the task, the activities above it
            // are closed instead of a second login screen being stacked on top.
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
            // Removes this screen as well, so Back from the login screen cannot return to the
            // distributor details.
            finish();

        }
    };
    /**
     * Calls toggleMenu on sideMenu; this class does not assign sideMenu, so the drawer must be set
     * up before this listener can be used.
     */
    View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sideMenu.toggleMenu();
        }
    };

    /**
     * Builds the screen and starts the load. The custom-title request has to come before
     * setContentView, and setFeatureInt after it, for the title bar layout to be applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.showcasedistributor);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar_with_backbutton);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        // Must be assigned before DistributorDetailsTask is executed at the end of this method,
        // because the task's background step reads the request URL from it.
        preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        context = this;
        Intent intent = getIntent();

        distNameView = (TextView) findViewById(R.id.dist_name_details);
        distAddressView = (TextView) findViewById(R.id.dist_address_details);
        proprietorView = (TextView) findViewById(R.id.propertier_val);
        operatingSinceView = (TextView) findViewById(R.id.operating_val);
        landlineView = (TextView) findViewById(R.id.landline_val);
        mobileView = (TextView) findViewById(R.id.mobile_val);
        emailView = (TextView) findViewById(R.id.email_val);
        serviceEmailView = (TextView) findViewById(R.id.csc_email_val);
        emergencyView = (TextView) findViewById(R.id.emer_val);
        regCustomerView = (TextView) findViewById(R.id.reg_cust_val);
        ivrsView = (TextView) findViewById(R.id.ivrs_val);
        ptdView = (TextView) findViewById(R.id.ptd_val);
        areaOfficeNoView = (TextView) findViewById(R.id.area_office_no_val);
        areaOfficeView = (TextView) findViewById(R.id.area_office_val);
        cateringAreaView = (TextView) findViewById(R.id.catering_area_val);

        distWordsWrapper = (RelativeLayout) findViewById(R.id.dist_words_wrraper);
        awardsWrapper = (RelativeLayout) findViewById(R.id.awards_wrraper);
        ftlAvailableLayout = (RelativeLayout) findViewById(R.id.ftl_avl_rl);

        ftlAvailableValue = (TextView) findViewById(R.id.ftl_avl_val);

        // The value "0" hides the availability row, and any other value shows it with "Yes". If
        // the extra is absent the row keeps the visibility from the layout XML.
        if (intent.hasExtra("FLAG_5KG")) {
            if (intent.getStringExtra("FLAG_5KG").equals("0")) {
                ftlAvailableLayout.setVisibility(View.GONE);
            } else {
                ftlAvailableLayout.setVisibility(View.VISIBLE);
                ftlAvailableValue.setText("Yes");
            }
        }
        distWordsView = (TextView) findViewById(R.id.dist_words_val);
        distributorId = intent.getStringExtra("dist_id");
        awardsContainer = (LinearLayout) findViewById(R.id.award_warpper_ll);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("Distributor Details");
        // The view with the drawer_button id is used here as a back button: it only calls
        // onBackPressed.
        ImageView backButton = (ImageView) findViewById(R.id.drawer_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        // Dials the number currently shown in mobileView. That text comes from the task's reply,
        // so before the load finishes it is whatever the layout holds.
        mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileView.getText().toString().trim()));
                String permission = Manifest.permission.CALL_PHONE;
                // Runtime permission is checked only on API 23 and up; below that, CALL_PHONE is
                // granted at install and the call starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(ShowcaseDistributorWTLogin.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 101 is the one onRequestPermissionsResult matches to retry the
                    // call once the user has answered the prompt.
                    ActivityCompat.requestPermissions(ShowcaseDistributorWTLogin.this, new String[]{permission}, 101);
                } else {
                    startActivity(callIntent);
                }
            }
        });
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent email = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of recipients; here it holds the single address shown
                // in emailView, plus a fixed subject and body.
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailView.getText().toString()});
                email.putExtra(Intent.EXTRA_SUBJECT, "Consumer Query.....");
                email.setType("plain/text");
                email.putExtra(Intent.EXTRA_TEXT, "Write msg here");
                startActivity(email);
            }
        });
        // Without a connection the task never runs: a toast appears and the detail views keep
        // their layout defaults.
        NetworkChecker networkChecker = new NetworkChecker(context);
        if (networkChecker.isConnected()) {

            new DistributorDetailsTask().execute();
        } else {
            Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles only request code 101, the CALL_PHONE request made by the mobile number's click
     * listener; other codes fall through the switch and are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults) {
        switch (requestCode) {
            case 101: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rebuilds the tel: URI from the text in mobileView as it is now, not the
                    // value seen at the first tap, and checks the permission again before dialing.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileView.getText().toString()));
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }

                }
            }
        }
    }

    /**
     * Loads and parses the distributor record. onPreExecute shows the progress dialog on the UI
     * thread, doInBackground does the network call and XML parsing on a worker thread and fills
     * only the task's own fields, and onPostExecute, back on the UI thread, reads those fields
     * into the views. Views are never touched from the worker thread.
     */
    class DistributorDetailsTask extends AsyncTask<Void, Void, Void> {
        /**
         * All text values from the reply. They stay null unless the matching tag is read, and
         * message is only set when Status is "false".
         */
        String status, dealerId, dealerName, dealerAddress, dealerProprietor, operatingSince, landLineNo, mobileNo,
                dealerEmail, serviceCellEmail, emergencyNo, ivrsBookingNo, rating, ratingCount,
                distributorWords, noOfConsumers, noOfPtdConsumers, areaOfficeName, consumerServiceCellNo, cateringArea, message;
        /**
         * Filled in document order, one entry per award element. It is never null, so the later
         * size check alone decides whether the awards block is shown.
         */
        ArrayList<String> awardDetails = new ArrayList<String>();

        String response;
        /**
         * Set when the reply has no DistributorInfo element or fails to parse. onPostExecute then
         * shows the maintenance toast instead of reading status.
         */
        boolean noDistributorFound = false;

        @Override
        protected Void doInBackground(Void... params) {


            // The URL sent to ApiClient comes from preferences under
            // "distributor_showcase", not from a constant. A missing key gives null.
            String url = preferences.getString("distributor_showcase", null);
            // Each request list holds a key followed by its value: here "dealerid" then the
            // distributor id.
            ArrayList<String> parameters = new ArrayList<String>();
            parameters.add("dealerid");
            parameters.add(distributorId);
            ApiClient networkConnector = new ApiClient(ShowcaseDistributorWTLogin.this);
            SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            // Authentication pairs: "token" carries the stored "userid" (empty string if none) and
            // "deviceID" carries the device's Settings.Secure.ANDROID_ID.
            ArrayList<String> authParams = new ArrayList<String>();
            authParams.add("token");
            authParams.add(sharedPreferences.getString("userid", ""));
            authParams.add("deviceID");
            authParams.add(Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            // The reply is kept in a field because onPostExecute uses a null or empty response to
            // decide to show the invalid-access dialog.
            response = networkConnector.postRequest(url, parameters, authParams, ShowcaseDistributorWTLogin.this);
            // Parsing is skipped for a null or empty reply, which leaves status null and
            // noDistributorFound false; onPostExecute handles that case first.
            if (response != null && !response.isEmpty()) {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // reject DOCTYPE declarations where the parser supports it
                try {
                    // Where the parser supports this feature, a reply with a DOCTYPE throws
                    // SAXException in parse, which sets noDistributorFound. Where the feature is
                    // unsupported, the exception is ignored and parsing goes on with the factory
                    // defaults.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                dbf.setExpandEntityReferences(false);
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));
                    // The reply is parsed from the in-memory string through a StringReader, so no
                    // encoding declaration in the XML is used to decode bytes.
                    Document doc = db.parse(is);
                    // normalize merges adjacent text nodes and drops empty ones under the root.
                    // That is why getChildNodes().item(0) below gives each tag's whole text rather
                    // than a piece of it.
                    doc.getDocumentElement().normalize();
                    // getElementsByTagName searches at any depth in document order, so the first
                    // DistributorInfo anywhere in the reply is used, and later lookups inside it
                    // also match nested tags of the same name.
                    NodeList distInfoList = doc.getElementsByTagName("DistributorInfo");
                    if (distInfoList != null && distInfoList.getLength() > 0) {
                        Element distInfoElement = (Element) distInfoList.item(0);
                        Element statusElement = (Element) distInfoElement.getElementsByTagName("Status").item(0);
                        status = networkConnector.nodeText(statusElement.getChildNodes().item(0));
                        // The comparison ignores case, so "TRUE" or "True" also counts. A Status
                        // that is neither true nor false leaves every field null, and
                        // onPostExecute then shows nothing beyond dismissing the dialog.
                        if (status.equalsIgnoreCase("true")) {
                            Element distId = (Element) distInfoElement.getElementsByTagName("Id").item(0);
                            dealerId = networkConnector.nodeText(distId.getChildNodes().item(0));
                            Element distName = (Element) distInfoElement.getElementsByTagName("DealerName").item(0);
                            dealerName = networkConnector.nodeText(distName.getChildNodes().item(0));
                            if (debugEnabled) {
                                Log.i("has", "attribue" + distInfoElement.hasAttribute("DealerName") + " and" + distInfoElement.hasAttribute("AwardDetails") + "d_name is" + dealerName);
                            }
                            Element distAdd = (Element) distInfoElement.getElementsByTagName("DealerAddress").item(0);
                            dealerAddress = networkConnector.nodeText(distAdd.getChildNodes().item(0));
                            Element distProp = (Element) distInfoElement.getElementsByTagName("DealerProprietor").item(0);
                            dealerProprietor = networkConnector.nodeText(distProp.getChildNodes().item(0));
                            Element operatingSinceE = (Element) distInfoElement.getElementsByTagName("OperatingSince").item(0);
                            operatingSince = networkConnector.nodeText(operatingSinceE.getChildNodes().item(0));
                            Element landLineE = (Element) distInfoElement.getElementsByTagName("DealerLandLineNo").item(0);
                            landLineNo = networkConnector.nodeText(landLineE.getChildNodes().item(0));
                            Element mobileE = (Element) distInfoElement.getElementsByTagName("DealerMobileNo").item(0);
                            mobileNo = networkConnector.nodeText(mobileE.getChildNodes().item(0));
                            Element emailE = (Element) distInfoElement.getElementsByTagName("DealerEmail").item(0);
                            dealerEmail = networkConnector.nodeText(emailE.getChildNodes().item(0));
                            Element serviceEmailE = (Element) distInfoElement.getElementsByTagName("ServiceCellEmail").item(0);
                            serviceCellEmail = networkConnector.nodeText(serviceEmailE.getChildNodes().item(0));
                            Element emergencyE = (Element) distInfoElement.getElementsByTagName("EmergencyNo").item(0);
                            emergencyNo = networkConnector.nodeText(emergencyE.getChildNodes().item(0));
                            Element ivrsBookingE = (Element) distInfoElement.getElementsByTagName("IvrsBookingNo").item(0);
                            ivrsBookingNo = networkConnector.nodeText(ivrsBookingE.getChildNodes().item(0));
                            // Rating, RatingCount, DistributorWords and AwardDetails are read only
                            // when present, so their fields stay null, or the list stays empty,
                            // when the reply leaves them out.
                            NodeList ratingList = distInfoElement.getElementsByTagName("Rating");
                            if (ratingList != null && ratingList.getLength() > 0) {
                                Element ratingE = (Element) ratingList.item(0);
                                rating = networkConnector.nodeText(ratingE.getChildNodes().item(0));
                                if (debugEnabled) {
                                    Log.i("values", "arerating" + rating);
                                }
                            }
                            NodeList ratingCountList = distInfoElement.getElementsByTagName("RatingCount");
                            if (ratingCountList != null && ratingCountList.getLength() > 0) {
                                Element ratingCElement = (Element) ratingCountList.item(0);
                                ratingCount = networkConnector.nodeText(ratingCElement.getChildNodes().item(0));
                            }
                            NodeList distWordsList = distInfoElement.getElementsByTagName("DistributorWords");
                            if (distWordsList != null && distWordsList.getLength() > 0) {
                                if (debugEnabled) {
                                    Log.i("in", "length" + distWordsList.getLength());
                                }
                                Element distWordsE = (Element) distWordsList.item(0);
                                distributorWords = networkConnector.nodeText(distWordsE.getChildNodes().item(0));
                            }
                            NodeList nodeList = distInfoElement.getElementsByTagName("AwardDetails");
                            if (nodeList != null && nodeList.getLength() > 0) {
                                Element awardDetailsElement = (Element) nodeList.item(0);
                                // Every element child of the first AwardDetails gives one line
                                // of text, its first child node, kept in document order. Text
                                // between the awards is skipped.
                                NodeList awardList = awardDetailsElement.getChildNodes();
                                if (debugEnabled) {
                                    Log.i("in", "length award" + awardList.getLength());
                                }
                                // For example, <AwardDetails><A>Best</A> <A>Top</A></AwardDetails>
                                // has the children element, text, element. The text node is
                                // skipped, so awardDetails becomes ["Best", "Top"].
                                for (int i = 0; i < awardList.getLength(); ++i) {
                                    if (awardList.item(i).getNodeType() != Node.ELEMENT_NODE)
                                        continue;
                                    Element awardDetailElement = (Element) awardList.item(i);
                                    NodeList adList = awardDetailElement.getChildNodes();
                                    if (debugEnabled) {
                                        Log.i("vbal", "is" + networkConnector.nodeText(adList.item(0)));
                                    }
                                    // Only the first child node of each award element is taken, so
                                    // an award whose text is split by a nested element gives just
                                    // the part before it.
                                    awardDetails.add(networkConnector.nodeText(adList.item(0)));

                                }

                            }
                            // These fields are read after the awards block, but onPostExecute sets
                            // every view in one pass, so the order of reads does not affect what
                            // the screen shows.
                            Element consumerE = (Element) distInfoElement.getElementsByTagName("NoOfConsumers").item(0);
                            noOfConsumers = networkConnector.nodeText(consumerE.getChildNodes().item(0));
                            Element ptdConsumerE = (Element) distInfoElement.getElementsByTagName("NoOfPTDConsumers").item(0);
                            noOfPtdConsumers = networkConnector.nodeText(ptdConsumerE.getChildNodes().item(0));
                            Element areaOfficeNameE = (Element) distInfoElement.getElementsByTagName("AreaOfficeName").item(0);
                            areaOfficeName = networkConnector.nodeText(areaOfficeNameE.getChildNodes().item(0));
                            Element areaOfficeNoE = (Element) distInfoElement.getElementsByTagName("ConsumerServiceCellNo").item(0);
                            consumerServiceCellNo = networkConnector.nodeText(areaOfficeNoE.getChildNodes().item(0));
                            Element cateringAreaE = (Element) distInfoElement.getElementsByTagName("CateringArea").item(0);
                            cateringArea = networkConnector.nodeText(cateringAreaE.getChildNodes().item(0));


                        } else if (status.equalsIgnoreCase("false")) {
                            // On a false status only the Message text is read, and onPostExecute
                            // shows it as a toast.
                            Element statusElem = (Element) distInfoElement.getElementsByTagName("Message").item(0);
                            message = networkConnector.nodeText(statusElem.getChildNodes().item(0));
                        }

                    } else {

                        // Covers a well-formed reply with no DistributorInfo element, for example
                        // an error document in another shape.
                        noDistributorFound = true;
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                    // A malformed reply, or one rejected for its DOCTYPE, is handled the same way
                    // as a missing DistributorInfo. The other two exceptions only print a stack
                    // trace and leave the flag false.
                    noDistributorFound = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The null check covers the case where onPreExecute did not run for this field; the
            // dialog is dismissed before any branch so it never stays over an error message.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
            }
            // The static ApiClient.hasError flag is checked before the response itself, so when it
            // is set the generic error toast wins even over an empty reply.
            if (ApiClient.hasError) {
                Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();

            } else if (response == null || response.isEmpty()) {
                // The invalid-access dialog is posted to the main looper instead of being shown
                // directly, so it appears after onPostExecute returns.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(
                                ShowcaseDistributorWTLogin.this,
                                R.style.AppTheme_Dialog)
                                .setIcon(R.drawable.app_logo)
                                .setTitle("Invalid Access")
                                .setMessage("Invalid access! Please login again")
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Only the positive button is set; it hands off to
                                                // LoginLauncher with the same message shown in the
                                                // dialog.
                                                LoginLauncher.openLoginScreen(ShowcaseDistributorWTLogin.this, "Invalid access! Please login again");
                                            }
                                        }).show();
                    }

                });
            } else {
                // The order matters: noDistributorFound is checked before status, because status
                // is never assigned when no DistributorInfo element was found.
                if (!noDistributorFound) {
                    // The views are filled only on a true status; a field that was never read is
                    // passed to setText as null, which TextView shows as empty.
                    if (status.equalsIgnoreCase("true")) {
                        distNameView.setText(dealerName);
                        distAddressView.setText(dealerAddress);
                        proprietorView.setText(dealerProprietor);
                        operatingSinceView.setText(operatingSince);
                        landlineView.setText(landLineNo);
                        mobileView.setText(mobileNo);
                        emailView.setText(dealerEmail);
                        serviceEmailView.setText(serviceCellEmail);
                        emergencyView.setText(emergencyNo);
                        regCustomerView.setText(noOfConsumers);
                        ivrsView.setText(ivrsBookingNo);
                        ptdView.setText(noOfPtdConsumers);
                        areaOfficeView.setText(areaOfficeName);
                        areaOfficeNoView.setText(consumerServiceCellNo);
                        cateringAreaView.setText(cateringArea);
                        // The words block is shown only for non-empty text; otherwise the wrapper
                        // keeps its layout visibility.
                        if (distributorWords != null && !distributorWords.isEmpty()) {
                            distWordsWrapper.setVisibility(View.VISIBLE);
                            distWordsView.setText(distributorWords);

                        }
                            // One TextView is built per award entry and appended to
                            // awardsContainer in the order parsed. A second run of the task on
                            // this same screen would add the awards again after the first set.
                            if (awardDetails != null && awardDetails.size() > 0) {
                            awardsWrapper.setVisibility(View.VISIBLE);
                            for (int i = 0; i < awardDetails.size(); ++i) {
                                TextView textView = new TextView(ShowcaseDistributorWTLogin.this);
                                textView.setText(awardDetails.get(i));
                                // setTextSize with a float uses scaled pixels (sp), and the
                                // setMargins values on the next lines are raw pixels: 10 left and
                                // right, 5 top and bottom.
                                textView.setTextSize(15.0F);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(10, 5, 10, 5);
                                textView.setLayoutParams(layoutParams);
                                textView.setTextColor(getResources().getColor(R.color.val_color));
                                awardsContainer.addView(textView);
                            }
                        }
                    } else if (status.equalsIgnoreCase("false")) {
                        // Shows the server's Message text; if that tag was missing, message is
                        // null.
                        Toast.makeText(ShowcaseDistributorWTLogin.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached when the reply had no DistributorInfo element or could not be
                    // parsed.
                    Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
                }

            }
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is already showing when the
         * request starts. It is not cancelable-configured, so it stays until onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A fresh dialog is created for each run, and the activity field points at it so
            // onPostExecute can dismiss the same one.
            progressDialog = new ProgressDialog(ShowcaseDistributorWTLogin.this);
            progressDialog.setMessage("Loading Data...");
            progressDialog.show();
        }
    }

}
