/*
 * Checks a one-time code typed by the user against one passed in the launching Intent, then
 * submits a consumer signup built from the Intent's extras. Two AsyncTasks share the activity's
 * fields. SendOtpTask requests a new code and overwrites serverOtp, otpStatus and message.
 * RegisterTask posts the signup and fills status and message from the XML reply, then hands off to
 * showAlert. Both tasks write lastResponse, errorFlag and maintenanceFlag on a background thread
 * and read them in onPostExecute, so each onPreExecute clears the flags first. Padding values
 * saved in onCreate let onConfigurationChanged rebuild the field's left padding for each
 * orientation.
 */
package com.dranerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;
import com.dranerio.network.XmlFieldReader;
import com.dranerio.helper.LoginLauncher;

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

public class AskOTPActivity extends Activity {

    String androidId;
    NetworkChecker connectivityChecker;
    /**
     * Raw body of the latest reply from either task. showAlert treats null or empty as invalid
     * access, so it starts as "" rather than null.
     */
    String lastResponse = "";
    SharedPreferences mySharedPref;
    private ProgressDialog progressDialog2;
    /**
     * Starts as the "otp" extra and is replaced by each parsed resend reply. If the extra is
     * absent it stays null, so any non-empty input fails the equals check and shows "Invalid OTP".
     */
    String serverOtp;
    String enteredOtp;
    EditText otpTextField;
    TextView resendOtp;
    Button submitButton;
    private Handler mHandler;
    String status = "";
    String message = " ";
    /**
     * Only "1" keeps the user on this screen after a resend. Any other value opens the dialog that
     * leads to LoginActivity. It keeps its last value between resends.
     */
    String otpStatus = "0";
    /**
     * 0 before any submit, 1 once RegisterTask has started, 2 after a back press cancelled it.
     * onKeyDown branches on it.
     */
    int registrationState = 0;

    private RegisterTask registerTask;
    Boolean loadingFlag = false;
    Boolean errorFlag = false;
    /**
     * The next four values are the field's padding as read from the layout, before any gap is
     * added, so later recalculations start from the same base every time.
     */
    int paddingLeft;
    int paddingRight;
    int paddingTop;
    int paddingBottom;
    /**
     * Set only on JELLY_BEAN and later; it stays 0 on older versions, where it is not read.
     */
    int paddingLeftWithGap;

    boolean debugFlag = false;
    /**
     * Static, so it is shared by every instance. It is only logged, and only when debugFlag is
     * true.
     */
    static String debugValue;
    boolean maintenanceFlag = false;


