/*
 * Shows a map of nearby distributors around the user's position or a picked place, and opens a
 * distributor's details when its marker's info window is tapped. onCreate checks the location
 * permission and GPS, then asks for the map asynchronously. onMapReady builds the location client,
 * whose onConnected starts fused location updates. The first fix in onLocationChanged places the
 * user marker, stops the updates and starts FetchDealersTask. That task parses the XML reply into
 * the shared dealers list, and its completion asks for the map again so that onMapReady draws one
 * marker per dealer. Picking a place with the place picker starts the same fetch for that place's
 * coordinates.
 */
package com.dranerio;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.dranerio.helper.LoginLauncher;
import com.dranerio.model.DealerModel;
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

public class NearByDistributorActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, com.google.android.gms.maps.OnMapReadyCallback {
    /**
     * Request code used by checkLocationPermission; onRequestPermissionsResult treats it the same
     * as MY_PERMISSION_ACCESS_FINE_LOCATION.
     */
    private static final int REQUEST_LOCATION = 99;
    /**
     * Request code used by the permission requests made from onStart.
     */
    private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 9;
    /**
     * Request code for opening this app's system settings page after an earlier permission request
     * has been recorded.
     */
    private static final int APP_SETTINGS_ACTIVITY_REQUEST = 101;

    /**
     * Filled by FetchDealersTask on its background thread and read by onMapReady to draw markers;
     * it is cleared at the start of each parse that finds a DealerList element.
     */
    ArrayList<DealerModel> dealers;
    LocationRequest locationRequest;
    /**
     * Set by onLocationChanged; once it holds a fix, onConnected no longer requests location
     * updates.
     */
    Location lastLocation;
    /**
     * The marker for the user's own or picked position; onLocationChanged removes the previous one
     * before adding a new one.
     */
    com.google.android.gms.maps.model.Marker currentMarker;
    private SharedPreferences preferences;
    LocationManager locationManager;
    Location bestLocation;
    SupportMapFragment mapFragment;
    /**
     * Coordinates of the last GPS fix taken in onLocationChanged; a picked place does not update
     * them.
     */
    double latitude = 0, longitude = 0;
    /**
     * Request code that onActivityResult matches to recognise a result from the place picker.
     */
    private int placePickerRequestCode = 1001;
    /**
     * When true, the dealer parsing writes ids and the list size to the log.
     */
    boolean debugLogging = false;
    private boolean returnedFromSettings = false;
    TextView pickupLocationText;
    private com.google.android.gms.maps.GoogleMap map;
    GoogleApiClient googleApiClient;

    /**
     * Created and shown in FetchDealersTask.onPreExecute and dismissed in showResult, so only one
     * fetch's dialog is tracked at a time.
     */
    public ProgressDialog progressDialog;

