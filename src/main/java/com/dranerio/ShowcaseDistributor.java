/*
 * Shows one distributor's details on a screen wrapped in a side-menu drawer. onCreate builds the
 * layout, wires the menu listeners, checks the network and then starts DistributorDetailsTask. The
 * task posts the distributor id, the stored user id and the device's Android ID to a URL read from
 * the "MyPref" preferences. It parses the XML reply on a worker thread into its own fields, then
 * fills the TextViews and the award list on the UI thread. The progress dialog field is shared by
 * the task's start, the task's finish and onDestroy; the menu listeners expand sections, open
 * other screens, or log out by clearing stored login data.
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
 * An Activity whose content sits inside a MenuDrawer; the fields below are bound in onCreate and
 * then read by the task and by the listeners.
 */
public class ShowcaseDistributor extends Activity {
    /**
     * Opened in onCreate before the task starts; fetchDetails reads the request URL from it, so it
     * must be set first.
     */
    SharedPreferences preferences;
    /**
     * Taken from the "dist_id" intent extra and sent as the "dealerid" value; a missing extra
     * leaves it null, and that null is what goes into the request.
     */
    String distributorId;
    /**
     * Created in onPreExecute and dismissed by showDetails or onDestroy, whichever finds it still
     * showing.
     */
    ProgressDialog progressDialog;
    /**
     * Fixed at false here, so every Log.i call guarded by it is skipped unless this value is
     * changed.
     */
    boolean debugLogging = false;
    /**
     * Bound in onCreate and filled only when the reply's Status is "true".
     */
    TextView distNameText, distAddressText, proprietorText, operatingSinceText, landlineText, mobileText, emailText, cscEmailText, emergencyText, registeredConsumersText, ivrsText, ptdText, areaOfficeText, areaOfficeNoText, cateringAreaText, distWordsText;
    /**
     * Their starting visibility comes from the layout; showDetails only ever sets them to VISIBLE,
     * and only when it has words or awards to show.
     */
    RelativeLayout distWordsWrapper, awardsWrapper;
    /**
     * Receives one TextView per award; views are appended and never removed here.
     */
    LinearLayout awardsLayout;
    /**
     * Set to this activity in onCreate; the toasts and the listeners use it as their Context.
     */
    Context context;
    /**
     * Collapsible side-menu sections that the toggle listeners switch between GONE and VISIBLE;
     * logoutLayout is the logout row.
     */
    RelativeLayout bookInnerLayout, changeDistributorInnerLayout, dbcInnerLayout, surrenderInnerLayout,  preferInnerLayout, mechanicInnerLayout, profileInnerLayout, logoutLayout;
    /**
     * Arrow icons that switch between the arrowup and arrowdown drawables as their section opens
     * and closes.
     */
    ImageView changeArrow,surrenderArrow,preferArrow,mechanicArrow,bookArrow,dbcArrow, profileArrow;
    RelativeLayout homeLayout;
    /**
     * Drawer that wraps the screen content; menuListener opens and closes it.
     */
    private MenuDrawer sideMenu;

    /**
     * Runs one fetch: onPreExecute shows the dialog, doInBackground delegates to fetchDetails off
     * the UI thread, and onPostExecute hands over to showDetails. The parsed values live in this
     * task's fields, written by fetchDetails and read by showDetails only after it has returned.
     */
    class DistributorDetailsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each stays null unless its tag is read. response keeps the raw reply so showDetails can
         * tell an empty reply from a parsed one, and status picks showDetails' branch.
         */
        String status, dealerId, dealerName, dealerAddress, proprietor, operatingSince, landline, mobile, email, serviceCellEmail, emergencyNo, ivrsNo, rating, ratingCount, distributorWords, consumerCount, ptdConsumerCount, areaOfficeName, serviceCellNo, cateringArea, message, response;
        /**
         * Award texts in document order; stays empty when the reply has no AwardDetails element.
         */
        ArrayList<String> awards = new ArrayList<String>();
        /**
         * Set when the reply has no DistributorInfo element or is not well-formed XML; showDetails
         * then shows the maintenance toast instead of the details.
         */
        boolean missingInfo = false;