    /**
     * Checks run in a fixed order. A failed request or an empty reply shows an "Invalid access"
     * dialog whose button opens the login screen. Otherwise a parse error shows a toast. Otherwise
     * the server's message appears in a dialog whose OK finishes this activity. Any exception is
     * printed instead of thrown.
     */
    public void showAlert() {
        try {
            if (ApiClient.hasError || lastResponse == null || lastResponse.isEmpty()) {
                // mHandler is only created in the submit listener, right after
                // RegisterTask.execute on the UI thread. That listener finishes before
                // onPostExecute can run, so the handler exists when RegisterTask calls this.
                mHandler.post(new Runnable() {
                    public void run() {
                        AlertDialog.Builder adb = new AlertDialog.Builder(AskOTPActivity.this,
                                R.style.AppTheme_Dialog);
                        adb.setIcon(R.drawable.app_logo);
                        adb.setTitle("Invalid Access");
                        adb.setMessage("Invalid access! Please login again");
                        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LoginLauncher.openLoginScreen(AskOTPActivity.this, "Invalid access! Please login again");
                            }
                        });
                        adb.show();
                    }
                });
            } else if (errorFlag) {
                Toast.makeText(getApplicationContext(),
                        R.string.unexpected_string,
                        Toast.LENGTH_SHORT).show();
            } else {

                final AlertDialog alert = new AlertDialog.Builder(AskOTPActivity.this).create();
                alert.setTitle("");
                alert.setMessage(message);
                alert.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                        finish();
                    }
                });
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Left padding is always rebuilt from the saved originals, so repeated rotations never add up.
     * For example, with an original left of 16px and density 2.0, the gap is 20px. Landscape on
     * JELLY_BEAN and later then gives 16+20+70 = 106, and portrait gives 16+20 = 36.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int valInPixelsLeft = 0;
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                otpTextField.setPadding(paddingLeftWithGap+70  ,
                        paddingTop, paddingRight, paddingBottom);
                otpTextField.setPadding(paddingLeftWithGap+70  ,
                        paddingTop, paddingRight, paddingBottom);
            }
            else
            {
                // Older versions never got the density gap in onCreate, so landscape adds a fixed
                // 40 pixels to the bare original instead.
                otpTextField.setPadding((this.paddingLeft+40  ),
                        paddingTop, paddingRight, paddingBottom);
                otpTextField.setPadding((this.paddingLeft+40  ),
                        paddingTop, paddingRight, paddingBottom);
            }
        }
        else if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT)
        {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // (int)(10 * scale + 0.5f) rounds to the nearest pixel. At density 1.5 it gives
                // (int)15.5 = 15.
                float scale = getResources().getDisplayMetrics().density;
                // 10dp gap converted to pixels
                valInPixelsLeft = (int) (10 * scale + 0.5f);
                otpTextField.setPadding(this.paddingLeft + valInPixelsLeft,
                        paddingTop, paddingRight, paddingBottom);
                otpTextField.setPadding(this.paddingLeft + valInPixelsLeft,
                        paddingTop, paddingRight, paddingBottom);
            }
            else
            {
                otpTextField.setPadding((this.paddingLeft  ),
                        paddingTop, paddingRight, paddingBottom);
                otpTextField.setPadding((this.paddingLeft  ),
                        paddingTop, paddingRight, paddingBottom);

            }


        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, and the custom title layout
        // can only be set with setFeatureInt after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_otp);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title_bar_with_backbutton);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageView back=(ImageView)findViewById(R.id.drawer_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        connectivityChecker = new NetworkChecker(this);
        // The expected code comes in with the launching Intent. A resend through SendOtpTask can
        // replace it later.
        serverOtp = getIntent().getStringExtra("otp");
        androidId = Settings.Secure.getString(
                getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        mySharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        otpTextField = (EditText) findViewById(R.id.et_otp);
        resendOtp = (TextView) findViewById(R.id.txtResend);
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendOtpTask resendOtpTask=new SendOtpTask(AskOTPActivity.this);
                resendOtpTask.execute();
            }
        });

        submitButton = (Button) findViewById(R.id.btn_submit_otp);
        LoginActivity.lastReply = null;
        // Saved before the gap below is applied, so onConfigurationChanged can add gaps to the
        // untouched values.
        paddingLeft = otpTextField.getPaddingLeft();
        paddingRight = otpTextField.getPaddingRight();
        paddingBottom = otpTextField.getPaddingBottom();
        paddingTop = otpTextField.getPaddingTop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final float scale = getResources().getDisplayMetrics().density;
            int valInPixelsdrawable = (int) (10 * scale + 0.5f);

            paddingLeftWithGap = paddingLeft + valInPixelsdrawable;
            // Adds the same 10dp gap that onConfigurationChanged uses in portrait, so the first
            // layout matches a later rotation back to portrait.
            otpTextField.setPadding(
                    otpTextField.getPaddingLeft() + valInPixelsdrawable,
                    otpTextField.getPaddingTop(),
                    otpTextField.getPaddingRight(),
                    otpTextField.getPaddingBottom());
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: non-empty input, then an exact, case-sensitive match with
                // serverOtp, then connectivity. The signup is sent only when all three pass.
                enteredOtp = otpTextField.getText().toString();

                if (!enteredOtp.equals("")) {
                    if (enteredOtp.equals(serverOtp)) {
                        if (connectivityChecker.isConnected()) {
                            registrationState = 1;
                            registerTask = new RegisterTask(AskOTPActivity.this);
                            // Both "NA" arguments are ignored, because doInBackground reads
                            // everything from the Intent and shared preferences.
                            registerTask.execute("NA", "NA");
                            mHandler = new Handler(Looper.getMainLooper());
                        } else {
                            Toast.makeText(
                                    AskOTPActivity.this,
                                    R.string.connection_error_message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        otpTextField.requestFocus();
                        Toast.makeText(AskOTPActivity.this,"Invalid OTP", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AskOTPActivity.this,"Please enter OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The first back press during a registration cancels the task and moves the state to 2. A
     * later back press finishes the activity. A cancelled AsyncTask does not run onPostExecute, so
     * the task's own dialog and the disabled submit button are left as they were.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while a registration was started cancels it
            if (registrationState == 1) {
                if (progressDialog2 != null) {
                    progressDialog2.dismiss();
                }
                registerTask.cancel(true);
                registrationState++;
            } else
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the signup. It reads the Intent from the outer activity and leaves its results in the
     * activity's status, message and flag fields for onPostExecute and showAlert.
     */
    public class RegisterTask extends AsyncTask<String, Void, Void> {

        private Activity activity;
        private ProgressDialog progressDialog;

        public RegisterTask(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Clears flags that a previous run of either task may have set. Submit stays disabled
            // and the dialog cannot be cancelled until onPostExecute, which blocks a second
            // concurrent signup.
            errorFlag = false;
            maintenanceFlag = false;
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setMessage("Loading Data...");
            loadingFlag = false;
            progressDialog.setCancelable(false);
            submitButton.setEnabled(false);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ApiClient api = new ApiClient(AskOTPActivity.this);
            if (debugFlag) {
                Log.i("flag", "val" + debugValue);
            }
            // Built as alternating key, value entries, so keys sit at even indexes and values at
            // odd ones; there are fourteen pairs in all. A missing extra adds null as its value.
            // "mode" is always "add".
            ArrayList<String> keysList=new ArrayList<>();
            keysList.add("bgstate");
            keysList.add(getIntent().getStringExtra("selected_state"));
            keysList.add("bgcity");
            keysList.add(getIntent().getStringExtra("selected_city"));
            keysList.add("rtbgagid1");
            keysList.add(getIntent().getStringExtra("distributor_id"));
            keysList.add("rtcon");
            keysList.add(getIntent().getStringExtra("consumer_name"));
            keysList.add("username");
            keysList.add(getIntent().getStringExtra("username"));
            keysList.add("rtebemail");
            keysList.add(getIntent().getStringExtra("consumer_email"));
            keysList.add("txtSTDCode");
            keysList.add(getIntent().getStringExtra("consumer_std_code"));
            keysList.add("txtContactNumber");
            keysList.add(getIntent().getStringExtra("consumer_landline_no"));
            keysList.add("txtMobile");
            keysList.add(getIntent().getStringExtra("consumer_mobile_no"));
            keysList.add("mode");
            keysList.add("add");
            keysList.add("rtconid");
            keysList.add(getIntent().getStringExtra("lpgID"));
            keysList.add("ConsumerTitle");
            keysList.add(getIntent().getStringExtra("consumer_title"));
            keysList.add("mobile_no_valid");
            keysList.add(getIntent().getStringExtra("mobile_no_valid"));
            keysList.add("ConsumerFirstName");
            keysList.add(getIntent().getStringExtra("consumer_first_name"));
            keysList.add("ConsumerLastName");
            keysList.add(getIntent().getStringExtra("consumer_last_name"));

            // Same alternating layout as the body. The "token" value is the stored "userid"
            // preference, and "" if none is saved.
            ArrayList<String> headers=new ArrayList<>();
            headers.add("token");
            headers.add(mySharedPref.getString("userid",""));
            headers.add("deviceID");
            headers.add( Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

            String signUpResponse = api.postConsumerSignup(keysList,
                    headers, AskOTPActivity.this);
            // Stored before parsing so showAlert can tell an empty reply from one that failed to
            // parse.
            lastResponse = signUpResponse;

            if (signUpResponse != null && signUpResponse.length() > 0) {
                // XML response available
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder db;
                try {
                    db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(signUpResponse));
                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();
                    // A reply that parses but has no SignUp element sets maintenanceFlag and
                    // leaves status and message unchanged.
                    NodeList nodeList = doc.getElementsByTagName("SignUp");
                    if (nodeList != null && nodeList.getLength() > 0) {
                        Element e = (Element) nodeList.item(0);
                        Element errorElement = (Element) e.getElementsByTagName(
                                "Status").item(0);
                        NodeList nlList = errorElement.getChildNodes();
                        // Only the first child node of each element is read, so text split by a
                        // nested element or comment is cut short.
                        status = ApiClient.nodeText(nlList.item(0));
                        errorElement = (Element) e.getElementsByTagName(
                                "Message").item(0);
                        nlList = errorElement.getChildNodes();
                        message = ApiClient.nodeText(nlList.item(0));
                    } else {
                        maintenanceFlag = true;
                    }
                } catch (ParserConfigurationException e) {
                    errorFlag = true;
                    e.printStackTrace();
                } catch (SAXException e) {
                    errorFlag = true;
                    e.printStackTrace();
                } catch (IOException e) {
                    errorFlag = true;
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // a SignUp without its Status or Message
                    errorFlag = true;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Priority is maintenanceFlag, then ApiClient.hasError, then showAlert. An empty reply
            // sets neither flag, so it falls through to showAlert, which shows the invalid-access
            // dialog.
            super.onPostExecute(result);
            submitButton.setEnabled(true);
            if (maintenanceFlag) {
                Toast.makeText(AskOTPActivity.this,
                        R.string.maintaince_message,
                        Toast.LENGTH_SHORT).show();
            } else if (ApiClient.hasError) {
                // Handle the error
                Toast.makeText(AskOTPActivity.this, R.string.unexpected_string, Toast.LENGTH_SHORT)
                        .show();
            } else {
                showAlert();
            }
            // Dismissed last, after any dialog or toast has been queued.
            this.progressDialog.dismiss();
        }
    }

    /**
     * Asks the server to send a new code to the consumer's mobile number, and takes the new
     * expected code from the reply. Its flag handling matches RegisterTask.
     */
    public class SendOtpTask extends AsyncTask<String, Void, Void> {

        private Activity activity;
        private ProgressDialog progressDialog;

        public SendOtpTask(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            errorFlag = false;
            maintenanceFlag = false;
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setMessage("Sending SMS...");
            loadingFlag = false;
            progressDialog.setCancelable(false);
            submitButton.setEnabled(false);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ApiClient api = new ApiClient(AskOTPActivity.this);
            // A single key, value pair, in the same alternating layout RegisterTask uses.
            ArrayList<String> keysList = new ArrayList<String>();
            keysList.add("mobileNumber");
            keysList.add(getIntent().getStringExtra("consumer_mobile_no"));

            ArrayList<String> headers = new ArrayList<String>();
            // The same stored "userid" goes under the header key "userId" here, not "token" as in
            // the signup.
            headers.add("userId");
            headers.add(mySharedPref.getString("userid", ""));

            String otpResponse = api.postOtp(keysList, headers, AskOTPActivity.this);
            lastResponse = otpResponse;

            if (otpResponse != null && otpResponse.length() > 0) {
                // XML response available
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder db;
                try {
                    db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(otpResponse));
                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();
                    NodeList nodeList = doc.getElementsByTagName("OtpInfo");
                    if (nodeList != null && nodeList.getLength() > 0) {
                        XmlFieldReader xmlFieldReader = new XmlFieldReader();
                        Element e = (Element) nodeList.item(0);
                        // Overwrites the code from the Intent. Later submits are checked against
                        // this resent value. If a field is absent, XmlFieldReader's return value
                        // is stored as is.
                        serverOtp = xmlFieldReader.getValue(e, "Otp");
                        otpStatus = xmlFieldReader.getValue(e, "OtpStatus");
                        message = xmlFieldReader.getValue(e, "OtpMessage");
                    } else {
                        maintenanceFlag = true;
                    }
                } catch (ParserConfigurationException e) {
                    errorFlag = true;
                    e.printStackTrace();
                } catch (SAXException e) {
                    errorFlag = true;
                    e.printStackTrace();
                } catch (IOException e) {
                    errorFlag = true;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            submitButton.setEnabled(true);

            // Unlike RegisterTask, the progress dialog is closed before any result is shown, and
            // only if it is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (maintenanceFlag) {
                Toast.makeText(AskOTPActivity.this,
                        R.string.maintaince_message,
                        Toast.LENGTH_SHORT).show();
            } else if (ApiClient.hasError) {
                // Handle the error
                Toast.makeText(AskOTPActivity.this, R.string.unexpected_string, Toast.LENGTH_SHORT)
                        .show();
            } else {

                // A status of "1" keeps the user here: the server message is toasted and the field
                // is cleared for the new code.
                if (otpStatus.equals("1")) {
                    Toast.makeText(AskOTPActivity.this,message,
                            Toast.LENGTH_SHORT).show();
                    otpTextField.requestFocus();
                    otpTextField.setText("");
                }
                else
                {
                    final AlertDialog alert = new AlertDialog.Builder(AskOTPActivity.this).create();
                    alert.setTitle("");
                    alert.setMessage(message);
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens LoginActivity without calling finish, so this activity stays
                            // on the back stack.
                            Intent intent = new Intent(AskOTPActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    alert.show();
                }

            }
        }
    }




}
