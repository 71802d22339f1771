/*
 * Screen where a logged-in user sends a subject and message to their distributor, with a slide-out
 * navigation drawer that links to the app's other screens. onCreate copies session values from the
 * "MyPref" preferences into LoginActivity's static fields, fills the distributor labels from them
 * and attaches click listeners to the drawer rows. Submit checks both inputs and then runs
 * ContactLoadTask. Its background step picks fetchDistributor or sendContactMessage by the static
 * mode string, then calls finishTask, which posts showDistributorInfo or showSendResult to the
 * main thread. The request methods leave their outcome in shared fields (response, hasError,
 * maintenance, contactStatus and the distributor strings), and the show methods read those fields
 * afterwards, so the post must come after the request.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// class provides the interface for contact functionality
public class Contact extends Activity {
    // Declarations
    String distributorName;
    /**
     * Together with distributorName above and distributorPhone below, this holds text taken from a
     * fetchDistributor reply. Each DistributorInfo element overwrites the previous one, so the
     * last element's values remain. showDistributorInfo writes them into the three labels.
     */
    String distributorAddress;
    String distributorPhone;
    /**
     * Set from the inputs when submit is pressed, together with subject below; sendContactMessage
     * sends them as the "message" and "subject" multipart parts.
     */
    String message;
    String subject;
    /**
     * Text of the Status child of each DistributorInfo element, overwritten per element like the
     * other distributor fields.
     */
    String distributorStatus;
    /**
     * Text of the Status element in a Contact reply. showSendResult compares it, ignoring case,
     * with "true" and "false" to choose the success or failure dialog.
     */
    String contactStatus;
    NetworkChecker network;
    TextView distributorNameView;
    TextView distributorAddressView;
    TextView distributorPhoneView;
    EditText subjectInput;
    EditText messageInput;
    /**
     * "no" makes runTask fetch distributor data and "yes" makes it send the message; the submit
     * handler sets "yes". Because the field is static, its value is shared by every Contact
     * instance in the process and outlives this one.
     */
    static String mode = "no";
    Button submitButton;
    /**
     * Checked at the start of sendContactMessage and once per element in the fetchDistributor
     * loop. Whichever check sees it true sets it back to false and returns false; onPreExecute
     * also clears it.
     */
    Boolean cancelled = false;
    /**
     * Raised when a request or its parsing throws. showSendResult tests it before anything else,
     * so a true value always produces the unexpected-error toast there; showDistributorInfo does
     * not read it.
     */
    Boolean hasError = false;
    private ContactLoadTask loadTask;
    /**
     * Main-looper handler created in the submit click; both show methods post their view updates
     * through it.
     */
    private Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Raw body of the last reply. A null or empty value makes both show methods fall back to the
     * connection-error toast.
     */
    String response = "";
    /**
     * Set to this in onCreate; listeners and toasts use it as their Context.
     */
    Context context;
    /**
     * Drawer whose content is the contact layout and whose menu is the side navigation layout;
     * drawerListener toggles it.
     */
    private MenuDrawer slidingMenu;
    /**
     * Opened in onCreate on "MyPref". It supplies the endpoint URLs ("distributor",
     * "contactdealer"), the "userid" token header and the session values restored into
     * LoginActivity.
     */
    SharedPreferences prefs;

    RelativeLayout homeLayout;
    /**
     * Expandable sections of the drawer menu. Each toggle listener flips one of these between GONE
     * and VISIBLE and swaps the matching arrow below.
     */
    RelativeLayout profileInnerLayout, logoutLayout, changeDistributorInnerLayout, preferInnerLayout, mechanicInnerLayout, surrenderInnerLayout, dbcInnerLayout, bookInnerLayout;
    ImageView downArrowProfile, downArrowChange, downArrowDbc, downArrowBook, downArrowSurrender, downArrowMechanic, downArrowPrefer;

    /**
     * When true, enables the Log.i calls in showSendResult and lpgRefillListener.
     */
    boolean debug = false;

    // reading input stream
    public String readStream(InputStream is) throws IOException {
        // No charset is given, so the bytes are decoded with the platform default. readLine drops
        // line terminators, so a body "<a>\n<b>\n" comes back as "<a><b>". That is harmless for
        // the XML parsed here, but it changes any text that spans lines.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        // The underlying stream is closed only after every line has been read.
        is.close();
        return sb.toString();
    }

    /**
     * Set when a reply parses but lacks the expected top-level element. The show methods then show
     * the maintenance toast instead of data or a dialog.
     */
    boolean maintenance = false;

    // calling REST Service and fetching distributor data
    public boolean fetchDistributor() {
        // Posts the session hashKey to the URL stored under "distributor" and parses the XML reply
        // into the distributor fields. It returns false only when cancellation is seen inside the
        // parse loop. Otherwise it returns true, including after failures, which it reports
        // through hasError, maintenance and response so that finishTask still runs. If no URL is
        // stored, it makes no request and leaves response as it was.
        try {
            String responseStr = null;
            // A missing or empty "distributor" preference skips the whole request, and the method
            // returns true without changing response or the distributor fields.
            String urlString = prefs.getString("distributor", null);
            if (urlString != null && urlString.length() > 0) {
                HttpClient httpClient = new DefaultHttpClient();
                BasicHttpContext localContext = new BasicHttpContext();

                HttpPost httpPost = new HttpPost(urlString);
                // Multipart body in browser-compatible mode, carrying one text part.
                MultipartEntity reqEntity1 = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                // LoginActivity.hashKey is restored from the "hashkey" preference in onCreate, so
                // this sends whatever value was stored at login.
                reqEntity1.addPart("hashKey", new StringBody(LoginActivity.hashKey));

                httpPost.setEntity(reqEntity1);
                HttpResponse response = httpClient.execute(httpPost, localContext);
                if (response != null) {
                    // The reply body is read in full into responseStr. It stays null if either the
                    // reply or its content stream is null.
                    InputStream is = response.getEntity().getContent();
                    if (is != null) {
                        responseStr = readStream(is);
                        if (responseStr != null && responseStr.length() > 0) {

                        }
                    }
                }
                // Stored even when null, so that showDistributorInfo can tell a missing reply from
                // a successful one.
                this.response = responseStr;
                if (responseStr != null && !responseStr.isEmpty()) {
                    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                            .newInstance();
                    // Entity references are kept as reference nodes in the DOM instead of being
                    // replaced by their text.
                    docBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder docBuilder = docBuilderFactory
                            .newDocumentBuilder();
                    InputSource inputSource = new InputSource();
                    // The reply is already a decoded String, so it is fed to the parser as a
                    // character stream.
                    inputSource.setCharacterStream(new StringReader(responseStr));
                    Document doc = docBuilder.parse(inputSource);
                    // normalize merges adjacent text nodes. That way, getChildNodes().item(0)
                    // below yields the element's whole text and not just its first fragment.
                    doc.getDocumentElement().normalize();
                    NodeList masterNode = doc
                            .getElementsByTagName("DistributorInfo");
                    // A well-formed reply with no DistributorInfo element is treated as the server
                    // being under maintenance, not as an error.
                    if (masterNode != null && masterNode.getLength() > 0) {

                        for (int i = 0; i < masterNode.getLength(); i++) {
                            // checking for cancel click
                            if (cancelled) {
                                cancelled = false;
                                return false;
                            }

                            Element distributorDetails = (Element) masterNode
                                    .item(i);
                            // If an expected child tag is missing, item(0) is null and the
                            // getChildNodes call throws. The outer catch then sets hasError and
                            // the method still returns true.
                            Element status = (Element) distributorDetails
                                    .getElementsByTagName("Status").item(0);
                            distributorStatus = ApiClient.nodeText(status
                                    .getChildNodes().item(0));

                            Element distributor = (Element) distributorDetails
                                    .getElementsByTagName("Distributor").item(0);
                            distributorName = ApiClient.nodeText(distributor
                                    .getChildNodes().item(0));

                            Element distAddress = (Element) distributorDetails
                                    .getElementsByTagName("DistAddress")
                                    .item(0);
                            distributorAddress = ApiClient.nodeText(distAddress
                                    .getChildNodes().item(0));

                            Element distPhone = (Element) distributorDetails
                                    .getElementsByTagName("DistPhone").item(0);
                            distributorPhone = ApiClient.nodeText(distPhone
                                    .getChildNodes().item(0));

                        }
                    } else {
                        // maintaince screen flag changed to true
                        maintenance = true;
                    }
                } else {
                    // This method runs on the background thread, so the dialog is posted to the
                    // main looper. It opens when the reply is null or empty; pressing "Yes" sends
                    // the user back to the login screen with the same message.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new android.support.v7.app.AlertDialog.Builder(Contact.this, R.style.AppTheme_Dialog).setIcon(R.drawable.app_logo).setTitle("Invalid Access")
                                    .setMessage("Invalid access! Please login again")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LoginLauncher.openLoginScreen(Contact.this, "Invalid access! Please login again");
                                        }
                                    }).show();
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Network, parse and null-element failures all end here and are only printed and
            // flagged. The method still returns true so that the result step and the dialog
            // dismissal run.
            System.out.println("XML Pasing Excpetion = " + e);
            hasError = true;
        }

        return true;
    }

    // displays distributor info
    public void showDistributorInfo() {
        // The handler must already exist, because the body runs on the main thread through it. The
        // order is: re-enable submit, then either fill the labels, show the maintenance toast, or
        // show the connection toast when response is null or empty. hasError is not consulted
        // here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Undoes the disable done in onPreExecute whichever branch follows.
                    submitButton.setEnabled(true);
                    if (response != null && !response.isEmpty()) {
                        if (!maintenance) {
                            distributorNameView.setText(distributorName);
                            distributorAddressView.setText(distributorAddress);
                            distributorPhoneView.setText(distributorPhone);
                        } else {
                            Toast.makeText(context,
                                    R.string.maintaince_message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context,
                                R.string.connection_error_message,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // sending the subject and message to the distributor
    public boolean sendContactMessage() {
        // Returns false only when cancellation was requested before the request started; in that
        // case nothing is sent and finishTask is skipped. On every other path it returns true and
        // reports the outcome through hasError, response, maintenance and contactStatus.
        try {
            // checking for cancel click
            if (cancelled) {
                cancelled = false;
                return false;
            }
            // Cleared here so that a previous failure cannot decide this call's result.
            hasError = false;
        } catch (Exception e) {
            hasError = true;
        }
        try {
            String responseStr = null;
            // Without a "contactdealer" URL nothing is sent, hasError stays false and response
            // keeps its earlier value.
            String urlString = prefs.getString("contactdealer", null);
            if (urlString != null && urlString.length() > 0) {
                HttpClient httpClient = new DefaultHttpClient();
                BasicHttpContext localContext = new BasicHttpContext();

                HttpPost httpPost = new HttpPost(urlString);
                MultipartEntity reqEntity1 = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                // "token" carries the stored user id, or an empty string if none is stored.
                // "deviceID" carries the device's ANDROID_ID setting.
                httpPost.addHeader("token", prefs.getString("userid", ""));
                httpPost.addHeader("deviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                // The part name comes from LoginActivity.hashKeyName here, while fetchDistributor
                // uses the literal name "hashKey".
                reqEntity1.addPart(LoginActivity.hashKeyName, new StringBody(LoginActivity.hashKey));
                // access_token carries whatever ApiClient.encodeBase64 returns for
                // ApiClient.apiKey.
                reqEntity1.addPart("access_token", new StringBody(ApiClient.encodeBase64(ApiClient.apiKey)));
                // subject and message were read from the inputs by the submit click before the
                // task was started.
                reqEntity1.addPart("subject", new StringBody(subject));
                reqEntity1.addPart("message", new StringBody(message));

                httpPost.setEntity(reqEntity1);
                HttpResponse response = httpClient.execute(httpPost, localContext);
                if (response != null) {
                    InputStream is = response.getEntity().getContent();
                    if (is != null) {
                        responseStr = readStream(is);

                        if (responseStr != null && responseStr.length() > 0) {

                        }
                    }
                }
                // Saved before parsing so that showSendResult can tell an empty reply from a
                // parsed one.
                this.response = responseStr;
                if (responseStr != null && responseStr.length() > 0) {
                    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                            .newInstance();
                    docBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder docBuilder = docBuilderFactory
                            .newDocumentBuilder();
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(responseStr));
                    Document doc = docBuilder.parse(inputSource);
                    doc.getDocumentElement().normalize();
                    // Each Contact element overwrites contactStatus, so with several elements the
                    // last Status decides the dialog.
                    NodeList masterNode = doc.getElementsByTagName("Contact");
                    if (masterNode != null && masterNode.getLength() > 0) {
                        for (int i = 0; i < masterNode.getLength(); i++) {
                            Element contactElement = (Element) masterNode
                                    .item(i);
                            Element status = (Element) contactElement
                                    .getElementsByTagName("Status").item(0);
                            contactStatus = ApiClient.nodeText(status
                                    .getChildNodes().item(0));
                        }
                    } else {
                        // maintaince screen flag changed to true
                        maintenance = true;
                    }
                } else {
                    // Same invalid-access dialog as in fetchDistributor, shown when the reply is
                    // null or empty.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new android.support.v7.app.AlertDialog.Builder(Contact.this, R.style.AppTheme_Dialog).setIcon(R.drawable.app_logo).setTitle("Invalid Access")
                                    .setMessage("Invalid access! Please login again")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LoginLauncher.openLoginScreen(Contact.this, "Invalid access! Please login again");
                                        }
                                    }).show();
                        }
                    });
                }
                // Reached only when a URL was present and nothing above threw.
                hasError = false;
            }
        } catch (Exception e) {
            System.out.println("XML Pasing Excpetion = " + e);
            // An UnknownHostException leaves hasError false, since it was reset earlier in this
            // call, and clears response, so showSendResult shows the connection toast.
            if (!(e instanceof UnknownHostException)) {
                // On a parse or other failure, response may still hold the body that failed to
                // parse. showSendResult checks hasError first, so the user sees the
                // unexpected-error toast rather than a status dialog.
                hasError = true;
            } else {
                response = null;
            }
        }
        // True even after a failure, so that finishTask always shows a result and closes the
        // progress dialog.
        return true;
    }

    // showing send result
    public void showSendResult() {
        // Runs on the main thread through handler and checks in this order: hasError gives the
        // unexpected-error toast; a non-empty response gives the maintenance toast or a status
        // dialog; anything else gives the connection toast. If contactStatus is neither "true" nor
        // "false" (ignoring case), nothing is shown. A null contactStatus throws and is only
        // printed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (debug)
                        Log.i("error", "flag is" + maintenance);
                    // Re-enabled before any branch, so the user can submit again after every
                    // outcome that reaches this point.
                    submitButton.setEnabled(true);
                    if (hasError) {
                        Toast.makeText(context, R.string.unexpected_string,
                                Toast.LENGTH_SHORT).show();
                    } else if (response != null && !response.isEmpty()) {
                        AlertDialog alertDialog;
                        if (!maintenance) {
                            // For example, a reply of <Contact><Status>TRUE</Status></Contact>
                            // matches here despite the case difference. It clears both inputs,
                            // hides the keyboard and shows the thank-you dialog.
                            if (contactStatus.equalsIgnoreCase("true")) {
                                subjectInput.setText("");
                                messageInput.setText("");
                                // Each input has its own window token, so the keyboard is hidden
                                // once per field.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(subjectInput
                                        .getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(messageInput
                                        .getWindowToken(), 0);
                                alertDialog = new AlertDialog.Builder(
                                        Contact.this).create();
                                alertDialog.setTitle("");
                                alertDialog
                                        .setMessage("Thank You! Your message has been sent to your distributor");
                                // Pressing OK opens the home screen on top without finishing this
                                // activity.
                                alertDialog.setButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Intent i = new Intent(
                                                        Contact.this,
                                                        home.class);
                                                startActivity(i);
                                            }
                                        });
                                alertDialog.show();
                            } else if (contactStatus.equalsIgnoreCase("false")) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(subjectInput
                                        .getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(messageInput
                                        .getWindowToken(), 0);
                                alertDialog = new AlertDialog.Builder(
                                        Contact.this).create();
                                alertDialog.setTitle("");
                                alertDialog
                                        .setMessage("Sorry!!. Message sending failed.");
                                alertDialog.setButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            // The body is empty because the dialog closes itself
                                            // when its button is pressed.
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        });
                                alertDialog.show();
                            }
                        } else {
                            Toast.makeText(context,
                                    R.string.maintaince_message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context,
                                R.string.connection_error_message,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // on create override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the window and custom title, attaches the drawer, restores the session from
        // preferences and wires the menu rows. It then shows the stored distributor details and
        // installs the submit handler that starts ContactLoadTask.
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is set, so this comes before
        // setContentView; setFeatureInt then installs the title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.contact);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title_bar);
        // Keeps the soft keyboard closed when the screen opens, even though it has text inputs.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        context = this;

        // sliding menu
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            slidingMenu = MenuDrawer.attach(Contact.this);
        } else {
            slidingMenu = MenuDrawer.attach(Contact.this);
        }

        // slidingMenu keeps the drawer from this call. Its content is the contact layout and its
        // menu is side_navigation, which hold the views looked up below.
        slidingMenu = MenuDrawer.attach(Contact.this);
        slidingMenu.setContentView(R.layout.contact);
        slidingMenu.setMenuView(R.layout.side_navigation);

        // Both this activity and logoutListener use the same "MyPref" file.
        prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Session values are copied from preferences into LoginActivity's static fields. Missing
        // keys become empty strings; logout removes these keys by writing null, so after logout
        // they come back as "".
        LoginActivity.consumerAddress = prefs.getString("consumer_add", "");
        LoginActivity.consumerContactType = prefs.getString("consumer_contact", "");
        LoginActivity.consumerEmail = prefs.getString("consumer_email", "");
        LoginActivity.consumerName = prefs.getString("consumer_name", "");
        LoginActivity.consumerNumber = prefs.getString("consumer_no", "");
        LoginActivity.consumerPhone1 = prefs.getString("consumer_phone1", "");
        LoginActivity.consumerPhone2 = prefs.getString("consumer_phone2", "");

        LoginActivity.distributorAddress = prefs.getString("dist_add", "");
        LoginActivity.distributorName = prefs.getString("dist_name", "");
        LoginActivity.distributorContact = prefs.getString("dist_contact", "");
        LoginActivity.distributorEmail = prefs.getString("dist_email", "");
        LoginActivity.distributorName = prefs.getString("dist_name", "");

        // hashKey restored here is the value both request methods send.
        LoginActivity.userId = prefs.getString("userid", "");
        LoginActivity.androidId = prefs.getString("androidid", "");
        LoginActivity.hashKey = prefs.getString("hashkey", "");

        // The drawer button hides the keyboard and opens or closes the menu through
        // drawerListener.
        ImageView openMenu = (ImageView) findViewById(R.id.drawer_button);
        openMenu.setOnClickListener(drawerListener);

        // Each section header toggles its inner layout, and each inner row opens a separate screen
        // through its own listener.
        bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
        RelativeLayout bookCyclinderLayout = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
        bookCyclinderLayout.setOnClickListener(bookToggleListener);

        RelativeLayout bookInnerFirstChildLayout = (RelativeLayout) findViewById(R.id.book_inner_first_rl);

        RelativeLayout changeDistributorLayout = (RelativeLayout) findViewById(R.id.change_distributor_rl);
        changeDistributorLayout.setOnClickListener(changeDistributorToggleListener);

        changeDistributorInnerLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);

        RelativeLayout dbcLayout = (RelativeLayout) findViewById(R.id.dbc_rl);
        dbcLayout.setOnClickListener(dbcToggleListener);

        dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);

        RelativeLayout surrenderLayout = (RelativeLayout) findViewById(R.id.surrender_rl);
        surrenderLayout.setOnClickListener(surrenderToggleListener);

        surrenderInnerLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);

        RelativeLayout preferLayout = (RelativeLayout) findViewById(R.id.prefer_rl);
        preferLayout.setOnClickListener(preferToggleListener);

        preferInnerLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);

        RelativeLayout mechanicLayout = (RelativeLayout) findViewById(R.id.mechanic_rl);
        mechanicLayout.setOnClickListener(mechanicToggleListener);

        mechanicInnerLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);

        RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.profile_rl);
        profileLayout.setOnClickListener(profileToggleListener);

        profileInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);

        logoutLayout = (RelativeLayout) findViewById(R.id.logout_rl);
        logoutLayout.setOnClickListener(logoutListener);

        // Arrow icons swap between up and down in the toggle listeners to match their section's
        // visibility.
        downArrowBook = (ImageView) findViewById(R.id.down_arrow_book);
        downArrowChange = (ImageView) findViewById(R.id.down_arrow_change);
        downArrowDbc = (ImageView) findViewById(R.id.down_arrow_dbc);
        downArrowMechanic = (ImageView) findViewById(R.id.down_arrow_mech);
        downArrowPrefer = (ImageView) findViewById(R.id.down_arrow_prefer);
        downArrowProfile = (ImageView) findViewById(R.id.down_arrow_profile);
        downArrowSurrender = (ImageView) findViewById(R.id.down_arrow_surender);

        homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
        homeLayout.setOnClickListener(homeListener);

        bookInnerFirstChildLayout.setOnClickListener(lpgRefillListener);

        RelativeLayout bookInnerSecondChildLayout = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
        bookInnerSecondChildLayout.setOnClickListener(refillHistoryListener);

        RelativeLayout bookInnerThirdChildLayout = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
        bookInnerThirdChildLayout.setOnClickListener(cancelBookingListener);

        RelativeLayout dbcInnerFirstLayout = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
        dbcInnerFirstLayout.setOnClickListener(dbcBookingListener);

        RelativeLayout surrenderInnerFirstLayout = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
        surrenderInnerFirstLayout.setOnClickListener(surrenderListener);

        RelativeLayout mechanicInnerFirstLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
        mechanicInnerFirstLayout.setOnClickListener(lpgHotplateListener);

        RelativeLayout mechanicInnerSecondLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
        mechanicInnerSecondLayout.setOnClickListener(hotplateHistoryListener);

        RelativeLayout profileInnerFirstLayout = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
        profileInnerFirstLayout.setOnClickListener(profileListener);

        RelativeLayout surrenderInnerSecondLayout = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
        surrenderInnerSecondLayout.setOnClickListener(cancelSurrenderListener);

        RelativeLayout mechanicInnerThirdLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
        mechanicInnerThirdLayout.setOnClickListener(cancelHotplateListener);

        RelativeLayout profileInnerSecondLayout = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
        profileInnerSecondLayout.setOnClickListener(changeUsernameListener);

        RelativeLayout profileInnerThirdLayout = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
        profileInnerThirdLayout.setOnClickListener(changePasswordListener);

        RelativeLayout changeDistributorInnerFirstLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
        changeDistributorInnerFirstLayout.setOnClickListener(changeDistributorListener);

        RelativeLayout changeDistributorInnerSecondLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
        changeDistributorInnerSecondLayout.setOnClickListener(cancelChangeDistributorListener);

        RelativeLayout preferInnerFirstLayout = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
        preferInnerFirstLayout.setOnClickListener(ptdListener);

        RelativeLayout preferInnerSecondLayout = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
        preferInnerSecondLayout.setOnClickListener(ptdCancelListener);

        RelativeLayout contactLayout = (RelativeLayout) findViewById(R.id.contact_rl);
        contactLayout.setOnClickListener(contactListener);

        RelativeLayout dbcInnerSecondLayout = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
        dbcInnerSecondLayout.setOnClickListener(dbcCancelListener);

        RelativeLayout preferInnerThirdLayout = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
        preferInnerThirdLayout.setOnClickListener(preferPtdListener);

        // Change background by default
        contactLayout.setBackgroundResource(R.color.blue_hover);
        // Highlights this screen's own menu entry with the hover colour, a white icon and white
        // text.
        ImageView contactIcon = (ImageView) findViewById(R.id.contact_rl_icon);
        contactIcon.setBackgroundResource(R.drawable.home_icon_navi_white);
        TextView contactMenu = (TextView) findViewById(R.id.contact_tv);
        contactMenu.setTextColor(Color.WHITE);

        RelativeLayout bankSeeding = (RelativeLayout) findViewById(R.id.bank_seed_rl);
        bankSeeding.setOnClickListener(bankSeedListener);

        RelativeLayout aadharSeeding = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
        aadharSeeding.setOnClickListener(aadharSeedListener);

        // Used by the submit handler to skip the request when the device is offline.
        network = new NetworkChecker(this);
        TextView contactTitle = (TextView) findViewById(R.id.title_tv);
        contactTitle.setText("Contact Distributor");

        distributorNameView = (TextView) findViewById(R.id.txtdisnamecontact1);
        distributorAddressView = (TextView) findViewById(R.id.txtaddresscontact1);
        distributorPhoneView = (TextView) findViewById(R.id.txtphonecontact1);
        subjectInput = (EditText) findViewById(R.id.edtsubjectcontact);
        messageInput = (EditText) findViewById(R.id.edtmessagecontact);
        submitButton = (Button) findViewById(R.id.btnsubmitcontact);

        // The labels start from stored login values and are not fetched; only showDistributorInfo
        // replaces them.
        distributorNameView.setText(LoginActivity.distributorName);
        distributorAddressView.setText(LoginActivity.distributorAddress);
        distributorPhoneView.setText(LoginActivity.distributorContact);

        // click events for submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Set before validation, so the next task run always sends the message.
                mode = "yes";
                messageInput.clearFocus();
                subjectInput.clearFocus();
                // Both values are read on every press, so the task sends exactly what was typed at
                // that moment.
                message = messageInput.getText().toString();
                subject = subjectInput.getText().toString();
                // The subject is checked first. For example, subject "Gas" with an empty message
                // reaches the final else and shows "Please enter message".
                if (subject.equalsIgnoreCase("")) {
                    Toast.makeText(Contact.this, "Please enter subject",
                            Toast.LENGTH_SHORT).show();
                } else if (!message.equalsIgnoreCase("")) {
                    // When offline, a toast is shown and no task is created, so the button stays
                    // enabled.
                    if (network.isConnected()) {
                        // showDistributorInfo and showSendResult post through this handler, so it
                        // has to be non-null before the task starts.
                        handler = new Handler(Looper.getMainLooper());
                        // A new task is created for each press, since an AsyncTask instance can be
                        // executed only once.
                        loadTask = new ContactLoadTask(Contact.this);
                        loadTask.execute();
                    } else {
                        Toast.makeText(Contact.this,
                                R.string.connection_error_message,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Contact.this, "Please enter message",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts BankSeeding through the stored context, which is this activity.
     */
    View.OnClickListener bankSeedListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent bankSeedIntent = new Intent(context, BankSeeding.class);
            context.startActivity(bankSeedIntent);
        }
    };

    View.OnClickListener aadharSeedListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * Opens PTD with the extra "mode" set to 1, while ptdListener opens the same screen without
     * that extra.
     */
    View.OnClickListener preferPtdListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent ptdChangeIntent = new Intent(context, PTD.class);
            ptdChangeIntent.putExtra("mode", 1);
            startActivity(ptdChangeIntent);
        }
    };

    View.OnClickListener dbcCancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent cancelDBCIntent = new Intent(context, CancelDBCRequest.class);
            startActivity(cancelDBCIntent);
        }
    };

    View.OnClickListener dbcBookingListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent dbcIntent = new Intent(context, DBCBooking.class);
            startActivity(dbcIntent);
        }
    };

    View.OnClickListener surrenderListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent surrenderIntent = new Intent(context, Surrender.class);
            startActivity(surrenderIntent);
        }
    };

    View.OnClickListener changeDistributorListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent changeDistributorIntent = new Intent(context,
                    ChangeDistributor.class);
            startActivity(changeDistributorIntent);
        }
    };

    View.OnClickListener ptdListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent ptdChangeIntent = new Intent(context,
                    PTD.class);
            startActivity(ptdChangeIntent);
        }
    };

    View.OnClickListener ptdCancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent ptdCancelIntent = new Intent(context,
                    PTDcancel.class);
            startActivity(ptdCancelIntent);
        }
    };

    View.OnClickListener cancelChangeDistributorListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent cancelChangeDistributorIntent = new Intent(context,
                    CancelChangeDistributor.class);
            startActivity(cancelChangeDistributorIntent);
        }
    };

    View.OnClickListener changePasswordListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent changePassIntent = new Intent(context, ChangePassword.class);
            startActivity(changePassIntent);
        }
    };

    View.OnClickListener changeUsernameListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent changeUsernameIntent = new Intent(context, ChangeUsername.class);
            startActivity(changeUsernameIntent);
        }
    };

    View.OnClickListener cancelSurrenderListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent cancelSurrenderIntent = new Intent(context, CancelSurrenderConnection.class);
            startActivity(cancelSurrenderIntent);
        }
    };

    View.OnClickListener cancelHotplateListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent cancelHotplateIntent = new Intent(context, CancelHotplateRequest.class);
            startActivity(cancelHotplateIntent);
        }
    };

    View.OnClickListener profileListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent profileIntent = new Intent(context, profile.class);
            startActivity(profileIntent);
        }
    };

    View.OnClickListener lpgHotplateListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            // Sets the static home.serviceType to "hotplate" before opening LpgRefill, the same
            // screen lpgRefillListener opens with "lpg".
            home.serviceType = "hotplate";
            Intent lpgHotplateIntent = new Intent(context, LpgRefill.class);
            startActivity(lpgHotplateIntent);
        }
    };

    View.OnClickListener cancelBookingListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent cancelBookingIntent = new Intent(context, CancelBooking.class);
            startActivity(cancelBookingIntent);
        }
    };

    View.OnClickListener hotplateHistoryListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent hotplateHistoryIntent = new Intent(context, HotplateHistory.class);
            startActivity(hotplateHistoryIntent);
        }
    };

    View.OnClickListener homeListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent homeIntent = new Intent(context, home.class);
            startActivity(homeIntent);
        }
    };

    View.OnClickListener lpgRefillListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            // Sets the static home.serviceType to "lpg" before opening LpgRefill.
            home.serviceType = "lpg";
            if (debug)
                Log.i("in", "new book listner");
            Intent lpgIntent = new Intent(context, LpgRefill.class);
            startActivity(lpgIntent);
        }
    };

    View.OnClickListener refillHistoryListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent refillHistoryIntent = new Intent(context, RefillHistory.class);
            startActivity(refillHistoryIntent);
        }
    };

    View.OnClickListener bookToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only GONE counts as collapsed, so a section in any other state is collapsed on the
            // next click. The other toggle listeners below follow the same pattern.
            if (bookInnerLayout.getVisibility() == View.GONE) {
                bookInnerLayout.setVisibility(View.VISIBLE);
                downArrowBook.setBackgroundResource(R.drawable.arrowup);
            } else {
                bookInnerLayout.setVisibility(View.GONE);
                downArrowBook.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    View.OnClickListener profileToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (profileInnerLayout.getVisibility() == View.GONE) {
                profileInnerLayout.setVisibility(View.VISIBLE);
                downArrowProfile.setBackgroundResource(R.drawable.arrowup);
            } else {
                profileInnerLayout.setVisibility(View.GONE);
                downArrowProfile.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    View.OnClickListener changeDistributorToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (changeDistributorInnerLayout.getVisibility() == View.GONE) {
                changeDistributorInnerLayout.setVisibility(View.VISIBLE);
                downArrowChange.setBackgroundResource(R.drawable.arrowup);
            } else {
                changeDistributorInnerLayout.setVisibility(View.GONE);
                downArrowChange.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    View.OnClickListener dbcToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (dbcInnerLayout.getVisibility() == View.GONE) {
                dbcInnerLayout.setVisibility(View.VISIBLE);
                downArrowDbc.setBackgroundResource(R.drawable.arrowup);
            } else {
                dbcInnerLayout.setVisibility(View.GONE);
                downArrowDbc.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    View.OnClickListener surrenderToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (surrenderInnerLayout.getVisibility() == View.GONE) {
                surrenderInnerLayout.setVisibility(View.VISIBLE);
                downArrowSurrender.setBackgroundResource(R.drawable.arrowup);
            } else {
                surrenderInnerLayout.setVisibility(View.GONE);
                downArrowSurrender.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    View.OnClickListener preferToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (preferInnerLayout.getVisibility() == View.GONE) {
                preferInnerLayout.setVisibility(View.VISIBLE);
                downArrowPrefer.setBackgroundResource(R.drawable.arrowup);
            } else {
                preferInnerLayout.setVisibility(View.GONE);
                downArrowPrefer.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    View.OnClickListener mechanicToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mechanicInnerLayout.getVisibility() == View.GONE) {
                mechanicInnerLayout.setVisibility(View.VISIBLE);
                downArrowMechanic.setBackgroundResource(R.drawable.arrowup);
            } else {
                mechanicInnerLayout.setVisibility(View.GONE);
                downArrowMechanic.setBackgroundResource(R.drawable.arrowdown);
            }
        }
    };

    View.OnClickListener contactListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens another Contact screen on top of this one.
            Intent contactIntent = new Intent(context, Contact.class);
            startActivity(contactIntent);
        }
    };

    View.OnClickListener logoutListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            // Logout clears the session in memory and in preferences, then returns to login and
            // finishes this screen.
            SharedPreferences mprefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mprefs.edit();

            // The static session fields are emptied so that screens still in memory no longer see
            // the old user.
            LoginActivity.consumerAddress = "";
            LoginActivity.consumerContactType = "";
            LoginActivity.consumerEmail = "";
            LoginActivity.consumerName = "";
            LoginActivity.consumerNumber = "";
            LoginActivity.consumerPhone1 = "";
            LoginActivity.consumerPhone2 = "";

            LoginActivity.distributorAddress = "";
            LoginActivity.distributorName = "";
            LoginActivity.distributorContact = "";
            LoginActivity.distributorEmail = "";
            LoginActivity.distributorName = "";

            editor.putBoolean("logout", true);

            // Writing null removes each key, so later reads fall back to their defaults, as
            // onCreate's "" defaults show.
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

            // Removing the user id and hash key also blanks the "token" header and hashKey sent by
            // later requests.
            editor.putString("userid", null);
            editor.putString("androidid", null);
            editor.putString("hashkey", null);

            // commit writes synchronously, so the cleared values are on disk before the login
            // screen starts.
            editor.commit();

            Intent loginIntent = new Intent(context, LoginActivity.class);
            // CLEAR_TOP closes the activities above an existing LoginActivity in the task, so Back
            // cannot return to a logged-in screen.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();
        }
    };

    // click event for drawer
    View.OnClickListener drawerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard so it does not cover the menu when the drawer opens.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(subjectInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            slidingMenu.toggleMenu();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and opens home instead of returning to whatever screen was
        // before. Other keys are not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Intent i = new Intent(context,
                    home.class);
            startActivity(i);
        }
        return false;
    }

    // loading data
    public class ContactLoadTask extends AsyncTask {

        /**
         * The activity that owns the progress dialog created in onPreExecute.
         */
        private Activity activity;

        public ContactLoadTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread and delegates to runTask.
            return runTask(params);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work. It resets the flags, disables
            // submit to block a second request, and shows the progress dialog.
            hasError = false;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading Data...");
            cancelled = false;
            submitButton.setEnabled(false);
            progressDialog.show();
        }

        /**
         * Chooses the request by mode. When the chosen method returns false (cancelled),
         * finishTask is skipped, so neither a result post nor the dialog dismissal happens. A mode
         * other than "no" or "yes" does nothing.
         */
        protected Void runTask(Object... params) {
            if (mode.equalsIgnoreCase("no")) {
                boolean buildResult = fetchDistributor();
                if (buildResult) {
                    finishTask();
                }
            } else if (mode.equalsIgnoreCase("yes")) {
                boolean buildResult = sendContactMessage();
                if (buildResult) {
                    finishTask();
                }
            }
            return null;
        }

        /**
         * Called on the background thread after the request. The show method only posts its work
         * to the main thread, and then the progress dialog is closed.
         */
        protected void finishTask() {
            if (mode.equalsIgnoreCase("no")) {
                showDistributorInfo();
            }
            if (mode.equalsIgnoreCase("yes")) {
                showSendResult();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    @Deprecated
    public Object onRetainNonConfigurationInstance() {
        // stopping progress dialog when the activity is recreated
        if (progressDialog != null && progressDialog.isShowing()) {
            // Closes the progress dialog during a configuration change, so it is not left on the
            // window of the instance being destroyed. The superclass value is returned, so nothing
            // extra is carried to the new instance.
            progressDialog.dismiss();
        }
        return super.onRetainNonConfigurationInstance();
    }
}