        /**
         * Runs on the worker thread, so it only writes this task's fields and touches no views. It
         * always returns null; the outcome is passed through the fields.
         */
        protected Void fetchDetails(Void... params) {
            // The endpoint is read from preferences on every run; if the key is absent, the URL
            // passed to the client is null.
            String url = preferences.getString("distributor_showcase", null);
            // Request values are added as a name followed by its value: "dealerid", then the
            // distributor id.
            ArrayList<String> values = new ArrayList<String>();
            values.add("dealerid");
            values.add(distributorId);
            ApiClient client = new ApiClient(ShowcaseDistributor.this);
            //Data present in Shared Preferences
            SharedPreferences sharedPreferences= getSharedPreferences("MyPref",MODE_PRIVATE);
            // The access keys keep the same name-then-value order: "token" with the stored user
            // id, then "deviceID" with the Android ID. With no stored user id, as after logout
            // removes it, an empty string is sent.
            ArrayList<String> accessKeys=new ArrayList<String>();
            accessKeys.add("token");
            accessKeys.add(sharedPreferences.getString("userid", ""));
            String deviceID= Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            //Android ID
            accessKeys.add("deviceID");
            accessKeys.add(deviceID);

            // Blocks until the call returns. A null or empty reply skips all parsing and leads
            // showDetails to the invalid-access dialog, unless ApiClient.hasError is set.
            response = client.postStringUrl(url, values,accessKeys,ShowcaseDistributor.this);

            if (response != null && !response.isEmpty()) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                // When the parser lacks this feature the exception is swallowed and parsing goes
                // on without it.
                try {
                    // Reject DOCTYPE declarations so external entities are never resolved
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // Parser does not support the feature
                }
                DocumentBuilder db;
                try {
                    db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));
                    Document doc = db.parse(is);
                    // normalize merges adjacent text nodes, so the first child of each tag holds
                    // the tag's whole text rather than a fragment of it.
                    doc.getDocumentElement().normalize();
                    // getElementsByTagName searches every descendant, so DistributorInfo is found
                    // at any depth; only the first match is used.
                    NodeList nodeList = doc
                            .getElementsByTagName("DistributorInfo");