    /**
     * Returns the newer of the GPS and network last-known fixes, compared by their time stamps.
     */
    private Location getBestLastKnownLocation(LocationManager locationManager) {

        if ((android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {
            // No location access granted.
            android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Either provider can return null when it has no cached fix; the time comparison below
        // treats that as time 0.
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation =
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // prefer the more recent fix; a missing fix counts as time 0
        long gpsTime = gpsLocation != null ? gpsLocation.getTime() : 0L;
        long networkTime = networkLocation != null ? networkLocation.getTime() : 0L;
        // Example: GPS time 1000 and network time 900 give 100 > 0, so the GPS fix wins; equal
        // times give 0, so the network fix is returned. When both are null, the network value,
        // null, is returned.
        if (0 < gpsTime - networkTime) {
            return gpsLocation;
        }
        return networkLocation;
    }

    /**
     * Non-cancellable prompt used when GPS is off, from onCreate, checkLocationPermission and the
     * permission result.
     */
    private void showGpsDisabledDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                        // After opening the location settings, the map is requested again so that
                        // onMapReady runs once more and rebuilds the location client and the
                        // dealer markers.
                        mapFragment.getMapAsync(NearByDistributorActivity.this);
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // With setCancelable(false), the back key does not close the dialog; the user has to pick
        // Settings or Cancel.
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Prompt shown from onStart when GPS is off; unlike showGpsDisabledDialog, its Yes button only
     * opens the location settings and does not request the map again.
     */
    private void showEnableGpsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                this);
        builder
                .setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    @SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs once buildGoogleApiClient's connect succeeds, and starts the location requests that end
     * in onLocationChanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = new LocationRequest();
        // 10 * 60000 ms is 600000 ms, a ten-minute interval between updates.
        locationRequest.setInterval(10 * 60000L);
        // 5 * 100000 ms is 500000 ms, about 8.3 minutes, the shortest spacing at which updates are
        // accepted.
        locationRequest.setFastestInterval(5 * 100000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Updates are requested only with fine location granted; without it the method does
        // nothing, and the fetch starts later only through the place picker.
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // A fix already taken means the dealer fetch has already been started, so updates are
            // not requested again.
            if (lastLocation != null) {
                return;
            }
            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // A failed connection only shows Play services' error message; no retry is made.
        Toast.makeText(this, connectionResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the first fix: it replaces the user marker, stops further updates, centres the map
     * and fetches dealers for these coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (currentMarker != null) {
            currentMarker.remove();
        }
        /* stop location updates */
        if (googleApiClient != null) {
            // Removing the updates right away turns the request into a single fix, so the fetch is
            // not repeated every interval.
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        /* Place current location marker on map */
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        com.google.android.gms.maps.model.MarkerOptions markerOptions =
                new com.google.android.gms.maps.model.MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Position");
        markerOptions.icon(
                com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_user_location));
        // Requires map to be set; onMapReady assigns it before it builds the client that delivers
        // this callback.
        currentMarker = map.addMarker(markerOptions);

        /* move map camera */
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
        // The camera first jumps to the fix and then animates to zoom level 11.
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(11));

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            NetworkChecker checker = new NetworkChecker(this);
            if (checker.isConnected()) {
                // The coordinates go to the task as decimal strings, in the order latitude then
                // longitude, which fetchDealers reads as strings[0] and strings[1].
                new FetchDealersTask().execute(String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()));
            } else {
                Toast.makeText(this, R.string.connection_error_message, Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // Replaces any earlier listener so that the button always uses the fix captured here, not
        // a live position.
        map.setOnMyLocationButtonClickListener(new com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener() {

            @Override
            public boolean onMyLocationButtonClick() {

                /* Place current location marker on map */
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                com.google.android.gms.maps.model.MarkerOptions markerOptions =
                        new com.google.android.gms.maps.model.MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title("Current Position");
                markerOptions.icon(
                        com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_user_location));
                // The previous user marker is not removed here, so each press adds another marker
                // at the same captured fix.
                currentMarker = map.addMarker(markerOptions);

                /* move map camera */
                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(11));

                NetworkChecker checker = new NetworkChecker(NearByDistributorActivity.this);
                if (checker.isConnected()) {
                    new FetchDealersTask().execute(String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()));
                } else {
                    Toast.makeText(NearByDistributorActivity.this, R.string.connection_error_message, Toast.LENGTH_SHORT)
                            .show();
                }
                // Returning false lets the map also run its default my-location behaviour after
                // this handler.
                return false;
            }
        });
    }

    /**
     * Posts the coordinates to the nearby-distributor API in the background, fills dealers from
     * the XML reply, then reports the outcome and redraws the map on the UI thread. Its fields
     * carry the outcome from doInBackground to onPostExecute, which AsyncTask makes visible across
     * the two threads.
     */
    class FetchDealersTask extends AsyncTask<String, Void, Void> {
        /**
         * Stays empty if the request returns nothing, which showResult treats as invalid access.
         */
        String response = "";
        /**
         * Stays 0 when the Records text is missing or empty, or when parsing fails, which
         * showResult reports as no distributors found.
         */
        int recordCount = 0;
        /**
         * Set only when a non-empty reply has no DealerList element.
         */
        boolean maintenance = false;

