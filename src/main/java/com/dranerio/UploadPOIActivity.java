/*
 * Lets the user photograph a proof-of-identity document, then posts that photo with consumer
 * signup details from the launching intent to the server and shows the reply. Tapping upload
 * checks camera and storage permissions, requests them or starts the camera, and onActivityResult
 * encodes the returned thumbnail as Base64 and sets imageSelected. Tapping submit runs
 * PoiUploadTask, which builds key/value parameters, posts them, and parses the XML reply's SignUp
 * Status and Message into activity fields. onPostExecute then picks a toast or calls
 * showResultDialog, which reads those fields on the main thread through mainHandler. The response,
 * status, message, hasError and maintenance fields are written on the background thread and read
 * afterwards on the UI thread.
 */
package com.dranerio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UploadPOIActivity extends Activity {
    ImageView uploadedImage;
    Button uploadImageButton;
    Button submitButton;
    Spinner poiSpinner;
    /**
     * JPEG at quality 65, Base64-encoded; set only in onActivityResult and sent as the task's
     * second argument.
     */
    String imageBase64;
    NetworkChecker connectionDetector;
    /**
     * The raw server reply, even when parsing later fails; showResultDialog treats null or empty
     * as a connection error.
     */
    String response="";
    /**
     * Text of the reply's Status element; only a case-insensitive "true" counts as success in
     * showResultDialog.
     */
    String status="";
    String message="";
    String deviceId;
    boolean debug=false;
    Boolean isLoading=false;
    /**
     * Set when the reply cannot be parsed or lacks Status or Message; reset at the start of every
     * upload.
     */
    Boolean hasError=false;
    /**
     * Set when the reply parses but has no SignUp element; onPostExecute checks it before any
     * other outcome.
     */
    boolean maintenance=false;
    /**
     * Gates the submit button; set after a capture is encoded and cleared whenever the spinner
     * selection changes.
     */
    boolean imageSelected=false;
    /**
     * Created in submitPoi and used only by showResultDialog to post the dialog onto the main
     * looper.
     */
    private Handler mainHandler;
    private PoiUploadTask uploadTask;

    /**
     * Shared across instances; "btn" is the only value assigned, and both doInBackground and
     * onPostExecute act only when it matches "btn" ignoring case.
     */
    static String pendingAction;
    private final int permissionRequestCode = 321;
    /**
     * Matched in onActivityResult so that only results of the capture started by launchCamera are
     * handled.
     */
    private final int cameraRequestCode = 100;


    /**
     * Starts an upload with the selected POI type text and the encoded image as strings[0] and
     * strings[1]; when offline it returns without any message.
     */
    private void submitPoi(){
        if(connectionDetector.isConnected()){
            pendingAction="btn";
            uploadTask = new PoiUploadTask(UploadPOIActivity.this);
            uploadTask.execute(poiSpinner.getSelectedItem().toString(),imageBase64);
            // Assigning the handler after execute still works, because onPostExecute is queued on
            // the main thread and cannot run until this click handler has returned.
            mainHandler = new Handler(Looper.getMainLooper());
        }

    }

    /**
     * Both camera and external-storage write access are required; the first one missing makes the
     * result false.
     */
    private boolean hasCameraPermissions(){
        String[] permissions=new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for(String s:permissions){
            if(checkCallingOrSelfPermission(s)!=PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Below Android M the request is skipped, so no onRequestPermissionsResult callback follows.
     */
    private  void requestCameraPermissions(){
        String[] permissions=new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            requestPermissions(permissions, permissionRequestCode);
        }
    }

    /**
     * With no output location given, the camera app returns a small thumbnail bitmap in the
     * result's "data" extra.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(intent, cameraRequestCode);
    }


    /**
     * Base64 grows the data by a third, so 3000 JPEG bytes become 4000 characters, and the DEFAULT
     * flag adds a line break every 76 characters.
     */
    public String encodeBitmap(Bitmap bmp){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG,65,byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray ,Base64.DEFAULT);
    }

    public void showResultDialog() {
        // Posted to the main looper so dialogs and toasts are created on the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    Toast mToast;
                    // A non-empty reply with no client-side error leads on to the parse result;
                    // otherwise the connection error toast is shown.
                    if (!ApiClient.hasError && !(response == null || response.isEmpty())) {
                        if (hasError) {
                            mToast = Toast.makeText(getApplicationContext(), R.string.unexpected_string, Toast.LENGTH_SHORT);
                            mToast.show();
                        }
                        else {
                            AlertDialog alert1;
                            AlertDialog alertDialog1;
                            // On success, OK opens LoginActivity; on failure, OK only dismisses
                            // the dialog, leaving the user here to retry.
                            if (status.equalsIgnoreCase("true")) {
                                alert1 = new AlertDialog.Builder(UploadPOIActivity.this).create();
                                alert1.setTitle("");
                                alert1.setMessage(message);
                                alert1.setButton("OK",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(UploadPOIActivity.this,LoginActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                alert1.show();
                            }
                            else {
                                alert1 = new AlertDialog.Builder(UploadPOIActivity.this).create();
                                alert1.setTitle("");
                                alert1.setMessage(message);
                                // A local copy that the click listener can capture to dismiss this
                                // dialog.
                                alertDialog1 = alert1;
                                alert1.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog1.dismiss();
                                    }
                                });
                                alert1.show();

                            }
                        }
                    } else {
                        mToast = Toast.makeText(UploadPOIActivity.this, R.string.connection_error_message, Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or an unrelated request code is ignored; a null intent throws inside
        // the try and is only logged.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            try {
                Bitmap bmp = (Bitmap) data.getExtras().get("data");
                imageBase64 = encodeBitmap(bmp);
                uploadedImage.setImageBitmap(bmp);
                // Set only after encoding and display succeed, so a failed capture leaves submit
                // blocked.
                imageSelected = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and its layout is
        // set with setFeatureInt only afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_upload_poi);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title_bar_with_backbutton);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView backButton =(ImageView)findViewById(R.id.drawer_button);
        deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        uploadedImage = (ImageView)findViewById(R.id.img_uploaded);
        submitButton = (Button)findViewById(R.id.btn_final_signup);
        uploadImageButton = (Button)findViewById(R.id.btn_upload_image);
        poiSpinner = (Spinner)findViewById(R.id.poi_spinner);
        poiSpinner.getSelectedItem().toString();
        connectionDetector = new NetworkChecker(this);
        // a new POI type clears the captured image
        poiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                uploadedImage.setImageDrawable(getResources().getDrawable(R.drawable.whitebg));
                imageSelected = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        uploadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    // The first tap without permissions only asks for them; the camera then opens
                    // from onRequestPermissionsResult once both are granted.
                    if (!hasCameraPermissions()) {
                        requestCameraPermissions();
                    } else {
                        launchCamera();
                    }
                } else {
                    Toast.makeText(UploadPOIActivity.this, "Camera not supported", Toast.LENGTH_LONG).show();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageSelected){
                    submitPoi();
                }
                else{
                    Toast.makeText(UploadPOIActivity.this, "Please Upload Image of Proof of Identity !", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code other than permissionRequestCode leaves this false and falls through to
        // the denial branch.
        boolean granted=false;
        switch (requestCode){

            case permissionRequestCode:
                // An interrupted request returns no results, which grants nothing.
                granted=grantResults.length>0;
                // Once a denial sets granted to false it stays false, so [GRANTED, DENIED] goes
                // true, then false, and ends false.
                for(int grantResult:grantResults){
                    if(granted && grantResult==PackageManager.PERMISSION_GRANTED){
                        granted=true;
                    }else granted=false;
                }
                break;
        }
        // Opening the camera on a grant saves the user a second tap on the upload button.
        if(granted) launchCamera();
        else {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                // A toast appears only while the system would still show a rationale; after a
                // permanent denial both checks return false and nothing is shown, and camera is
                // checked before storage.
                if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                    Toast.makeText(this,"Camera Permissions denied",Toast.LENGTH_SHORT).show();
                else if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    Toast.makeText(this,"Storage Permissions denied",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class PoiUploadTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        /**
         * Context for the progress dialog; all other state is read from the enclosing activity.
         */
        private Activity activity;



        public PoiUploadTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Flags are cleared so a failure from the previous upload cannot affect this one.
            hasError = false;
            maintenance = false;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading Data...");
            isLoading = false;
            // The non-cancelable dialog plus the disabled button stop a second submit until
            // onPostExecute.
            progressDialog.setCancelable(false);
            submitButton.setEnabled(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            ApiClient apiClient = new ApiClient(UploadPOIActivity.this);
            if (debug) {
                Log.i("flag", "val" + pendingAction);
            }

            if (pendingAction.equalsIgnoreCase("btn")) {
                // Entries alternate key then value, so index 0 is "bgstate" and index 1 its value;
                // 16 pairs make 32 entries, and a missing intent extra is added as null.
                ArrayList<String> param = new ArrayList<String>();
                param.add("bgstate");
                param.add(getIntent().getStringExtra("selected_state"));
                param.add("bgcity");
                param.add(getIntent().getStringExtra("selected_city"));
                param.add("rtbgagid1");
                param.add(getIntent().getStringExtra("distributor_id"));
                param.add("rtcon");
                param.add(getIntent().getStringExtra("consumer_name"));
                param.add("username");
                param.add(getIntent().getStringExtra("username"));
                param.add("rtebemail");
                param.add(getIntent().getStringExtra("consumer_email"));
                param.add("txtSTDCode");
                param.add(getIntent().getStringExtra("consumer_std_code"));
                param.add("txtContactNumber");
                param.add(getIntent().getStringExtra("consumer_landline_no"));
                param.add("txtMobile");
                param.add(getIntent().getStringExtra("consumer_mobile_no"));
                param.add("mode");
                param.add("add");
                param.add("rtconid");
                param.add(getIntent().getStringExtra("lpgID"));
                param.add("poi_type");
                param.add(strings[0]);
                // The Base64 image goes in the same list as the text fields.
                param.add("poi_image");
                param.add(strings[1]);
                param.add("ConsumerTitle");
                param.add(getIntent().getStringExtra("consumer_title"));
                param.add("ConsumerFirstName");
                param.add(getIntent().getStringExtra("consumer_first_name"));
                param.add("ConsumerLastName");
                param.add(getIntent().getStringExtra("consumer_last_name"));

                SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

                ArrayList<String> header = new ArrayList<String>();
                header.add("token");
                // The stored "userid" preference is sent as the token header, or an empty string
                // if nothing is stored.
                header.add(sharedPreferences.getString("userid", ""));
                header.add("deviceID");
                header.add(Settings.Secure.getString(UploadPOIActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID));

                String reply = apiClient.postConsumerSignup(param, header, UploadPOIActivity.this);
                // Stored before parsing so showResultDialog can tell an empty reply from a parse
                // failure.
                response = reply;
                // A null or empty reply skips parsing with both flags false, so onPostExecute,
                // unless ApiClient.hasError is set, reaches showResultDialog, which shows the
                // connection error.
                if (reply != null && reply.length() > 0) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = null;
                    try {
                        db = dbf.newDocumentBuilder();
                        // external entities resolve to nothing
                        db.setEntityResolver(new EntityResolver() {
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(reply));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();

                        // Only the first SignUp is read, and from it the first Status and Message
                        // element, each taking the text of its first child node.
                        NodeList nodes = doc.getElementsByTagName("SignUp");

                        if (nodes != null && (nodes.getLength() > 0)) {
                            Element element = (Element) nodes.item(0);
                            NodeList name = element.getElementsByTagName("Status");
                            Element line = (Element) name.item(0);
                            NodeList list = line.getChildNodes();
                            status = ApiClient.nodeText(list.item(0));

                            name = element.getElementsByTagName("Message");
                            line = (Element) name.item(0);
                            list = line.getChildNodes();
                            message = ApiClient.nodeText(list.item(0));
                        } else {
                            // Well-formed XML without SignUp is taken as the server's maintenance
                            // reply.
                            maintenance = true;
                        }
                    } catch (ParserConfigurationException e) {
                        hasError = true;
                        e.printStackTrace();
                    } catch (SAXException sae) {
                        hasError = true;
                        sae.printStackTrace();
                    } catch (IOException ie) {
                        hasError = true;
                        ie.printStackTrace();
                    } catch (NullPointerException npe) {
                        // a SignUp without its Status or Message
                        hasError = true;
                        npe.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            submitButton.setEnabled(true);
            // Maintenance wins over every other outcome, including a set ApiClient.hasError.
            if (maintenance) {
                Toast.makeText(UploadPOIActivity.this, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
            } else {
                // ApiClient.hasError selects the generic error toast here, while the local
                // hasError is checked later inside showResultDialog.
                if (!ApiClient.hasError) {
                    if (pendingAction.equalsIgnoreCase("btn")) {
                        showResultDialog();
                    }
                } else {
                    Toast.makeText(UploadPOIActivity.this, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
                }

            }
            // The progress dialog is dismissed only after the outcome has been shown or queued.
            progressDialog.dismiss();
        }
    }
}