                    if (nodeList != null && nodeList.getLength() > 0) {
                        Element ele = (Element) nodeList.item(0);

                        // Each lookup searches all descendants of DistributorInfo, takes the first
                        // match and reads that element's first child node as its text. The tags
                        // read this way have no length check, unlike Rating, RatingCount,
                        // DistributorWords and AwardDetails further down.
                        nodeList = ele.getElementsByTagName("Status");
                        status = ApiClient.nodeText(nodeList.item(0).getChildNodes().item(0));


                        // The comparison ignores case, so "TRUE" counts as well. A status that is
                        // neither true nor false reads nothing further, and showDetails then
                        // changes no view.
                        if (status.equalsIgnoreCase("true")) {
                            nodeList = ele.getElementsByTagName("Id");
                            dealerId = ApiClient.nodeText(nodeList.item(0).getChildNodes().item(0));

                            nodeList = ele.getElementsByTagName("DealerName");
                            dealerName = ApiClient.nodeText(nodeList.item(0).getChildNodes().item(0));
                            // Only logs when debugLogging is set; hasAttribute checks XML
                            // attributes on DistributorInfo, not its child tags.
                            if (debugLogging) {
                                Log.i("has", "attribue" + ele.hasAttribute("DealerName") + " and" + ele.hasAttribute("AwardDetails") + "d_name is" + dealerName);
                            }
                            nodeList = ele
                                    .getElementsByTagName("DealerAddress");
                            dealerAddress = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele
                                    .getElementsByTagName("DealerProprietor");
                            proprietor = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele.getElementsByTagName("OperatingSince");
                            operatingSince = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele
                                    .getElementsByTagName("DealerLandLineNo");
                            landline = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele
                                    .getElementsByTagName("DealerMobileNo");
                            mobile = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele.getElementsByTagName("DealerEmail");
                            email = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele
                                    .getElementsByTagName("ServiceCellEmail");
                            serviceCellEmail = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele.getElementsByTagName("EmergencyNo");
                            emergencyNo = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele.getElementsByTagName("IvrsBookingNo");
                            ivrsNo = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            // Optional: when the tag is missing, rating stays null.
                            nodeList = ele.getElementsByTagName("Rating");
                            if (nodeList != null && nodeList.getLength() > 0) {
                                rating = ApiClient.nodeText(nodeList.item(0).getChildNodes().item(0));

                                if (debugLogging) {
                                    Log.i("values", "arerating" + rating);

                                }
                            }
                            // Optional in the same way; ratingCount stays null without the tag.
                            nodeList = ele.getElementsByTagName("RatingCount");
                            if (nodeList != null && nodeList.getLength() > 0) {
                                ratingCount = ApiClient.nodeText(nodeList.item(0).getChildNodes().item(0));

                            }

                            // Optional; when absent, distributorWords stays null and showDetails
                            // leaves the words section as the layout set it.
                            nodeList = ele.getElementsByTagName("DistributorWords");
                            if (nodeList != null && nodeList.getLength() > 0) {
                                if (debugLogging) {
                                    Log.i("in", "length" + nodeList.getLength());

                                }
                                distributorWords = ApiClient.nodeText(nodeList.item(0).getChildNodes().item(0));
                            }

                            // Only the first AwardDetails element is used. Text between its children
                            // is skipped. The first child node of each award element supplies its
                            // text, and awards keep document order. For example, three award
                            // elements give three entries in awards and three TextViews in
                            // showDetails.
                            nodeList = ele.getElementsByTagName("AwardDetails");
                            if (nodeList != null && nodeList.getLength() > 0) {
                                NodeList awardNodes = nodeList.item(0).getChildNodes();

                                if (debugLogging) {
                                    Log.i("in", "length award" + awardNodes.getLength());

                                }
                                for (int j = 0; j < awardNodes.getLength(); j++) {
                                    if (awardNodes.item(j).getNodeType() != Node.ELEMENT_NODE)
                                        continue;
                                    Element award = (Element) awardNodes.item(j);
                                    NodeList awardTextNodes = award.getChildNodes();
                                    if (debugLogging) {
                                        Log.i("vbal", "is" + ApiClient.nodeText(awardTextNodes.item(0)));


                                    }
                                    // An award element with no children makes item(0) return null,
                                    // and that null is what nodeText receives.
                                    awards.add(ApiClient.nodeText(awardTextNodes.item(0)));

                                }
                            }


                            // The consumer counts are kept as text and shown as sent; nothing here
                            // parses them as numbers.
                            nodeList = ele.getElementsByTagName("NoOfConsumers");
                            consumerCount = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele.getElementsByTagName("NoOfPTDConsumers");
                            ptdConsumerCount = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele.getElementsByTagName("AreaOfficeName");
                            areaOfficeName = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele
                                    .getElementsByTagName("ConsumerServiceCellNo");
                            serviceCellNo = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                            nodeList = ele.getElementsByTagName("CateringArea");
                            cateringArea = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));
                        } else if (status
                                .equalsIgnoreCase("false")) {
                            // On a "false" status only the Message text is kept; showDetails shows
                            // it as a toast.
                            nodeList = ele.getElementsByTagName("Message");
                            message = ApiClient.nodeText(nodeList.item(0).getChildNodes()
                                    .item(0));

                        }
                    } else {

                        // No DistributorInfo element: flagged so showDetails shows the maintenance
                        // message instead of empty fields.
                        missingInfo = true;
                    }

                } catch (ParserConfigurationException e) {
                    // Parser and I/O failures are only printed here; no message is shown to the
                    // user from this method. A reply that is not well-formed XML sets missingInfo,
                    // so showDetails shows the maintenance toast.
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                    missingInfo = true;
                } catch (IOException e) {

                    e.printStackTrace();
                }

            }

            // AsyncTask needs a return value, and Void allows only null.
            return null;
        }

        /**
         * Runs on the UI thread after fetchDetails. The checks run in order: a set
         * ApiClient.hasError wins over everything, then an empty reply opens the invalid-access
         * dialog, then missingInfo shows the maintenance toast, and only after that does status
         * choose between the message toast and filling the views.
         */
        protected void showDetails(Void result) {
            // Calls AsyncTask's own onPostExecute rather than the override below, so this does not
            // recurse.
            super.onPostExecute(result);
            // Dismissed first so that every branch below leaves no spinner on screen; the null
            // check covers a dialog that was never created.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // hasError is static on ApiClient, so it is shared by every ApiClient user; when set,
            // the generic error toast is the only feedback and the parsed fields are ignored.
            if (ApiClient.hasError) {
                Toast.makeText(context, R.string.unexpected_string,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (response != null && !response.isEmpty()) {
                    if (!missingInfo) {
                        // With a "false" status the server's message becomes the toast text and no
                        // detail view is filled.
                        if (status.equalsIgnoreCase("false")) {
                            Toast.makeText(ShowcaseDistributor.this, message, Toast.LENGTH_SHORT).show();
                        } else if (status.equalsIgnoreCase("true")) {
                            distNameText.setText(dealerName);
                            distAddressText.setText(dealerAddress);
                            proprietorText.setText(proprietor);
                            operatingSinceText.setText(operatingSince);
                            landlineText.setText(landline);
                            mobileText.setText(mobile);
                            emailText.setText(email);
                            cscEmailText.setText(serviceCellEmail);
                            emergencyText.setText(emergencyNo);
                            registeredConsumersText.setText(consumerCount);
                            ivrsText.setText(ivrsNo);
                            ptdText.setText(ptdConsumerCount);
                            areaOfficeText.setText(areaOfficeName);
                            areaOfficeNoText.setText(serviceCellNo);
                            cateringAreaText.setText(cateringArea);
                            // The words section is only revealed when there is text; null or an
                            // empty string leaves it as the layout set it.
                            if (distributorWords != null && !distributorWords.isEmpty()) {
                                distWordsWrapper.setVisibility(View.VISIBLE);
                                distWordsText.setText(distributorWords);
                            }
                            // For example, two awards add two TextViews in reply order, each with
                            // 15sp text, 10 px left and right margins and 5 px top and bottom
                            // margins.
                            if (awards != null && awards.size() > 0) {
                                awardsWrapper.setVisibility(View.VISIBLE);
                                for (int k = 0; k < awards.size(); k++) {
                                    TextView tv = new TextView(ShowcaseDistributor.this);
                                    tv.setText(awards.get(k));
                                    tv.setTextSize(15);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(10,5,10,5);
                                    tv.setLayoutParams(params);
                                    tv.setTextColor(getResources().getColor(R.color.val_color));
                                    // Each view is appended after whatever awardsLayout already
                                    // holds, since nothing here clears it.
                                    awardsLayout.addView(tv);

                                }
                            }
                        }
                    } else {
                        // Covers both a reply without DistributorInfo and one that failed to parse
                        // as XML.
                        Toast.makeText(context, R.string.maintaince_message,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The dialog is posted to the main looper, so it is built on a later pass of
                    // the UI message queue rather than inside this callback.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            // Only a positive button is set; it passes the same message to
                            // LoginLauncher.openLoginScreen.
                            new AlertDialog.Builder(ShowcaseDistributor.this, R.style.AppTheme_Dialog).setIcon(R.drawable.app_logo).setTitle("Invalid Access").setMessage("Invalid access! Please login again").setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    LoginLauncher.openLoginScreen(ShowcaseDistributor.this, "Invalid access! Please login again");
                                }
                            }).show();
                        }
                    });
                }
            }
        }

        /**
         * Called by AsyncTask on a background thread; all the work stays in fetchDetails.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return fetchDetails(params);
        }

        /**
         * Called on the UI thread with doInBackground's null result once it has finished.
         */
        @Override
        protected void onPostExecute(Void result) {
            showDetails(result);
        }

        /**
         * Runs on the UI thread before doInBackground; the dialog goes into the activity field so
         * that showDetails and onDestroy can dismiss it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ShowcaseDistributor.this);
            progressDialog.setMessage("Loading Data...");
            progressDialog.show();
        }

    }

    /**
     * Builds the screen, binds views and listeners, then starts the fetch only if the network
     * check passes. The listeners are wired before that check, so the menu still works when the
     * fetch is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is set, or Android throws; the custom
        // title layout is applied right after setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.showcasedistributor);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
        // side nav bar
        DisplayMetrics displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width=displayMetrics.widthPixels;
        int orientation=getResources().getConfiguration().orientation;
        if(orientation== Configuration.ORIENTATION_LANDSCAPE)
        {
            sideMenu=MenuDrawer.attach(this);
        } else {
            sideMenu=MenuDrawer.attach(this);
        }
        // The drawer attached last is the one kept in sideMenu; it takes the showcase layout as
        // its content and the side navigation as its menu.
        sideMenu=MenuDrawer.attach(this);
        sideMenu.setContentView(R.layout.showcasedistributor);
        sideMenu.setMenuView(R.layout.side_navigation);

        // Must be set before the task executes, because fetchDetails reads the request URL from
        // it.
        preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        context = this;
        Intent i = getIntent();

        distNameText = (TextView) findViewById(R.id.dist_name_details);
        distAddressText = (TextView) findViewById(R.id.dist_address_details);
        proprietorText = (TextView) findViewById(R.id.propertier_val);
        operatingSinceText = (TextView) findViewById(R.id.operating_val);
        landlineText = (TextView) findViewById(R.id.landline_val);
        mobileText = (TextView) findViewById(R.id.mobile_val);
        emailText = (TextView) findViewById(R.id.email_val);
        cscEmailText = (TextView) findViewById(R.id.csc_email_val);
        emergencyText = (TextView) findViewById(R.id.emer_val);
        registeredConsumersText = (TextView) findViewById(R.id.reg_cust_val);
        ivrsText = (TextView) findViewById(R.id.ivrs_val);
        ptdText = (TextView) findViewById(R.id.ptd_val);
        areaOfficeNoText = (TextView) findViewById(R.id.area_office_no_val);
        areaOfficeText = (TextView) findViewById(R.id.area_office_val);
        cateringAreaText = (TextView) findViewById(R.id.catering_area_val);
        distWordsWrapper = (RelativeLayout) findViewById(R.id.dist_words_wrraper);
        awardsWrapper = (RelativeLayout) findViewById(R.id.awards_wrraper);
        distWordsText = (TextView) findViewById(R.id.dist_words_val);
        // Read before the task starts; the task sends it as the dealer id.
        distributorId = i.getStringExtra("dist_id");
        awardsLayout = (LinearLayout)findViewById(R.id.award_warpper_ll);
        TextView title_textView=(TextView)findViewById(R.id.title_tv);
        title_textView.setText("Distributor Details");
        ImageView menuImageView=(ImageView)findViewById(R.id.drawer_button);
        // The title bar button opens and closes the drawer through menuListener.
        menuImageView.setOnClickListener(menuListener);
        bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
        RelativeLayout book = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
        // Section headers toggle their inner layouts, while the rows inside the sections start
        // other screens.
        book.setOnClickListener(bookToggleListener);
        RelativeLayout book_Refill = (RelativeLayout) findViewById(R.id.book_inner_first_rl);
        RelativeLayout chnge_dist = (RelativeLayout) findViewById(R.id.change_distributor_rl);
        chnge_dist.setOnClickListener(changeDistributorToggleListener);
        changeDistributorInnerLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);
        RelativeLayout dbc_request = (RelativeLayout) findViewById(R.id.dbc_rl);
        dbc_request.setOnClickListener(dbcToggleListener);
        dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);
        RelativeLayout surrender_connection = (RelativeLayout) findViewById(R.id.surrender_rl);
        surrender_connection.setOnClickListener(surrenderToggleListener);
        surrenderInnerLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);
        RelativeLayout prefer_request = (RelativeLayout) findViewById(R.id.prefer_rl);
        prefer_request.setOnClickListener(preferToggleListener);
        preferInnerLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);
        RelativeLayout mechanic = (RelativeLayout) findViewById(R.id.mechanic_rl);
        mechanic.setOnClickListener(mechanicToggleListener);
        mechanicInnerLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);
        RelativeLayout profile = (RelativeLayout) findViewById(R.id.profile_rl);
        profile.setOnClickListener(profileToggleListener);
        profileInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);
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
        book_Refill.setOnClickListener(lpgBookingListener);
        RelativeLayout refill_history = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
        refill_history.setOnClickListener(refillHistoryListener);
        RelativeLayout book_cancel = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
        book_cancel.setOnClickListener(cancelBookingListener);
        RelativeLayout dbc_booking = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
        dbc_booking.setOnClickListener(dbcBookingListener);
        RelativeLayout surrender_booking = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
        surrender_booking.setOnClickListener(surrenderListener);
        RelativeLayout hotplate_booking = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
        hotplate_booking.setOnClickListener(hotplateBookingListener);
        RelativeLayout hotplate_history = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
        hotplate_history.setOnClickListener(hotplateHistoryListener);
        RelativeLayout profile_details = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
        profile_details.setOnClickListener(profileListener);
        RelativeLayout surrender_cancel = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
        surrender_cancel.setOnClickListener(cancelSurrenderListener);
        RelativeLayout hotplate_cancel = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
        hotplate_cancel.setOnClickListener(cancelHotplateListener);
        RelativeLayout change_uname = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
        change_uname.setOnClickListener(changeUsernameListener);
        RelativeLayout change_psswd = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
        change_psswd.setOnClickListener(changePasswordListener);
        RelativeLayout chng_dst = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
        chng_dst.setOnClickListener(changeDistributorListener);
        RelativeLayout canc_chng_dist = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
        canc_chng_dist.setOnClickListener(cancelChangeDistributorListener);
        RelativeLayout add_prc =  (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
        add_prc.setOnClickListener(preferAddListener);
        RelativeLayout canc_prc =  (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
        canc_prc.setOnClickListener(preferCancelListener);
        RelativeLayout contact =  (RelativeLayout) findViewById(R.id.contact_rl);
        contact.setOnClickListener(contactListener);
        RelativeLayout dbc_cancel =  (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
        dbc_cancel.setOnClickListener(cancelDbcListener);
        RelativeLayout prf_dlt =  (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
        prf_dlt.setOnClickListener(preferDeleteListener);
        RelativeLayout seeding_bank= (RelativeLayout) findViewById(R.id.bank_seed_rl);
        seeding_bank.setOnClickListener(bankSeedingListener);
        RelativeLayout seeding_aadhar=(RelativeLayout)findViewById(R.id.aadhar_seed_rl);
        seeding_aadhar.setOnClickListener(aadharSeedingListener);

        // Check for network connection.
        NetworkChecker nc = new NetworkChecker(ShowcaseDistributor.this);
        // If network is not available then notify.
        if (!nc.isConnected()) {
            // Without a connection only this toast appears and the task is never started, so the
            // detail views keep the text the layout gives them.
            Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // A new task is created here because an AsyncTask instance can execute only once.
        new DistributorDetailsTask().execute();
    }

    /**
     * Starts BankSeeding through context, which is this activity.
     */
    View.OnClickListener bankSeedingListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context,BankSeeding.class);
            context.startActivity(i);
        }
    };
    View.OnClickListener aadharSeedingListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Opens PTD with a "mode" extra of 1, while preferAddListener opens PTD with no extra.
     */
    View.OnClickListener preferDeleteListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, PTD.class);
            intent.putExtra("mode", 1);
            startActivity(intent);
        }
    };

    /**
     * Like most listeners below, this one only starts another activity and does not finish this
     * screen.
     */
    View.OnClickListener cancelDbcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, CancelDBCRequest.class);
            startActivity(i);

        }
    };

    View.OnClickListener dbcBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, DBCBooking.class);
            startActivity(i);

        }
    };

    View.OnClickListener surrenderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, Surrender.class);
            startActivity(i);

        }
    };

    View.OnClickListener changeDistributorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, ChangeDistributor.class);
            startActivity(i);

        }
    };
    View.OnClickListener preferAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, PTD.class);
            startActivity(i);

        }
    };
    View.OnClickListener preferCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, PTDcancel.class);
            startActivity(i);

        }
    };
    View.OnClickListener cancelChangeDistributorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, CancelChangeDistributor.class);
            startActivity(i);

        }
    };

    View.OnClickListener changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, ChangePassword.class);
            startActivity(i);

        }
    };

    View.OnClickListener changeUsernameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, ChangeUsername.class);
            startActivity(i);

        }
    };

    View.OnClickListener cancelSurrenderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, CancelSurrenderConnection.class);
            startActivity(i);

        }
    };

    View.OnClickListener cancelHotplateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, CancelHotplateRequest.class);
            startActivity(i);

        }
    };

    View.OnClickListener profileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, profile.class);
            startActivity(i);

        }
    };

    /**
     * Sets the static home.serviceType before starting LpgRefill; lpgBookingListener starts the
     * same screen after setting "lpg", so this shared field is the only difference between the two
     * launches.
     */
    View.OnClickListener hotplateBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            home.serviceType = "hotplate";

            Intent i = new Intent(context, LpgRefill.class);
            startActivity(i);

        }
    };

    View.OnClickListener cancelBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CancelBooking.class);
            startActivity(intent);

        }
    };

    View.OnClickListener hotplateHistoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, HotplateHistory.class);
            startActivity(intent);
        }
    };

    View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, home.class);
            startActivity(intent);
        }
    };
    View.OnClickListener lpgBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            home.serviceType = "lpg";
            if (debugLogging) {
                Log.i("in", "new book listner");
            }
            Intent i = new Intent(context, LpgRefill.class);
            startActivity(i);

        }
    };
    View.OnClickListener refillHistoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, RefillHistory.class);
            startActivity(intent);
        }
    };
    /**
     * Each toggle treats only GONE as closed: GONE opens the section and points the arrow up,
     * while any other state, INVISIBLE included, closes it and points the arrow down. The starting
     * state comes from the layout.
     */
    View.OnClickListener bookToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg) {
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
     * Same toggle rule as bookToggleListener, applied to the profile section and its arrow.
     */
    View.OnClickListener profileToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg) {
            if (profileInnerLayout.getVisibility() == View.GONE) {
                profileInnerLayout.setVisibility(View.VISIBLE);
                profileArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                profileInnerLayout.setVisibility(View.GONE);
                profileArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener changeDistributorToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg) {
            if (changeDistributorInnerLayout.getVisibility() == View.GONE) {
                changeDistributorInnerLayout.setVisibility(View.VISIBLE);
                changeArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                changeDistributorInnerLayout.setVisibility(View.GONE);
                changeArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener dbcToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg) {
            if (dbcInnerLayout.getVisibility() == View.GONE) {
                dbcInnerLayout.setVisibility(View.VISIBLE);
                dbcArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                dbcInnerLayout.setVisibility(View.GONE);
                dbcArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener surrenderToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg) {
            if (surrenderInnerLayout.getVisibility() == View.GONE) {
                surrenderInnerLayout.setVisibility(View.VISIBLE);
                surrenderArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                surrenderInnerLayout.setVisibility(View.GONE);
                surrenderArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener preferToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg) {
            if (preferInnerLayout.getVisibility() == View.GONE) {
                preferInnerLayout.setVisibility(View.VISIBLE);
                preferArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                preferInnerLayout.setVisibility(View.GONE);
                preferArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener mechanicToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg) {
            if (mechanicInnerLayout.getVisibility() == View.GONE) {
                mechanicInnerLayout.setVisibility(View.VISIBLE);
                mechanicArrow.setBackgroundResource(R.drawable.arrowup);
            } else {
                mechanicInnerLayout.setVisibility(View.GONE);
                mechanicArrow.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };
    View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, Contact.class);
            startActivity(intent);
        }
    };
    /**
     * Clears login state in order: the static fields on LoginActivity, then the stored keys in
     * MyPref, then this screen, before the login screen is shown.
     */
    View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The same "MyPref" file the rest of this screen reads.
            final SharedPreferences prefs = context.getSharedPreferences(
                    "MyPref", MODE_PRIVATE);

            final SharedPreferences.Editor editor = prefs.edit();

            // These statics are shared across the app, so blanking them affects every screen that
            // reads them, not only this one.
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

            // putString with null removes the key, so later getString calls return their defaults;
            // fetchDetails would then send an empty user id.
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

            // The stored user id and the androidid and hashkey keys are removed along with the
            // profile data.
            editor.putString("userid", null);
            editor.putString("androidid", null);
            editor.putString("hashkey", null);

            // commit, unlike apply, writes to disk before returning, so the cleared values are
            // stored before the login screen starts.
            editor.commit();
            Intent intent = new Intent(context, LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the
            // task; finish closes this screen as well, so Back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }
    };

    View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the drawer if closed and closes it if open.
            sideMenu.toggleMenu();
        }
    };

    /**
     * Dismissing here keeps the dialog from outliving the activity when it is destroyed mid-fetch,
     * which Android reports as a leaked window.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