        protected Void fetchDealers(String... strings) {
            ApiClient apiClient = new ApiClient(NearByDistributorActivity.this);
            SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
            ArrayList<String> params = new ArrayList<>();
            params.add("token");
            // The token is the stored userid, or an empty string when none is stored.
            params.add(prefs.getString("userid", ""));
            params.add("deviceID");
            params.add(Settings.Secure.getString(
                    getContentResolver(), Settings.Secure.ANDROID_ID));

            response = apiClient.postNearbyDistributor(strings[0],
                    strings[1], params, NearByDistributorActivity.this);
            // A null or empty reply skips parsing, and the fields keep their defaults.
            if (response != null && !response.isEmpty()) {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db;
                try {
                    db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    // The reply string is parsed in memory through a StringReader, with no further
                    // network or file access.
                    is.setCharacterStream(new StringReader(response));
                    Document doc = db.parse(is);
                    // Normalising merges adjacent text nodes, so the first child of each element
                    // read below holds that element's whole text.
                    doc.getDocumentElement().normalize();
                    // The reply is expected to contain a DealerList element with a Records count
                    // and Dealer children that each hold Id, Address, Name, Colorflag, PhoneNo,
                    // Latitude and Longitude elements.
                    NodeList dealerListNodes = doc.getElementsByTagName("DealerList");
                    if (dealerListNodes != null && dealerListNodes.getLength() > 0) {
                        Element dealerListElement = (Element) dealerListNodes.item(0);
                        NodeList recordsList = dealerListElement.getElementsByTagName("Records");
                        Element recordsElement = (Element) recordsList.item(0);
                        String records = ApiClient.nodeText(
                                recordsElement.getChildNodes().item(0));
                        if (records != null && !records.isEmpty()) {
                            // Example: a Records element holding "3" gives recordCount 3; the loop
                            // below still walks the Dealer elements actually present, not this
                            // count.
                            recordCount = Integer.parseInt(records);
                        }
                        // Earlier results are dropped before new ones are added, so a repeated
                        // fetch does not duplicate markers.
                        dealers.clear();
                        if (recordCount > 0) {
                            NodeList dealerNodes = dealerListElement.getElementsByTagName("Dealer");

                            // The search covers every Dealer element below DealerList, in document
                            // order, and each becomes one DealerModel.
                            for (int i = 0; i < dealerNodes.getLength(); i++) {
                                Node dealerNode = dealerNodes.item(i);
                                if (dealerNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element dealerElement = (Element) dealerNode;
                                    String id = ApiClient.nodeText(
                                            ((Element) dealerElement.getElementsByTagName("Id").item(
                                                    0)).getChildNodes().item(0));

                                    if (debugLogging) {
                                        Log.i("delar", "id" + id);
                                    }
                                    DealerModel dealerDetails = new DealerModel();

                                    dealerDetails.set_delar_id(id);

                                    String address = ApiClient.nodeText((
                                            (Element) dealerElement.getElementsByTagName(
                                                    "Address").item(
                                                    0)).getChildNodes().item(
                                            0));

                                    dealerDetails.set_delar_address(address);

                                    String name = ApiClient.nodeText(
                                            ((Element) dealerElement.getElementsByTagName(
                                                    "Name").item(
                                                    0)).getChildNodes().item(0));

                                    dealerDetails.set_delar_name(name);


                                    // The Colorflag text becomes the 5 kg flag; onMapReady picks
                                    // the special icon for any value other than "0".
                                    String flag_5kg = ApiClient.nodeText((
                                            (Element) dealerElement.getElementsByTagName(
                                                    "Colorflag").item(
                                                    0)).getChildNodes().item(
                                            0));

                                    dealerDetails.setD_5kg_flag(flag_5kg);

                                    String phone = ApiClient.nodeText((
                                            (Element) dealerElement.getElementsByTagName(
                                                    "PhoneNo").item(
                                                    0)).getChildNodes().item(
                                            0));

                                    dealerDetails.set_delar_phone_no(phone);

                                    // Latitude and longitude are kept as text; onMapReady parses
                                    // them into doubles when it places the marker.
                                    String lat = ApiClient.nodeText((
                                            (Element) dealerElement.getElementsByTagName(
                                                    "Latitude").item(
                                                    0)).getChildNodes().item(
                                            0));

                                    dealerDetails.set_delar_lat(lat);

                                    String lang = ApiClient.nodeText((
                                            (Element) dealerElement.getElementsByTagName(
                                                    "Longitude").item(
                                                    0)).getChildNodes().item(
                                            0));

                                    dealerDetails.set_delar_lang(lang);

                                    dealers.add(dealerDetails);
                                }
                            }
                            if (debugLogging) {
                                Log.i("dealer", "details size in class" + dealers.size());
                            }
                        }
                    } else {
                        maintenance = true;
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Picks one outcome in order: the API error flag first, then an empty reply as invalid
         * access, then maintenance, then zero records; every non-empty reply also asks for the map
         * again.
         */
        protected void showResult(Void s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // ApiClient.hasError is a static flag on ApiClient, read here after the request, and
            // it takes priority over every other outcome.
            if (ApiClient.hasError) {
                Toast.makeText(NearByDistributorActivity.this, R.string.unexpected_string,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (response != null && !response.isEmpty()) {
                    if (maintenance) {
                        Toast.makeText(NearByDistributorActivity.this,
                                R.string.maintaince_message, Toast.LENGTH_SHORT).show();
                    } else if (recordCount <= 0) {
                        Toast.makeText(NearByDistributorActivity.this,
                                "No Contoso Distributor found.", Toast.LENGTH_SHORT).show();
                    }
                    SupportMapFragment mapFragment =
                            (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

                    // Asking for the map again makes onMapReady draw the freshly parsed dealers,
                    // even after a maintenance or no-record message.
                    mapFragment.getMapAsync(NearByDistributorActivity.this);
                } else {
                    new android.support.v7.app.AlertDialog.Builder(NearByDistributorActivity.this, R.style.AppTheme_Dialog)
                            .setIcon(R.drawable.app_logo)
                            .setTitle("Invalid Access")
                            .setMessage("Invalid access! Please login again")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            final int id) {
                                            // Choosing Yes opens the login screen with the same
                                            // message; the dialog has no negative button.
                                            LoginLauncher.openLoginScreen(
                                                    NearByDistributorActivity.this,
                                                    "Invalid access! Please login again");
                                        }
                                    }).show();
                }
            }
        }

        @Override
        protected Void doInBackground(String... strings) {

            // All the network work and parsing run here, off the UI thread.
            return fetchDealers(strings);
        }

        @Override
        protected void onPostExecute(Void s) {
            // Runs on the UI thread, so showResult can touch dialogs, toasts and the map fragment.
            showResult(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created before the background work starts and not cancellable, so it stays up until
            // showResult dismisses it.
            progressDialog = new ProgressDialog(NearByDistributorActivity.this);
            progressDialog.setMessage("Loading Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    /**
     * Builds a client for the location services API with this activity as both callback listeners
     * and connects it at once; onConnected then starts the location requests.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();

        googleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only place-picker results are handled; any other request code, including the
        // app-settings one, is ignored.
        if (requestCode == placePickerRequestCode) {
            if (resultCode == RESULT_OK) {
                final com.google.android.gms.location.places.Place place =
                        com.google.android.gms.location.places.ui.PlacePicker.getPlace(
                                data, this);

                StringBuilder stBuilder = new StringBuilder();
                String placeName = String.format("%s", place.getName());
                // These local strings hide the latitude and longitude fields, so the picked place
                // leaves the stored GPS coordinates unchanged.
                String latitude = String.valueOf(place.getLatLng().latitude);
                String longitude = String.valueOf(place.getLatLng().longitude);
                String address = String.format("%s", place.getAddress());
                stBuilder.append("Name: ").append(placeName).append("\n");
                stBuilder.append("Latitude: ").append(latitude).append("\n");
                stBuilder.append("Logitude: ").append(longitude).append("\n");
                stBuilder.append("Address: ").append(address);
                // Clearing the map removes the old user marker and every dealer marker before the
                // picked place is marked.
                map.clear();
                LatLng latLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                com.google.android.gms.maps.model.MarkerOptions markerOptions =
                        new com.google.android.gms.maps.model.MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(placeName);
                markerOptions.icon(
                        com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_user_location));
                currentMarker = map.addMarker(markerOptions);
                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(11));

                NetworkChecker checker = new NetworkChecker(this);
                if (checker.isConnected()) {
                    // Dealers are fetched around the picked place instead of the device position;
                    // their markers appear when the task's completion requests the map again.
                    new FetchDealersTask().execute(latitude, longitude);
                } else {
                    Toast.makeText(this, R.string.connection_error_message, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires this window feature to be requested before setContentView adds the
        // content.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_near_by_distributor);
        dealers = new ArrayList<>();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Runtime permissions exist only from API 23; older versions only get the GPS check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDisabledDialog();
            }
        }

        pickupLocationText = (TextView) findViewById(R.id.tv_pickuplocation);
        mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, with the map, and continues the location and drawing flow.
        mapFragment.getMapAsync(this);
        View mapView = mapFragment.getView();
        RelativeLayout.LayoutParams rlParams =
                (RelativeLayout.LayoutParams) ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("4")).getLayoutParams();
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlParams.setMargins(0, 0, 30, 150);

        // The custom title layout can be set only after the feature was requested above and the
        // content view has been set.
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title_bar_with_backbutton);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;

        ImageView backbtn = (ImageView) findViewById(R.id.drawer_button);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping the pickup text opens the place picker, whose result arrives in onActivityResult
        // under placePickerRequestCode.
        pickupLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder builder =
                        new com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(NearByDistributorActivity.this),
                            placePickerRequestCode);
                } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e1) {
                    // If Play services are missing or need a repair, the picker does not open and
                    // the error is only printed.
                    e1.printStackTrace();
                } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates are stopped when the activity leaves the foreground; only a connected client can
        // remove them.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both request codes lead to the same handling, so the requests from onStart and from
        // checkLocationPermission end up here.
        switch (requestCode) {
            case REQUEST_LOCATION:
            case MY_PERMISSION_ACCESS_FINE_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted

                    if ((android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED)) {

                        if (!locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showGpsDisabledDialog();
                        }

                        // The client is built only once; if onMapReady already built it, only the
                        // my-location layer is enabled.
                        if (googleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        map.setMyLocationEnabled(true);
                    }
                } else {

                    // permission denied
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                // A denial shows a toast and leaves the client unbuilt, so no fix and no automatic
                // fetch follow.
                break;
            default:
                break;
        }
    }


    @Override
    public void onStart() {

        super.onStart();
        // A private preferences file that records whether the fine location permission has been
        // requested before, keyed by the permission name.
        preferences = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // When GPS is off, the permission checks are skipped for this start; they run again on the
        // next onStart.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showEnableGpsDialog();
            return;
        }

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // When the system says a rationale should be shown, the explanation dialog comes first
            // and its Grant button makes the request.
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs Location permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                android.support.v4.app.ActivityCompat.requestPermissions(
                                        NearByDistributorActivity.this,
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSION_ACCESS_FINE_LOCATION);
                            }
                        }
                );
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            } else {
                // A stored true means an earlier start already went through here, so the user is
                // sent to the app settings page instead of being asked again.
                if (preferences.getBoolean(android.Manifest.permission.ACCESS_FINE_LOCATION, false)) {
                    //Previously Permission Request was cancelled with 'Dont Ask Again',
                    // Redirect to Settings after showing Information about why you need the permission
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                            this);
                    builder.setTitle("Need Location Permission");
                    builder.setMessage("This app needs Location permission.");
                    builder.setPositiveButton("Grant",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                    // Marked before leaving for the settings page.
                                    returnedFromSettings = true;
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, APP_SETTINGS_ACTIVITY_REQUEST);
                                    Toast.makeText(getBaseContext(),
                                            "Go to Permissions to Grant Location",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                    );
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSION_ACCESS_FINE_LOCATION);
                }
            }
            // Any path that finds the permission missing records the flag, so the next start
            // without a rationale goes to the settings branch.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(android.Manifest.permission.ACCESS_FINE_LOCATION, true);
            editor.commit();
        } else {
            // With the permission granted, the best provider and the newest last-known fix are
            // read; bestLocation is filled from getBestLastKnownLocation.
            Criteria criteria = new Criteria();
            String bestProvider = locationManager.getBestProvider(criteria, true);
            bestLocation = getBestLastKnownLocation(locationManager);
        }
    }

    @Override
    public void onStop() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // The client is disconnected on stop; onMapReady builds a new one when the map is
            // requested again.
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Returns false after asking for fine location with REQUEST_LOCATION when it is not granted;
     * otherwise it shows the GPS prompt if GPS is off and returns true.
     */
    public boolean checkLocationPermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request; the rationale check does not change what
            // happens.
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
            } else {

                // No explanation needed, we can request the permission.
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
            }
            return false;
        } else {
            if (!locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDisabledDialog();
            }
            return true;
        }
    }

    /**
     * Runs on every getMapAsync call: from onCreate, after each fetch, and from the GPS settings
     * button. Each call sets up the location client and then draws one marker for each entry in
     * dealers.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        map = googleMap;
        // normal map type
        map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);

        // Below API 23 the permission is granted at install time, so the client is built without a
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            buildGoogleApiClient();
            map.setMyLocationEnabled(true);
        } else {
            // Without fine location on API 23 and up, no client is built here;
            // onRequestPermissionsResult builds it once the user grants the permission.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(NearByDistributorActivity.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                map.setMyLocationEnabled(true);
            }
        }

        // On the first call dealers is still empty, so no dealer markers appear until a fetch
        // completes and requests the map again.
        for (int i = 0; i < dealers.size(); i++) {

            // Example: a Colorflag of "1" gives the 5 kg icon and the "(Free Trade 5KG Cyl
            // Available)" title suffix; "0" gives the normal icon and the plain name.
            if (!dealers.get(i).getD_5kg_flag().equals("0")) {

                LatLng latLng = new LatLng(Double.parseDouble(dealers.get(i).get_dealer_lat()),
                        Double.parseDouble(dealers.get(i).get_dealer_lang()));
                map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_5kg_distributor))
                        .position(latLng)
                        .title(dealers.get(i).get_dealer_name() + " (Free Trade 5KG Cyl " +
                                "Available" +
                                ")")
                ).setTag(dealers.get(i));

            } else {
                LatLng latLng = new LatLng(Double.parseDouble(dealers.get(i).get_dealer_lat()),
                        Double.parseDouble(dealers.get(i).get_dealer_lang()));
                map.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(latLng).icon(
                        com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_normal_distributor))
                        .title(dealers.get(i).get_dealer_name()

                        )).setTag(dealers.get(i));
            }

        }

        map.setOnInfoWindowClickListener(new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {


                Intent intent = new Intent(NearByDistributorActivity.this,
                        ShowcaseDistributorWTLogin.class);
                // Only dealer markers carry a tag; the user-location and picked-place markers have
                // none and lead to the toast instead.
                if (marker.getTag() != null) {
                    DealerModel dealerDetails = (DealerModel) marker.getTag();
                    // The target activity gets the dealer id under "dist_id" and the colour flag
                    // under "FLAG_5KG".
                    intent.putExtra("dist_id", dealerDetails.get_dealer_id());
                    intent.putExtra("FLAG_5KG", dealerDetails.getD_5kg_flag());
                    startActivity(intent);
                } else {
                    Toast.makeText(NearByDistributorActivity.this, "Click on Distributor" +
                                    " Marker",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
