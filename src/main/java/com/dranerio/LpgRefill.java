/*
 * Screen for placing an LPG refill booking or a hotplate mechanic service request, with
 * `home.serviceType` ("lpg" or "hotplate") choosing the mode. `onCreate` copies cached profile
 * values from the "MyPref" preferences into `LoginActivity` static fields and shows them. It then
 * starts `OnlineRefillTask` (lpg) or `PriceListTask` (hotplate) to query the server. The order
 * button sets `actionMode` to "yes" and opens a confirm dialog whose OK runs `BookingTask`; that
 * task posts to a URL kept in preferences, parses the XML reply and posts the outcome to the UI
 * thread through `mainHandler`. All three tasks share the `responseXml`, `failed`, `cancelled` and
 * `progressDialog` fields, and the rest of the class wires side-drawer rows to expand/collapse
 * toggles and to other screens.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.AlertHelper;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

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
 * Deprecation warnings are silenced for the whole class, which covers `ProgressDialog`,
 * `AlertDialog.setButton(CharSequence, listener)` and `setFeatureInt` used below.
 */
@SuppressWarnings("deprecation")
public class LpgRefill extends Activity {

    Context context;
    RadioGroup paymentGroup;
    RadioButton codRadio, onlineRadio;
    NetworkChecker connectionChecker;
    TextView distributorNameView;
    TextView consumerNoView;
    TextView consumerNameView;
    TextView addressView;
    TextView emailView;
    TextView contactNoView;
    /**
     * Body of the most recent server reply, written by whichever task ran last. Result handlers
     * branch on it: an empty string means invalid access, null means no reply at all, anything
     * else is parsed XML.
     */
    String responseXml;
    TextView orderTitleView;
    Button orderNowButton;
    TextView priceBurner1, priceSetBurner;
    TextView errorMessageView;
    SharedPreferences prefs;
    LinkedHashMap<String, String> priceMap;
    private RelativeLayout paymentLayout;
    RelativeLayout priceWrapper;
    ImageView downArrowBook;
    ImageView downArrowChange;
    ImageView downArrowDbc;
    ImageView downArrowSurrender;
    ImageView downArrowPrefer;
    ImageView downArrowMechanic;
    ImageView downArrowProfile;
    /**
     * Chooses what `BookingTask` does: "no" fetches the user profile, "yes" submits a booking. It
     * is static, so its value carries over to every later instance of this screen in the same
     * process.
     */
    static String actionMode = "no";
    String distributor;
    String consumerNo;
    String consumerName;
    String city;
    String email;
    String contactNo;
    RelativeLayout bookInnerLayout;
    RelativeLayout changeDistributorInnerLayout;
    RelativeLayout dbcInnerLayout;
    RelativeLayout surrenderInnerLayout;
    RelativeLayout preferInnerLayout;
    RelativeLayout mechanicInnerLayout;
    RelativeLayout profileInnerLayout;
    RelativeLayout homeLayout;
    RelativeLayout logoutLayout;
    TextView priceBurner2;
    TextView priceBurner3;
    TextView priceBurner4;
    /**
     * Filled from the last `refillBooking` or `complaintBooking` element of a booking reply;
     * `orderMessage` becomes the text of the result dialog in `showOrderResult`.
     */
    String orderStatus;
    String orderMessage;
    String androidIdCache = "";
    String userIdCache = "";
    String hashKeyCache = "";
    String tokenCache = "";
    String status;
    /**
     * Kept so the task started from the confirm dialog stays referenced for the life of the
     * activity.
     */
    private BookingTask bookingTask;
    private ProgressDialog progressDialog;
    /**
     * Main-looper handler through which `BookingTask` posts UI work from its background thread. It
     * must be assigned before those posts run, which the OK button does just before executing the
     * task.
     */
    private Handler mainHandler;
    String pendingText = "";
    /**
     * Boxed flags shared by all three tasks. Each `onPreExecute` resets both to false. `failed` is
     * set by any parse or network exception and decides whether an error toast or alert is shown.
     */
    Boolean cancelled = false;
    Boolean failed = false;
    /**
     * When true, extra `Log.i` output is written. The field is initialised false and nothing in
     * this class changes it.
     */
    boolean debugMode = false;
    /**
     * Side drawer created in `onCreate` by `MenuDrawer.attach`; the title-bar drawer button opens
     * and closes it.
     */
    private MenuDrawer slidingMenu;
    /**
     * Raw text of `OnlineRefillStatus` from the last online-refill check, compared
     * case-insensitively with "true" and "false".
     */
    String onlineStatus = "";

    // Returns the text of the first child of the first element with the given tag.
    private static String getTagValue(String tag, Element ele) {
        // `item(0)` on a list with no match returns null, so a missing tag makes this line throw a
        // `NullPointerException` rather than return null.
        NodeList nodes = ele.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        // For an empty element such as `<Price/>` there is no child node, so `nodes.item(0)` is
        // null and this call throws as well. Otherwise the text node's value is returned
        // unchanged, including any surrounding whitespace.
        return node.getNodeValue();
    }

    /**
     * Shows the custom confirm dialog before a booking. Only its OK button starts network work; NO
     * just closes it.
     */
    public void showConfirmDialog() {
        // The translucent no-title theme lets the activity stay visible behind the custom layout,
        // whose background alpha of 225 (out of 255) keeps it slightly see-through.
        final Dialog dialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);
        // the text as the title on the Dialog
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        RelativeLayout firstRelativeLayout = (RelativeLayout) dialog
                .findViewById(R.id.custom_dialog_first_rl);

        // the text as the body or message of the dialog
        TextView dialogTextView = (TextView) dialog
                .findViewById(R.id.dialog_text_view);

        // The message comes from the service type. Any value other than "lpg" or "hotplate" leaves
        // the layout's default text in place.
        if (home.serviceType.equalsIgnoreCase("lpg")) {
            dialogTextView.setText(R.string.lpg_dialog_msg);

        } else if (home.serviceType.equalsIgnoreCase("hotplate")) {
            dialogTextView.setText(R.string.hotplate_dialog_msg);

        }

        // Now sets the onClick listener of all the buttons on the dialog XML
        // layout
        firstRelativeLayout.getBackground().setAlpha(225);
        // The layout's positive and negative buttons become OK and NO. Only OK gets its text set
        // here; NO keeps whatever text the layout gives it.
        Button okButton = (Button) dialog
                .findViewById(R.id.dialoge_positive_button);
        Button noButton = (Button) dialog
                .findViewById(R.id.dialoge_negative_button);

        // The OK button text is hard-coded rather than taken from string resources.
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked again here because time may have passed since the order
                // button was tapped. When offline, no task is created and a toast is shown
                // instead.
                if (connectionChecker.isConnected()) {
                    // The handler must exist before the task runs, because `showBookingResult`,
                    // `updateProfileViews` and `showOrderResult` all post through it from the
                    // background thread.
                    mainHandler = new Handler(Looper.getMainLooper());
                    bookingTask = new BookingTask(LpgRefill.this);
                    bookingTask.execute();

                } else
                    Toast.makeText(context,
                            R.string.connection_error_message,
                            Toast.LENGTH_SHORT).show();
                // The dialog is dismissed on both paths, online or offline, so a second tap cannot
                // start a second task from the same dialog.
                dialog.dismiss();

            }
        });
        // NO only closes the dialog. `actionMode` stays "yes", which was set by the order button.
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // now that the dialog is set up, it's time to show it
        dialog.show();

    }

    /**
     * Fetches the profile with a GET whose query string carries `LoginActivity.androidId`,
     * `userId` and `hashKey`. It parses every `UserInfo` element into this activity's fields, so
     * with two elements the second one's values win. It returns false only when `cancelled` is
     * seen. Any exception, including a missing child tag, sets `failed` and still returns true, so
     * the caller goes on to show the result.
     */
    public boolean fetchUserInfo() {
        try {
            // The credentials are appended raw, without URL-encoding. A value containing "&" or
            // "=" would therefore split into extra query parameters.
            String urlString = "http://gas-portal.example/mobileapplication-php-api/userinfo.php?deviceID="
                    + LoginActivity.androidId
                    + "&"
                    + "userid="
                    + LoginActivity.userId + "&" + "hashKey=" + LoginActivity.hashKey;

            URL url = new URL(urlString);
            // `openStream` performs a blocking network read, so this method must run off the main
            // thread, as it does inside `BookingTask.doInBackground`.
            InputSource is = new InputSource(url.openStream());
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            // Each `UserInfo` element must contain `Status`, `Distributor`, `ConsumerNo`,
            // `ConsumerName`, `City`, `Email` and `ContactNo`. A missing one makes `item(0)` null
            // and the cast element throw, which lands in the catch below.
            NodeList nodeList = doc.getElementsByTagName("UserInfo");

            for (int i = 0; i < nodeList.getLength(); i++) {
                // The flag is consumed here, reset to false, so the next run is not cancelled by a
                // stale request. The early false return makes the caller skip its first
                // `showBookingResult` call.
                if (cancelled) {
                    cancelled = false;
                    return false;
                }
                Element userInfo = (Element) nodeList.item(i);
                Element statusElement = (Element) userInfo.getElementsByTagName(
                        "Status").item(0);
                // `ApiClient.nodeText` receives the element's first child node, which is null for
                // an empty element such as `<Status/>`.
                status = ApiClient.nodeText(statusElement.getChildNodes().item(0));

                Element distributorElement = (Element) userInfo.getElementsByTagName(
                        "Distributor").item(0);
                distributor = ApiClient.nodeText(distributorElement.getChildNodes().item(0));

                Element consumerNoElement = (Element) userInfo.getElementsByTagName(
                        "ConsumerNo").item(0);
                consumerNo = ApiClient.nodeText(consumerNoElement.getChildNodes().item(0));

                Element consumerNameElement = (Element) userInfo.getElementsByTagName(
                        "ConsumerName").item(0);
                consumerName = ApiClient.nodeText(consumerNameElement.getChildNodes().item(0));

                Element cityElement = (Element) userInfo.getElementsByTagName(
                        "City").item(0);
                city = ApiClient.nodeText(cityElement.getChildNodes().item(0));

                Element emailElement = (Element) userInfo.getElementsByTagName(
                        "Email").item(0);
                email = ApiClient.nodeText(emailElement.getChildNodes().item(0));

                Element contactNoElement = (Element) userInfo.getElementsByTagName(
                        "ContactNo").item(0);
                contactNo = ApiClient.nodeText(contactNoElement.getChildNodes().item(0));

            }

        } catch (Exception e) {
            // The exception is only printed to standard output. `failed` is the signal
            // `updateProfileViews` uses to show the "Server busy" toast instead of filling the
            // views.
            System.out.println("XML Pasing Excpetion = " + e);
            failed = true;
        }
        // Reached on success and on failure alike; callers must check `failed`, not this return
        // value, to tell the two apart.
        return true;
    }

    /**
     * Called from `BookingTask`'s background thread, so all view work is posted to `mainHandler`.
     * That handler must be non-null first.
     */
    public void updateProfileViews() {
        // The posted runnable runs later on the main thread. It reads `failed` at that moment, not
        // at the time of posting.
        mainHandler.post(new Runnable() {
            public void run() {
                try {
                    // When `failed` is set, the views keep whatever they showed before and only a
                    // short toast appears.
                    if (failed) {
                        Toast.makeText(
                                getApplicationContext(),
                                "Server busy at the moment. Please try again later.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The six views show the `LoginActivity` statics loaded from preferences
                        // in `onCreate`, with the same mapping `onCreate` uses.
                        distributorNameView.setText(LoginActivity.distributorName);
                        consumerNoView.setText(LoginActivity.consumerNumber);
                        consumerNameView.setText(LoginActivity.consumerName);
                        addressView.setText(LoginActivity.consumerAddress);
                        emailView.setText(LoginActivity.consumerEmail);
                        contactNoView.setText(LoginActivity.consumerPhone1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Background task that either fetches the profile or submits a booking, depending on
     * `actionMode`. It overrides no `onPostExecute`, so every UI update it makes is posted to
     * `mainHandler` from `doInBackground`.
     */
    public class BookingTask extends AsyncTask<Object, Void, Void> {
        private Activity activity;

        /**
         * The activity is stored for the `ApiClient` and the progress dialog created in
         * `onPreExecute`.
         */
        public BookingTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Object... params) {

            // A new `ApiClient` is built on every run, bound to the activity passed in.
            ApiClient apiClient = new ApiClient(activity);
            // `equalsIgnoreCase` means "NO" or "Yes" select the same branches. Any other value
            // skips both network branches and goes straight to `showBookingResult`.
            if (actionMode.equalsIgnoreCase("no")) {// fetch user profile

                // Profile mode; a cancelled fetch returns false, which skips this call.
                if (fetchUserInfo()) {
                    showBookingResult();
                }

            } else if (actionMode.equalsIgnoreCase("yes")) {

                // Stays null when the reply is missing, empty or unparsable; the check after both
                // branches then treats that as "no distributor".
                NodeList bookingNodeList = null;
                if (home.serviceType.equalsIgnoreCase("lpg")) {

                    ArrayList<String> paramList = new ArrayList<String>();

                    // Booking endpoint saved under the "booking" key. If the key was never stored
                    // this is null and is passed to `postRequestToUrl` as is.
                    String refillBookingUrl = prefs.getString("booking", null);

                    // Headers travel as a flat list of alternating names and values. Indices 0/1
                    // give "token" with the stored user id, and 2/3 give "deviceID" with the
                    // device's `ANDROID_ID`.
                    ArrayList<String> headersKeyValue = new ArrayList<String>();
                    headersKeyValue.add("token");
                    headersKeyValue.add(prefs.getString("userid", ""));
                    headersKeyValue.add("deviceID");
                    // `ANDROID_ID` is read fresh from system settings here rather than from the
                    // "androidid" preference restored in `onCreate`.
                    headersKeyValue.add(Settings.Secure.getString(LpgRefill.this.getContentResolver(), Settings.Secure.ANDROID_ID));
                    // The empty `paramList` means the POST carries no form parameters; all
                    // identification is in the headers.
                    responseXml = apiClient.postRequestToUrl(paramList, refillBookingUrl, headersKeyValue, LpgRefill.this);

                    // A null or empty reply skips parsing. `showBookingResult` later sorts these
                    // two cases apart.
                    if (responseXml != null && !responseXml.isEmpty()) {

                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                                .newInstance();
                        DocumentBuilder dBuilder = null;
                        try {
                            dBuilder = dbFactory.newDocumentBuilder();

                            // The reply is already a String, so it is wrapped in a `StringReader`;
                            // no second network read happens.
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(responseXml));
                            Document document = dBuilder.parse(is);

                            document.getDocumentElement().normalize();
                            // Only `refillBooking` elements count in lpg mode. A well-formed reply
                            // without them leaves the list empty and leads to `noDistributor`.
                            bookingNodeList = document
                                    .getElementsByTagName("refillBooking");
                        } catch (ParserConfigurationException e) {
                            failed = true;

                            e.printStackTrace();
                        } catch (SAXException e) {
                            failed = true;
                            e.printStackTrace();
                        } catch (IOException e) {
                            failed = true;
                            e.printStackTrace();
                        }

                    }
                } else if (home.serviceType.equalsIgnoreCase("hotplate")) {


                    ArrayList<String> paramList = new ArrayList<String>();
                    // Logging reads `urlMap` while the request below reads preferences; the two
                    // sources are separate.
                    if (debugMode) {
                        Log.i("url",
                                "is"
                                        + LoginActivity.urlMap
                                        .get("complaintbooking"));
                    }

                    // Unlike the lpg branch, a missing or empty "complaintbooking" URL skips the
                    // request entirely. In that case `responseXml` keeps whatever an earlier task
                    // left in it.
                    String complaintBookingUrl = prefs.getString("complaintbooking", null);
                    if (complaintBookingUrl != null
                            && complaintBookingUrl.length() > 0) {


                        ArrayList<String> headersKeyValue = new ArrayList<String>();
                        headersKeyValue.add("token");
                        headersKeyValue.add(prefs.getString("userid", ""));
                        headersKeyValue.add("deviceID");
                        headersKeyValue.add(Settings.Secure.getString(LpgRefill.this.getContentResolver(), Settings.Secure.ANDROID_ID));
                        // Same header pairs as the lpg branch; only the endpoint key and the
                        // expected element name, `complaintBooking`, differ.
                        responseXml = apiClient.postRequestToUrl(paramList, complaintBookingUrl, headersKeyValue, LpgRefill.this);
                        if (responseXml != null && !responseXml.isEmpty()) {

                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                                    .newInstance();
                            DocumentBuilder dBuilder = null;
                            try {
                                dBuilder = dbFactory.newDocumentBuilder();

                                InputSource is = new InputSource();
                                is.setCharacterStream(new StringReader(
                                        responseXml));
                                Document document = dBuilder.parse(is);

                                document.getDocumentElement().normalize();
                                // Hotplate replies are matched on `complaintBooking`, so an
                                // lpg-shaped reply would yield an empty list here.
                                bookingNodeList = document
                                        .getElementsByTagName("complaintBooking");
                            } catch (ParserConfigurationException e) {
                                failed = true;

                                e.printStackTrace();
                            } catch (SAXException e) {
                                failed = true;

                                e.printStackTrace();
                            } catch (IOException e) {
                                failed = true;

                                e.printStackTrace();
                            }

                        }
                    }
                }
                // With one or more matching elements the loop leaves the last element's values in
                // `orderStatus` and `orderMessage`. For example, two `refillBooking` entries give
                // the second one's message. An empty or null list sets `noDistributor`, which
                // `showOrderResult` turns into the maintenance toast.
                if (bookingNodeList != null && bookingNodeList.getLength() > 0) {
                    for (int j = 0; j < bookingNodeList.getLength(); j++) {
                        // Each element must hold `orderStatus` and `orderMessage` children; a
                        // missing one makes `item(0)` null. The exception then escapes the loop,
                        // since nothing here catches it.
                        Element element = (Element) bookingNodeList.item(j);

                        Element orderStatusElement = (Element) element
                                .getElementsByTagName("orderStatus").item(0);
                        orderStatus = ApiClient
                                .nodeText(orderStatusElement.getChildNodes().item(0));
                        Element orderMessageElement = (Element) element
                                .getElementsByTagName("orderMessage").item(0);

                        orderMessage = ApiClient.nodeText(orderMessageElement.getChildNodes()
                                .item(0));

                        // Cleared on every match, so a previous run's true value does not carry
                        // over into a successful booking.
                        noDistributor = false;
                    }
                } else {
                    // Set both when the reply had no booking element and when parsing failed and
                    // left the list null.
                    noDistributor = true;
                }

            }

            // Runs for both modes after the work above, handing the outcome to the UI through
            // `mainHandler`.
            showBookingResult();
            return null;

        }

        /**
         * Sorts the outcome. A reply that is non-null but empty is read as invalid access and
         * offers a return to login. Anything else, including a null reply, goes to the
         * mode-specific display: `updateProfileViews` for "no", `showOrderResult` for "yes". For
         * example, `responseXml` of "" shows the Invalid Access dialog, while null reaches
         * `showOrderResult`, which shows the connection-error toast.
         */
        protected void showBookingResult() {
            try {

                // The check avoids touching a dialog that was never created or has already closed.
                if (progressDialog != null
                        && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }
                // Null and empty are deliberately different here: only an empty string takes the
                // invalid-access path.
                if (responseXml != null && responseXml.isEmpty()) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // Built inside the posted runnable, because dialogs must be created on
                            // the main thread.
                            new AlertDialog.Builder(
                                    LpgRefill.this,
                                    R.style.AppTheme_Dialog)

                                    .setIcon(R.drawable.app_logo)
                                    .setTitle("Invalid Access")
                                    .setMessage(
                                            "Invalid access! Please login again")
                                    .setPositiveButton(
                                            "Yes",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // The only button sends the user to the login screen
                                                    // with the same message shown as the reason.
                                                    LoginLauncher
                                                            .openLoginScreen(
                                                                    LpgRefill.this,
                                                                    "Invalid access! Please login again");

                                                }
                                            })
                                    .show();

                        }
                    });

                } else {
                    // Neither branch runs when `actionMode` is some other value, so no result is
                    // shown at all.
                    if (actionMode.equalsIgnoreCase("no")) {
                        updateProfileViews();
                    } else if (actionMode.equalsIgnoreCase("yes")) {
                        showOrderResult();

                    }
                }
            } catch (Exception e) {

            }
        }

        @Override

        protected void onPreExecute() {
            // Resetting `failed` and `cancelled` first keeps outcomes from an earlier task from
            // leaking into this run.
            failed = false;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading Data...");
            progressDialog.setCancelable(false);
            cancelled = false;
            // The order button stays disabled until `showOrderResult` re-enables it. In profile
            // mode nothing in this class re-enables it.
            orderNowButton.setEnabled(false);
            // The dialog is non-cancelable, so the user cannot dismiss it while the request runs;
            // only the result code closes it.
            progressDialog.show();
        }

    }

    /**
     * Opens the `PTDcancel` screen from the drawer's third "prefer" section row pair.
     */
    OnClickListener ptdCancelClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, PTDcancel.class);
            startActivity(intent);
        }
    };

    OnClickListener ptdClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, PTD.class);
            startActivity(intent);

        }
    };

    /**
     * Opens `PTD` with a "mode" extra of 1; `ptdClick` opens the same screen without the extra, so
     * the receiving screen can tell the two entry points apart.
     */
    OnClickListener preferPtdClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, PTD.class);
            intent.putExtra("mode", 1);
            startActivity(intent);

        }
    };

    OnClickListener contactClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, Contact.class);
            startActivity(intent);

        }
    };

    /**
     * Starts the screen through `context`, which `onCreate` sets to this activity, so it behaves
     * like the other listeners' `startActivity` calls.
     */
    OnClickListener bankSeedClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, BankSeeding.class);
            context.startActivity(intent);
        }
    };


    OnClickListener aadharSeedClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Builds the screen: window features, side drawer, view lookups, profile restore, the
     * mode-specific startup task and all click wiring. The startup task must come after `prefs` is
     * assigned, because its background work reads endpoint URLs and headers from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before the first `setContentView`.
        // Moving this line below it would throw at runtime.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.lpg);

        // The custom title layout can only be installed after content is set and the feature was
        // requested above.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title_bar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // `MenuDrawer` wraps the activity content. The layout is set again through the drawer so
        // that every `findViewById` below resolves views inside the drawer's content and menu.
        slidingMenu = MenuDrawer.attach(this);
        slidingMenu.setContentView(R.layout.lpg);
        slidingMenu.setMenuView(R.layout.side_navigation);
        // Insertion-ordered map from price name to price text, filled by `PriceListTask`.
        priceMap = new LinkedHashMap<String, String>();
        context = LpgRefill.this;
        orderTitleView = (TextView) findViewById(R.id.order);
        connectionChecker = new NetworkChecker(this);
        distributorNameView = (TextView) findViewById(R.id.disname);
        consumerNoView = (TextView) findViewById(R.id.conno);
        consumerNameView = (TextView) findViewById(R.id.conname);
        addressView = (TextView) findViewById(R.id.address);
        emailView = (TextView) findViewById(R.id.consumer);
        contactNoView = (TextView) findViewById(R.id.contactno);
        errorMessageView = (TextView) findViewById(R.id.txt_error_msg);
        // All preference reads in this class, including endpoint URLs and credentials, go through
        // this private "MyPref" file.
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        priceBurner1 = (TextView) findViewById(R.id.tv_price_1_burner);
        priceBurner2 = (TextView) findViewById(R.id.tv_price_2_burner);
        priceBurner3 = (TextView) findViewById(R.id.tv_price_3_burner);
        priceBurner4 = (TextView) findViewById(R.id.tv_price_4_burner);
        priceSetBurner = (TextView) findViewById(R.id.tv_price_set_burner);
        paymentLayout = (RelativeLayout) findViewById(R.id.rlayout_payment_rb);
        priceWrapper = (RelativeLayout) findViewById(R.id.txtprice_wrapper);
        // The payment choice starts hidden; the result handlers only ever hide it again on errors.
        paymentLayout.setVisibility(View.GONE);
        paymentGroup = (RadioGroup) findViewById(R.id.rgp_payment);
        codRadio = (RadioButton) findViewById(R.id.radioCOD);
        onlineRadio = (RadioButton) findViewById(R.id.radioONLINE);

        // Restores the cached profile into `LoginActivity` statics, defaulting each missing key to
        // "". For example, after logout clears "consumer_name" the name view shows an empty
        // string.
        LoginActivity.consumerAddress = prefs.getString("consumer_add", "");
        LoginActivity.consumerContactType = prefs.getString("consumer_contact",
                "");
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
        LoginActivity.userId = prefs.getString("userid", "");
        LoginActivity.androidId = prefs
                .getString("androidid", "");
        // `androidId`, `userId` and `hashKey` restored here are what `fetchUserInfo` and
        // `OnlineRefillTask` send to the server.
        LoginActivity.hashKey = prefs.getString("hashkey", "");
        // Looked up before the mode branch because `BookingTask.onPreExecute` and the result
        // handlers toggle it.
        orderNowButton = (Button) findViewById(R.id.btnordernow);

        TextView titleTextView = (TextView) findViewById(R.id.title_tv);

        RelativeLayout bookCylinder = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
        RelativeLayout mechanicRL = (RelativeLayout) findViewById(R.id.mechanic_rl);
        // A null `home.serviceType` makes `equalsIgnoreCase` throw. That is caught below, leaving
        // the title and profile views unfilled and starting no task.
        try {
            if (home.serviceType.equalsIgnoreCase("lpg")) {
                // LPG mode hides the burner price list, since prices apply only to mechanic
                // requests.
                priceWrapper.setVisibility(View.GONE);
                orderTitleView.setText("LPG Refill Order");

                titleTextView.setText("LPG Refill Order");

                // Highlights the drawer's booking row with the hover colour, icon and white text
                // to mark the current section.
                bookCylinder.setBackgroundResource(R.color.blue_hover);
                ImageView bookIconRL = (ImageView) findViewById(R.id.book_rl_icon);

                bookIconRL
                        .setBackgroundResource(R.drawable.book_cylinder_hov);

                TextView bookTV = (TextView) findViewById(R.id.book_tv);
                bookTV.setTextColor(Color.WHITE);

                // Checks whether online payment is allowed. A "false" status or a missing reply
                // disables ordering in `onOnlineRefillResult`.
                onlineRefillTask = new OnlineRefillTask(this);
                onlineRefillTask.execute();

            } else if (home.serviceType.equalsIgnoreCase("hotplate")) {
                // Hotplate mode shows the price list and highlights the mechanic drawer row
                // instead of the booking row.
                priceWrapper.setVisibility(View.VISIBLE);
                orderTitleView.setText("Mechanic Service Request");

                titleTextView.setText("Mechanic Service Request");

                mechanicRL.setBackgroundResource(R.color.blue_hover);
                ImageView bookIconRL = (ImageView) findViewById(R.id.mechanic_icon);

                bookIconRL
                        .setBackgroundResource(R.drawable.mechanic_servcie_hov);

                TextView bookTV = (TextView) findViewById(R.id.mechanic_tv);
                bookTV.setTextColor(Color.WHITE);

                // Load Price List
                new PriceListTask(this).execute();
            }
            // Diagnostic output only; it has no effect on the screen.
            if (debugMode)
                Log.i("details", "in lpg" + LoginActivity.distributorName);

            // Initial profile display from the statics restored above. `updateProfileViews` later
            // repeats the same mapping.
            distributorNameView.setText(LoginActivity.distributorName);
            consumerNoView.setText(LoginActivity.consumerNumber);
            consumerNameView.setText(LoginActivity.consumerName);
            addressView.setText(LoginActivity.consumerAddress);
            emailView.setText(LoginActivity.consumerEmail);
            contactNoView.setText(LoginActivity.consumerPhone1);

        } catch (Exception e) {
            // Any exception in the block above is only printed, and setup continues with the
            // drawer wiring below.
            e.printStackTrace();
        }
        // The title-bar button opens and closes the side drawer.
        ImageView drawerButton = (ImageView) findViewById(R.id.drawer_button);
        drawerButton.setOnClickListener(drawerClick);

        // Drawer wiring: each top-level row toggles its inner layout and arrow, and each inner row
        // opens a screen.
        bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
        bookCylinder.setOnClickListener(bookToggle);
        RelativeLayout bookFirstRl = (RelativeLayout) findViewById(R.id.book_inner_first_rl);

        RelativeLayout changeDistributor = (RelativeLayout) findViewById(R.id.change_distributor_rl);
        changeDistributor.setOnClickListener(changeDistributorToggle);
        changeDistributorInnerLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);
        RelativeLayout dbc = (RelativeLayout) findViewById(R.id.dbc_rl);
        dbc.setOnClickListener(dbcToggle);
        dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);

        RelativeLayout surrender = (RelativeLayout) findViewById(R.id.surrender_rl);
        surrender.setOnClickListener(surrenderToggle);
        surrenderInnerLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);

        RelativeLayout preferPtd = (RelativeLayout) findViewById(R.id.prefer_rl);
        preferPtd.setOnClickListener(preferToggle);
        preferInnerLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);

        // `mechanicRL` was looked up earlier for the hotplate highlight and is reused here for its
        // toggle.
        mechanicRL.setOnClickListener(mechanicToggle);
        mechanicInnerLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);

        RelativeLayout profile = (RelativeLayout) findViewById(R.id.profile_rl);
        profile.setOnClickListener(profileToggle);
        profileInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);

        // Logout clears cached data and returns to the login screen; see `logoutClick`.
        logoutLayout = (RelativeLayout) findViewById(R.id.logout_rl);
        logoutLayout.setOnClickListener(logoutClick);
        // down arrows

        downArrowBook = (ImageView) findViewById(R.id.down_arrow_book);
        downArrowChange = (ImageView) findViewById(R.id.down_arrow_change);
        downArrowDbc = (ImageView) findViewById(R.id.down_arrow_dbc);
        downArrowMechanic = (ImageView) findViewById(R.id.down_arrow_mech);
        downArrowPrefer = (ImageView) findViewById(R.id.down_arrow_prefer);
        downArrowProfile = (ImageView) findViewById(R.id.down_arrow_profile);
        downArrowSurrender = (ImageView) findViewById(R.id.down_arrow_surender);

        // Kept as a field, but only its click listener is set here.
        homeLayout = (RelativeLayout) findViewById(R.id.home_rl);

        homeLayout.setOnClickListener(homeClick);
        // The first booking row reopens this screen in lpg mode through `lpgClick`.
        bookFirstRl.setOnClickListener(lpgClick);

        RelativeLayout bookingSecondRL = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
        bookingSecondRL.setOnClickListener(refillHistoryClick);

        RelativeLayout bookingThirdRL = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
        bookingThirdRL.setOnClickListener(cancelBookingClick);

        RelativeLayout dbcBookingRL = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
        dbcBookingRL.setOnClickListener(dbcBookingClick);

        RelativeLayout surrenderFirstRL = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
        surrenderFirstRL.setOnClickListener(surrenderClick);

        RelativeLayout mechanicFirstRL = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
        // The first mechanic row reopens this screen in hotplate mode through `hotplateClick`.
        mechanicFirstRL.setOnClickListener(hotplateClick);

        RelativeLayout mechanicSecondRL = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
        mechanicSecondRL.setOnClickListener(hotplateHistoryClick);

        RelativeLayout profileFirstRL = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
        profileFirstRL.setOnClickListener(profileClick);

        RelativeLayout surrenderSecondRL = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
        surrenderSecondRL.setOnClickListener(cancelSurrenderClick);

        RelativeLayout mechanicThirdRL = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
        mechanicThirdRL.setOnClickListener(cancelHotplateClick);

        RelativeLayout profileSecondRL = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
        profileSecondRL.setOnClickListener(changeUsernameClick);

        RelativeLayout profileThirdRL = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
        profileThirdRL.setOnClickListener(changePasswordClick);

        RelativeLayout changeDistributorFirstRL = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
        changeDistributorFirstRL.setOnClickListener(changeDistributorClick);

        RelativeLayout changeDistributorSecondRL = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
        changeDistributorSecondRL
                .setOnClickListener(cancelChangeDistributorClick);

        RelativeLayout preferFirstRL = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
        preferFirstRL.setOnClickListener(ptdClick);

        RelativeLayout preferSecondRL = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
        preferSecondRL.setOnClickListener(ptdCancelClick);

        RelativeLayout contact = (RelativeLayout) findViewById(R.id.contact_rl);
        contact.setOnClickListener(contactClick);

        RelativeLayout dbcSecondRL = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
        dbcSecondRL.setOnClickListener(cancelDbcClick);

        RelativeLayout preferThirdRL = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
        preferThirdRL.setOnClickListener(preferPtdClick);


        RelativeLayout bankSeedRL = (RelativeLayout) findViewById(R.id.bank_seed_rl);
        bankSeedRL.setOnClickListener(bankSeedClick);

        RelativeLayout aadharSeedRL = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
        aadharSeedRL.setOnClickListener(aadharSeedClick);

        // Starts the booking flow; the network call itself waits for the confirm dialog's OK.
        orderNowButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before the dialog so that `BookingTask` submits an order instead of fetching
                // the profile. It stays "yes" even if the user cancels or is offline.
                actionMode = "yes";
                // The first connectivity check skips the dialog entirely when offline; OK checks
                // again.
                if (connectionChecker.isConnected()) {
                    showConfirmDialog();

                } else
                    Toast.makeText(LpgRefill.this,
                            R.string.connection_error_message,
                            Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Loads the mechanic service price list in hotplate mode and fills the five burner price
     * views. It depends on `prefs`, `priceMap` and the price views being set up in `onCreate`
     * before it executes.
     */
    public class PriceListTask extends AsyncTask<String, Void, String> {

        private Activity activity;
        private boolean success = true;
        private boolean flag = false;

        public PriceListTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * Posts to the "mechanic_service_price_list" URL and turns each `priceList` element into a
         * Name→Price entry in `priceMap`. A repeated Name overwrites the earlier price. An empty
         * reply sets `noDistributor`, and parse errors set `failed`.
         */
        protected String loadPriceList(String... urls) {

            ApiClient apiClient = new ApiClient(LpgRefill.this);

            ArrayList<String> keyValuePairs = new ArrayList<>();
            // Null when the key was never stored; the null is passed on to `postToUrlWithToken`
            // unchanged.
            String priceUrl = prefs.getString("mechanic_service_price_list", null);

            ArrayList<String> headersKeyValue = new ArrayList<String>();
            headersKeyValue.add("token");
            headersKeyValue.add(prefs.getString("userid", ""));
            headersKeyValue.add("deviceID");
            headersKeyValue.add(Settings.Secure.getString(LpgRefill.this.getContentResolver(), Settings.Secure.ANDROID_ID));
            // Unlike `BookingTask`, this uses `postToUrlWithToken` with an empty parameter list
            // and the same token/deviceID header pairs.
            responseXml = apiClient.postToUrlWithToken(keyValuePairs, priceUrl, headersKeyValue, LpgRefill.this);


            // Only a non-empty reply is parsed; `onPriceListLoaded` decides how null and empty are
            // shown.
            if (responseXml != null && !responseXml.isEmpty()) {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseXml));

                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();

                    doc.getDocumentElement().normalize();
                    // Each `priceList` element is expected to hold one `Name` and one `Price`
                    // child.
                    NodeList nList = doc.getElementsByTagName("priceList");

                    // The loop walks the elements in document order, so the `LinkedHashMap` keeps
                    // that order.
                    for (int temp = 0; temp < nList.getLength(); temp++) {
                        Node nNode = nList.item(temp);

                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;
                            // For example, `<priceList><Name>1
                            // Burner</Name><Price>150</Price></priceList>` stores key "1 Burner"
                            // with value "150". A missing Name or Price makes `getTagValue` throw
                            // a `NullPointerException`, which none of the three catch clauses
                            // handles.
                            priceMap.put(getTagValue("Name", eElement), getTagValue("Price", eElement));
                        }
                        else
                        {
                            Log.d("Error case","Error Occured");
                            return "Error Occured";

                        }

                    }

                } catch (ParserConfigurationException e) {
                    failed = true;

                    e.printStackTrace();
                } catch (SAXException e) {
                    failed = true;

                    e.printStackTrace();
                } catch (IOException e) {
                    failed = true;

                    e.printStackTrace();
                }

            } else {
                // An empty or null reply is recorded as "no distributor". The price views are left
                // untouched, and the invalid-access path in `onPriceListLoaded` handles the UI.
                noDistributor = true;

            }

            // On success and on parse errors the result is null, so the failure alert below gets
            // null as its text.
            return null;
        }

        /**
         * Runs on the main thread from `onPostExecute`. It closes the progress dialog, then shows
         * either the invalid-access dialog or the prices, and finally an error alert when `failed`
         * is set.
         */
        protected void onPriceListLoaded(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The dialog is cancelled unconditionally, so `onPreExecute` must have created it.
            progressDialog.cancel();

            // Here null and empty both count as invalid access: ordering is blocked and the user
            // is offered the login screen.
            if (responseXml == null || responseXml.isEmpty()) {
                // A handler is created even though this already runs on the main thread. It also
                // replaces the field that `BookingTask` uses.
                mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    public void run() {
                        paymentLayout.setVisibility(View.GONE);
                        orderNowButton.setClickable(false);
                        new AlertDialog.Builder(LpgRefill.this, R.style.AppTheme_Dialog)
                                .setIcon(R.drawable.app_logo)
                                .setTitle("Invalid Access")
                                .setMessage("Invalid access! Please login again")
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LoginLauncher.openLoginScreen(LpgRefill.this, "Invalid access! Please login again");

                                            }
                                        }).show();
                    }
                });
            } else {
                // Lookups use fixed names, so each view shows the price only when the reply used
                // exactly that Name. An absent name yields null from the map.
                priceBurner1.setText(priceMap.get("1 Burner"));
                priceBurner2.setText(priceMap.get("2 Burner"));
                priceBurner3.setText(priceMap.get("3 Burner"));
                priceBurner4.setText(priceMap.get("4 Burner"));
                priceSetBurner.setText(priceMap.get("Cooking Range, Cooking Hobs and Auto-ignition hotplates"));
            }
            // The alert text is the task result, which is null for parse exceptions. Ordering is
            // blocked in the same way as for invalid access.
            if (failed) {
                paymentLayout.setVisibility(View.GONE);
                orderNowButton.setClickable(false);
                AlertHelper.showAlert(LpgRefill.this,
                        result);

            }
        }

        /**
         * The network and parse work runs on the task's worker thread; the URL arguments are
         * passed along but not used.
         */
        @Override
        protected String doInBackground(String... params) {
            return loadPriceList(params);

        }

        /**
         * Hands the result to the main-thread handler method.
         */
        @Override
        protected void onPostExecute(String result) {
            onPriceListLoaded(result);
        }

        /**
         * Unlike `BookingTask`, this does not disable the order button while loading.
         */
        @Override
        protected void onPreExecute() {
            failed = false;
            progressDialog = new ProgressDialog(LpgRefill.this);
            progressDialog.setMessage("Loading Data...");
            progressDialog.setCancelable(false);
            cancelled = false;

            progressDialog.show();
        }

    }


    /**
     * Opens or closes the side drawer.
     */
    OnClickListener drawerClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            slidingMenu.toggleMenu();
        }
    };

    /**
     * Shows the booking outcome on the main thread in priority order. A set `ApiClient.hasError`
     * gives a generic error toast. Otherwise a null or empty reply gives the connection toast, and
     * `noDistributor` gives the maintenance toast. Otherwise a dialog shows `orderMessage`, and
     * its OK returns to home.
     */
    public void showOrderResult() {
        mainHandler.post(new Runnable() {
            public void run() {
                try {
                    // Re-enabled first, before any branch, so the user can retry after every
                    // outcome.
                    orderNowButton.setEnabled(true);

                    // `ApiClient.hasError` is a static flag read here and checked before the reply
                    // itself.
                    if (ApiClient.hasError) {
                        Toast.makeText(context,
                                R.string.unexpected_string,
                                Toast.LENGTH_SHORT).show();
                    } else if (responseXml == null || responseXml.isEmpty()) {
                        Toast.makeText(context,
                                R.string.connection_error_message,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // False only when a booking element was parsed, so `orderMessage` is
                        // filled on this path.
                        if (!noDistributor) {
                            // The title is set to an empty string, so only the server's message
                            // text appears.
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    LpgRefill.this).create();
                            alertDialog.setTitle("");
                            alertDialog.setMessage(orderMessage);

                            alertDialog.setButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Opens home on top of this screen; this activity is
                                            // not finished.
                                            Intent i = new Intent(LpgRefill.this,
                                                    home.class);
                                            startActivity(i);
                                        }
                                    });
                            // Showing Alert Message
                            alertDialog.show();
                        } else {
                            // Reached when the reply was non-empty but had no booking element or
                            // could not be parsed.
                            Toast.makeText(context,
                                    R.string.maintaince_message,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    OnClickListener cancelDbcClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CancelDBCRequest.class);
            startActivity(intent);

        }
    };

    OnClickListener cancelChangeDistributorClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context,
                    CancelChangeDistributor.class);
            startActivity(intent);

        }
    };

    OnClickListener changeDistributorClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ChangeDistributor.class);
            startActivity(intent);

        }
    };

    OnClickListener surrenderClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, Surrender.class);
            startActivity(intent);

        }
    };

    OnClickListener dbcBookingClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, DBCBooking.class);
            startActivity(intent);

        }
    };

    /**
     * Each toggle works the same way: a GONE inner layout becomes VISIBLE with an up arrow, and
     * any other state, VISIBLE or INVISIBLE, becomes GONE with a down arrow.
     */
    OnClickListener dbcToggle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same toggle rule as the other drawer sections, applied to the DBC section.
            if (dbcInnerLayout.getVisibility() == View.GONE) {
                dbcInnerLayout.setVisibility(View.VISIBLE);
                downArrowDbc
                        .setBackgroundResource(R.drawable.arrowup);
            } else {
                dbcInnerLayout.setVisibility(View.GONE);
                downArrowDbc
                        .setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    OnClickListener surrenderToggle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (surrenderInnerLayout.getVisibility() == View.GONE) {
                surrenderInnerLayout.setVisibility(View.VISIBLE);
                downArrowSurrender
                        .setBackgroundResource(R.drawable.arrowup);
            } else {
                surrenderInnerLayout.setVisibility(View.GONE);
                downArrowSurrender
                        .setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Logs out by blanking the `LoginActivity` profile statics, removing the cached profile and
     * credentials from preferences, and returning to the login screen. Putting a null String into
     * a `SharedPreferences` editor removes that key, so the next `onCreate` falls back to ""
     * defaults.
     */
    OnClickListener logoutClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the same "MyPref" file as the `prefs` field; this local variable hides the
            // field inside the listener.
            SharedPreferences prefs = context.getSharedPreferences("MyPref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The credential statics `userId`, `androidId` and `hashKey` are not blanked here;
            // only their preference keys are removed below.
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
            // The "logout" flag is stored as true.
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
            // Removing the credential keys means a later `onCreate` restores empty strings into
            // `LoginActivity`.
            editor.putString("userid", null);
            editor.putString("androidid", null);
            editor.putString("hashkey", null);
            // `commit` writes synchronously, so the cleared values are on disk before the login
            // screen starts and reads them.
            editor.commit();
            Intent showContent = new Intent(context,
                    LoginActivity.class);
            // `FLAG_ACTIVITY_CLEAR_TOP` reuses an existing login activity in the task and closes
            // the screens above it. `finish` then closes this one as well.
            showContent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(showContent);
            // Finishing the screen keeps the back button from returning to a logged-out copy of
            // this screen.
            finish();
        }
    };


    /**
     * Same toggle rule, applied to the prefer section.
     */
    OnClickListener preferToggle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (preferInnerLayout.getVisibility() == View.GONE) {
                preferInnerLayout.setVisibility(View.VISIBLE);
                downArrowPrefer
                        .setBackgroundResource(R.drawable.arrowup);
            } else {
                preferInnerLayout.setVisibility(View.GONE);
                downArrowPrefer
                        .setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    OnClickListener changeDistributorToggle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (changeDistributorInnerLayout.getVisibility() == View.GONE) {
                changeDistributorInnerLayout
                        .setVisibility(View.VISIBLE);
                downArrowChange
                        .setBackgroundResource(R.drawable.arrowup);
            } else {
                changeDistributorInnerLayout.setVisibility(View.GONE);
                downArrowChange
                        .setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    OnClickListener profileToggle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (profileInnerLayout.getVisibility() == View.GONE) {
                profileInnerLayout.setVisibility(View.VISIBLE);
                downArrowProfile
                        .setBackgroundResource(R.drawable.arrowup);
            } else {
                profileInnerLayout.setVisibility(View.GONE);
                downArrowProfile
                        .setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Opens the screen class `profile`; it is not the profile toggle above.
     */
    OnClickListener profileClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, profile.class);
            startActivity(intent);

        }
    };

    OnClickListener mechanicToggle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mechanicInnerLayout.getVisibility() == View.GONE) {
                mechanicInnerLayout.setVisibility(View.VISIBLE);
                downArrowMechanic
                        .setBackgroundResource(R.drawable.arrowup);
            } else {
                mechanicInnerLayout.setVisibility(View.GONE);
                downArrowMechanic
                        .setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    OnClickListener cancelSurrenderClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context,
                    CancelSurrenderConnection.class);
            startActivity(intent);

        }
    };

    OnClickListener changeUsernameClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ChangeUsername.class);
            startActivity(intent);

        }
    };

    OnClickListener changePasswordClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ChangePassword.class);
            startActivity(intent);

        }
    };

    OnClickListener hotplateHistoryClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, HotplateHistory.class);
            startActivity(intent);

        }
    };

    OnClickListener cancelHotplateClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CancelHotplateRequest.class);
            startActivity(intent);

        }
    };

    OnClickListener refillHistoryClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, RefillHistory.class);
            startActivity(intent);

        }
    };

    OnClickListener cancelBookingClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CancelBooking.class);
            startActivity(intent);

        }
    };

    /**
     * Switches mode by writing the static `home.serviceType` and launching a fresh copy of this
     * activity, whose `onCreate` reads it. The current copy stays on the back stack.
     */
    OnClickListener hotplateClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Written before `startActivity`, because the new instance's `onCreate` reads it.
            home.serviceType = "hotplate";

            // No intent flags are used, so each tap stacks another instance.
            Intent showContent = new Intent(context, LpgRefill.class);
            startActivity(showContent);
        }
    };

    /**
     * Same relaunch pattern as `hotplateClick`, switching to lpg mode, which starts the
     * online-refill check.
     */
    OnClickListener lpgClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            home.serviceType = "lpg";
            if (debugMode)
                Log.i("in", "new book listner");
            Intent showContent = new Intent(context, LpgRefill.class);
            startActivity(showContent);
        }
    };

    /**
     * Opens home on top of this screen without finishing it.
     */
    OnClickListener homeClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent showContent = new Intent(context, home.class);
            startActivity(showContent);
        }
    };

    /**
     * Same toggle rule, applied to the booking section.
     */
    OnClickListener bookToggle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (bookInnerLayout.getVisibility() == View.GONE) {
                bookInnerLayout.setVisibility(View.VISIBLE);
                downArrowBook.setBackgroundResource(R.drawable.arrowup);
            } else {
                bookInnerLayout.setVisibility(View.GONE);
                downArrowBook.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    /**
     * Every key press, not only Back, ends in `onBackPressed`. The false return reports the event
     * as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume or other hardware keys also close or leave this screen through this call.
        onBackPressed();
        return false;
    }

    /**
     * Only the default behaviour; running tasks are not stopped when the screen leaves view.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Set in `onCreate` in lpg mode; the task reports through its handler methods, not through
     * this reference.
     */
    private OnlineRefillTask onlineRefillTask = null;
    /**
     * True when the last reply was empty or had no booking element. Shared by all three tasks and
     * read only by `showOrderResult`.
     */
    boolean noDistributor = false;


    /**
     * Asks the server in lpg mode whether the consumer can pay online. Its result string comes
     * back to `onOnlineRefillResult`, which blocks ordering on invalid access or when `failed` is
     * set.
     */
    public class OnlineRefillTask extends AsyncTask<String, Void, String> {

        private Activity activity;
        private boolean success = true;
        private boolean onlinePayable = false;


        public OnlineRefillTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * Posts the device id, user id and mode "Getinfo", then reads the `OnlineRefillStatus` of
         * each `OnlineRefillInfo` element. A "false" status sets `failed` and returns the server's
         * `OnlineRefillMessage`. A "true" status returns a message about the distributor's bank
         * details without setting `failed`, so no alert follows. Any other status moves on to the
         * next element, and null is returned at the end.
         */
        protected String checkOnlineRefill(String... urls) {

            ApiClient apiClient = new ApiClient(LpgRefill.this);
            // In hotplate mode nothing is sent and null is returned, leaving `responseXml`
            // unchanged.
            if (home.serviceType.equalsIgnoreCase("lpg")) {

                // Body parameters as alternating name/value entries: the two `LoginActivity`
                // parameter names with their values, then "mode" with "Getinfo".
                ArrayList<String> keyValuePairs = new ArrayList<String>();
                keyValuePairs.add(LoginActivity.androidIdParamName);
                keyValuePairs.add(LoginActivity.androidId);
                keyValuePairs.add(LoginActivity.userIdParamName);
                keyValuePairs.add(LoginActivity.userId);
                keyValuePairs.add("mode");
                keyValuePairs.add("Getinfo");

                // Endpoint stored under "onlinerefillinfo"; null when absent.
                String onlineRefillUrl = prefs.getString("onlinerefillinfo", null);

                ArrayList<String> headersKeyValue = new ArrayList<String>();
                headersKeyValue.add("token");
                headersKeyValue.add(prefs.getString("userid", ""));
                headersKeyValue.add("deviceID");
                headersKeyValue.add(Settings.Secure.getString(LpgRefill.this.getContentResolver(), Settings.Secure.ANDROID_ID));
                // The same token/deviceID header pairs as the other requests accompany the body
                // parameters.
                responseXml = apiClient.postToUrlWithToken(keyValuePairs, onlineRefillUrl, headersKeyValue, LpgRefill.this);


                // Null or empty replies skip parsing and set `noDistributor` in the else branch.
                if (responseXml != null && !responseXml.isEmpty()) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(responseXml));

                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();

                        // With no `OnlineRefillInfo` element the method falls through to return
                        // null with `failed` still false, so no alert is shown.
                        NodeList rootNodes = doc.getElementsByTagName("OnlineRefillInfo");
                        if (rootNodes != null && rootNodes.getLength() > 0) {
                            for (int i = 0; i < rootNodes.getLength(); i++) {

                                Node nNode = rootNodes.item(i);
                                Element elem = (Element) nNode;

                                // Each `OnlineRefillInfo` is expected to contain
                                // `OnlineRefillStatus`. If it is missing, `item(0)` is null and
                                // the access below throws, which the generic catches do not cover
                                // at this level.
                                NodeList statusNodes = elem.getElementsByTagName("OnlineRefillStatus");
                                NodeList dnodes = elem.getElementsByTagName("disc");
                                if (dnodes.getLength() > 0) {
                                    Element discnode = (Element) dnodes.item(0);
                                    if (discnode.hasChildNodes()) {
                                        discnode.getChildNodes();
                                    }
                                }


                                // The status text is taken raw from the first child node, without
                                // trimming.
                                Element statusElement = (Element) statusNodes.item(0);
                                onlineStatus = statusElement.getChildNodes().item(0).getNodeValue();

                                // Compared case-insensitively, so "TRUE" and "True" also take this
                                // path.
                                if (onlineStatus.equalsIgnoreCase("true")) {
                                    //parsing distributor bank details
                                    try {

                                        // Bank details are searched for across the whole document,
                                        // not only inside the current `OnlineRefillInfo`.
                                        NodeList bankDetailsNodes = doc.getElementsByTagName("distributorBankDetails");
                                        if (bankDetailsNodes.getLength() > 0) {
                                            for (int j = 0; j < bankDetailsNodes.getLength(); j++) {

                                                Node bankDetailsNode = bankDetailsNodes.item(j);

                                                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                                    Element eElement = (Element) bankDetailsNode;


                                                }
                                            }
                                        } else {
                                            // With no bank details, the server's
                                            // `OnlineRefillMessage` is returned but `failed` stays
                                            // false, so `onOnlineRefillResult` shows no alert. A
                                            // missing message element throws here, and the catch
                                            // below swallows it.
                                            success = false;
                                            String errorMesg = elem.getElementsByTagName("OnlineRefillMessage").item(0).getFirstChild().getNodeValue();
                                            Log.d("Error case", errorMesg);

                                            return errorMesg;
                                        }


                                        // Distributor details
                                        NodeList discRootNodes = doc.getElementsByTagName("disc");
                                        // Distributor `disc` elements are likewise searched
                                        // document-wide. The first one found ends the method.
                                        if (discRootNodes.getLength() > 0) {
                                            for (int j = 0; j < discRootNodes.getLength(); j++) {

                                                Node distributorNode = discRootNodes.item(j);

                                                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                                    Element discEl = (Element) distributorNode;
                                                    try {
                                                        // Records that online payment is possible before
                                                        // returning the fixed success text.
                                                        onlinePayable = true;
                                                    } catch (Exception e) {
                                                        Log.d("Ex", "");
                                                        e.printStackTrace();
                                                        Toast.makeText(LpgRefill.this, "Error distributor Info not available", Toast.LENGTH_LONG).show();

                                                    }
                                                    // Returned from inside the loop, so only the first
                                                    // `disc` element is ever considered.
                                                    return "Customer can pay Online";

                                                }

                                            }
                                        } else {

                                            // Returned without setting `failed`, so no alert is
                                            // shown for this case.
                                            return "Distributor Bank Detail Not Available";
                                        }

                                    } catch (Exception e) {
                                        // Any exception in the "true" branch is printed and the
                                        // loop moves on to the next `OnlineRefillInfo` element.
                                        e.printStackTrace();

                                    }
                                } else if (onlineStatus.equalsIgnoreCase("false")) {
                                    // Only a "false" status marks the check as failed, which makes
                                    // `onOnlineRefillResult` hide payment, block ordering and show
                                    // the returned message.
                                    failed = true;

                                    String errorMesg = elem.getElementsByTagName("OnlineRefillMessage").item(0).getFirstChild().getNodeValue();
                                    Log.d("Error case", errorMesg);
                                    return errorMesg;

                                }
                            }
                        }

                    } catch (ParserConfigurationException e) {
                        // Parse failures set `failed` and return null, so the alert shows no
                        // message text.
                        failed = true;

                        e.printStackTrace();
                    } catch (SAXException e) {
                        failed = true;

                        e.printStackTrace();
                    } catch (IOException e) {
                        failed = true;

                        e.printStackTrace();
                    }

                } else {
                    // An empty or null reply is recorded here, while `onOnlineRefillResult` shows
                    // the invalid-access dialog.
                    noDistributor = true;

                }
            }
            // Reached after every element was checked without an early return, in hotplate mode,
            // or after a parse failure.
            return null;
        }

        /**
         * Runs on the main thread after the check. It closes the progress dialog, offers the login
         * screen for a null or empty reply, and blocks ordering with an alert when `failed` is
         * set.
         */
        protected void onOnlineRefillResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.cancel();

            // Null and empty are both treated as invalid access here, unlike in
            // `BookingTask.showBookingResult`.
            if (responseXml == null || responseXml.isEmpty()) {
                mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    public void run() {
                        paymentLayout.setVisibility(View.GONE);
                        orderNowButton.setClickable(false);
                        new AlertDialog.Builder(LpgRefill.this, R.style.AppTheme_Dialog)
                                .setIcon(R.drawable.app_logo)
                                .setTitle("Invalid Access")
                                .setMessage("Invalid access! Please login again")
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LoginLauncher.openLoginScreen(LpgRefill.this, "Invalid access! Please login again");

                                            }
                                        }).show();
                    }
                });
            }
            // Independent of the reply check above. `failed` is true only for a "false" status or
            // a parse exception.
            if (failed) {
                paymentLayout.setVisibility(View.GONE);
                orderNowButton.setClickable(false);
                AlertHelper.showAlert(LpgRefill.this,
                        result);

            }
        }

        /**
         * Runs on the worker thread; the arguments are forwarded but not used by
         * `checkOnlineRefill`.
         */
        @Override
        protected String doInBackground(String... params) {
            return checkOnlineRefill(params);

        }

        /**
         * Hands the result to the main-thread handler method.
         */
        @Override
        protected void onPostExecute(String result) {
            onOnlineRefillResult(result);
        }

        /**
         * Creates the progress dialog that `onOnlineRefillResult` later cancels, and resets the
         * shared flags before the request starts.
         */
        @Override
        protected void onPreExecute() {
            failed = false;
            progressDialog = new ProgressDialog(LpgRefill.this);
            progressDialog.setMessage("Loading Data...");
            progressDialog.setCancelable(false);
            cancelled = false;

            progressDialog.show();
        }

    }


}
