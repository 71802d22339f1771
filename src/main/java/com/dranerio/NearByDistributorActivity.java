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
import android.support.v4.a.k;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.e;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.d;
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

public class NearByDistributorActivity extends k implements e.b,
        e.c, d, com.google.android.gms.maps.e {
    private static final int REQUEST_LOCATION = 99;
    private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 9;
    private static final int APP_SETTINGS_ACTIVITY_REQUEST = 101;

    ArrayList<DealerModel> dealers;
    LocationRequest locationRequest;
    Location lastLocation;
    com.google.android.gms.maps.model.c currentMarker;
    private SharedPreferences preferences;
    LocationManager locationManager;
    Location bestLocation;
    SupportMapFragment mapFragment;
    double latitude = 0, longitude = 0;
    private int placePickerRequestCode = 1001;
    boolean debugLogging = false;
    private boolean returnedFromSettings = false;
    TextView pickupLocationText;
    private com.google.android.gms.maps.c map;
    e googleApiClient;

    public ProgressDialog progressDialog;

    private Location getBestLastKnownLocation(LocationManager locationManager) {

        if ((android.support.v4.a.a_2.b(this, "android.permission.ACCESS_FINE_LOCATION") !=
                PackageManager.PERMISSION_GRANTED)) {
            // No location access granted.
            android.support.v4.a.a_2.b(this, "android.permission.ACCESS_COARSE_LOCATION");
        }
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation =
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // prefer the more recent fix; a missing fix counts as time 0
        long gpsTime = gpsLocation != null ? gpsLocation.getTime() : 0L;
        long networkTime = networkLocation != null ? networkLocation.getTime() : 0L;
        if (0 < gpsTime - networkTime) {
            return gpsLocation;
        }
        return networkLocation;
    }

    private void showGpsDisabledDialog() {
        android.support.v7.app.b.a_2 builder = new android.support.v7.app.b.a_2(this);
        builder.b("GPS is disabled in your device. Would you like to enable it?")
                .a(false)
                .a("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                        mapFragment.a((com.google.android.gms.maps.e) NearByDistributorActivity.this);
                    }
                });
        builder.b("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.support.v7.app.b alert = builder.b();
        alert.show();
    }

    private void showEnableGpsDialog() {
        android.support.v7.app.b.a_2 builder = new android.support.v7.app.b.a_2(
                this);
        builder
                .b("Your GPS seems to be disabled, do you want to enable it?")
                .a(false)
                .a("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    @SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        builder.b("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        android.support.v7.app.b alert = builder.b();
        alert.show();
    }

    @Override
    public void a(Bundle bundle) {
        locationRequest = new LocationRequest();
        locationRequest.a(10 * 60000L);
        locationRequest.b(5 * 100000L);
        locationRequest.a(102);

        if ((android.support.v4.content.b.b(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (lastLocation != null) {
                return;
            }
            com.google.android.gms.location.e.b.a(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void a(int i) {

    }

    @Override
    public void a(com.google.android.gms.common.a_2 connectionResult) {
        Toast.makeText(this, connectionResult.e(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void a(Location location) {
        lastLocation = location;
        if (currentMarker != null) {
            currentMarker.a();
        }
        /* stop location updates */
        if (googleApiClient != null) {
            com.google.android.gms.location.e.b.a(googleApiClient, this);
        }

        /* Place current location marker on map */
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        com.google.android.gms.maps.model.d markerOptions =
                new com.google.android.gms.maps.model.d();
        markerOptions.a(latLng);
        markerOptions.a("Current Position");
        markerOptions.a(
                com.google.android.gms.maps.model.b.a(R.drawable.ic_user_location));
        currentMarker = map.a(markerOptions);

        /* move map camera */
        map.a(com.google.android.gms.maps.b.a(latLng));
        map.b(com.google.android.gms.maps.b.a(11));

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            NetworkChecker checker = new NetworkChecker(this);
            if (checker.isConnected()) {
                new FetchDealersTask().execute(String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()));
            } else {
                Toast.makeText(this, R.string.connection_error_message, Toast.LENGTH_SHORT)
                        .show();
            }
        }
        map.a(new com.google.android.gms.maps.c.b() {

            @Override
            public boolean a() {

                /* Place current location marker on map */
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                com.google.android.gms.maps.model.d markerOptions =
                        new com.google.android.gms.maps.model.d();
                markerOptions.a(latLng);
                markerOptions.a("Current Position");
                markerOptions.a(
                        com.google.android.gms.maps.model.b.a(R.drawable.ic_user_location));
                currentMarker = map.a(markerOptions);

                /* move map camera */
                map.a(com.google.android.gms.maps.b.a(latLng));
                map.b(com.google.android.gms.maps.b.a(11));

                NetworkChecker checker = new NetworkChecker(NearByDistributorActivity.this);
                if (checker.isConnected()) {
                    new FetchDealersTask().execute(String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()));
                } else {
                    Toast.makeText(NearByDistributorActivity.this, R.string.connection_error_message, Toast.LENGTH_SHORT)
                            .show();
                }
                return false;
            }
        });
    }

    class FetchDealersTask extends AsyncTask<String, Void, Void> {
        String response = "";
        int recordCount = 0;
        boolean maintenance = false;

        protected Void fetchDealers(String... strings) {
            ApiClient apiClient = new ApiClient(NearByDistributorActivity.this);
            SharedPreferences request = getSharedPreferences("MyPref", MODE_PRIVATE);
            ArrayList<String> params = new ArrayList<>();
            params.add("token");
            params.add(request.getString("userid", ""));
            params.add("deviceID");
            params.add(Settings.Secure.getString(
                    getContentResolver(), Settings.Secure.ANDROID_ID));

            response = apiClient.postNearbyDistributor(strings[0],
                    strings[1], params, NearByDistributorActivity.this);
            if (response != null && !response.isEmpty()) {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db;
                try {
                    db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));
                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();
                    NodeList sesson = doc.getElementsByTagName("DealerList");
                    if (sesson != null && sesson.getLength() > 0) {
                        Element delarList = (Element) sesson.item(0);
                        NodeList recordsList = delarList.getElementsByTagName("Records");
                        Element Records = (Element) recordsList.item(0);
                        String rc = ApiClient.nodeText(
                                Records.getChildNodes().item(0));
                        if (rc != null && !rc.isEmpty()) {
                            recordCount = Integer.parseInt(rc);
                        }

                        if (recordCount > 0) {
                            NodeList delarLists = delarList.getElementsByTagName("Dealer");

                            dealers.clear();
                            for (int i = 0; i < delarLists.getLength(); i++) {
                                Node delar = delarLists.item(i);
                                if (delar.getNodeType() == Node.ELEMENT_NODE) {
                                    Element delarList1 = (Element) delar;
                                    String id = ApiClient.nodeText(
                                            ((Element) delarList1.getElementsByTagName("Id").item(
                                                    0)).getChildNodes().item(0));

                                    if (debugLogging) {
                                        Log.i("delar", "id" + id);
                                    }
                                    DealerModel delardetails = new DealerModel();

                                    delardetails.set_delar_id(id);

                                    String address = ApiClient.nodeText((
                                            (Element) delarList1.getElementsByTagName(
                                                    "Address").item(
                                                    0)).getChildNodes().item(
                                            0));

                                    delardetails.set_delar_address(address);

                                    String name = ApiClient.nodeText(
                                            ((Element) delarList1.getElementsByTagName(
                                                    "Name").item(
                                                    0)).getChildNodes().item(0));

                                    delardetails.set_delar_name(name);


                                    String flag_5kg = ApiClient.nodeText((
                                            (Element) delarList1.getElementsByTagName(
                                                    "Colorflag").item(
                                                    0)).getChildNodes().item(
                                            0));

                                    delardetails.setD_5kg_flag(flag_5kg);

                                    String ph = ApiClient.nodeText((
                                            (Element) delarList1.getElementsByTagName(
                                                    "PhoneNo").item(
                                                    0)).getChildNodes().item(
                                            0));

                                    delardetails.set_delar_phone_no(ph);

                                    String lat = ApiClient.nodeText((
                                            (Element) delarList1.getElementsByTagName(
                                                    "Latitude").item(
                                                    0)).getChildNodes().item(
                                            0));

                                    delardetails.set_delar_lat(lat);

                                    String lang = ApiClient.nodeText((
                                            (Element) delarList1.getElementsByTagName(
                                                    "Longitude").item(
                                                    0)).getChildNodes().item(
                                            0));

                                    delardetails.set_delar_lang(lang);

                                    dealers.add(delardetails);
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

        protected void showResult(Void s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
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
                            (SupportMapFragment) e().a(R.id.map);

                    mapFragment.a((com.google.android.gms.maps.e) NearByDistributorActivity.this);
                } else {
                    new android.support.v7.app.b.a_2(NearByDistributorActivity.this, R.style.AppTheme_Dialog)
                            .a(R.drawable.app_logo)
                            .a("Invalid Access")
                            .b("Invalid access! Please login again")
                            .a("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            final int id) {
                                            LoginLauncher.openLoginScreen(
                                                    NearByDistributorActivity.this,
                                                    "Invalid access! Please login again");
                                        }
                                    }).c();
                }
            }
        }

        @Override
        protected Void doInBackground(String... strings) {

            return fetchDealers(strings);
        }

        @Override
        protected void onPostExecute(Void s) {
            showResult(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(NearByDistributorActivity.this);
            progressDialog.setMessage("Loading Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new e.a_2(this)
                .a((e.b) this)
                .a((e.c) this)
                .a((com.google.android.gms.common.api.a_2) com.google.android.gms.location.e.a)
                .b();

        googleApiClient.e();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == placePickerRequestCode) {
            if (resultCode == RESULT_OK) {
                final com.google.android.gms.location.places.a_2 place =
                        com.google.android.gms.location.places.a.a_2.a(
                                data, this);

                StringBuilder stBuilder = new StringBuilder();
                String placeName = String.format("%s", place.b());
                String latitude = String.valueOf(place.c().a);
                String longitude = String.valueOf(place.c().b);
                String address = String.format("%s", place.a());
                stBuilder.append("Name: ").append(placeName).append("\n");
                stBuilder.append("Latitude: ").append(latitude).append("\n");
                stBuilder.append("Logitude: ").append(longitude).append("\n");
                stBuilder.append("Address: ").append(address);
                map.a();
                LatLng latLng = new LatLng(place.c().a, place.c().b);
                com.google.android.gms.maps.model.d markerOptions =
                        new com.google.android.gms.maps.model.d();
                markerOptions.a(latLng);
                markerOptions.a(placeName);
                markerOptions.a(
                        com.google.android.gms.maps.model.b.a(R.drawable.ic_user_location));
                currentMarker = map.a(markerOptions);
                map.a(com.google.android.gms.maps.b.a(latLng));
                map.b(com.google.android.gms.maps.b.a(11));

                NetworkChecker checker = new NetworkChecker(this);
                if (checker.isConnected()) {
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
        this.requestWindowFeature(7);
        setContentView(R.layout.activity_near_by_distributor);
        dealers = new ArrayList<>();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            checkLocationPermission();
        } else {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDisabledDialog();
            }
        }

        pickupLocationText = (TextView) findViewById(R.id.tv_pickuplocation);
        mapFragment =
                (SupportMapFragment) e().a(R.id.map);
        mapFragment.a((com.google.android.gms.maps.e) this);
        View mapView = mapFragment.o();
        RelativeLayout.LayoutParams rlParams =
                (RelativeLayout.LayoutParams) ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("4")).getLayoutParams();
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlParams.setMargins(0, 0, 30, 150);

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

        pickupLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.google.android.gms.location.places.a.a_2.a_3 builder =
                        new com.google.android.gms.location.places.a.a_2.a_3();
                try {
                    startActivityForResult(builder.a(NearByDistributorActivity.this),
                            placePickerRequestCode);
                } catch (com.google.android.gms.common.e e1) {
                    e1.printStackTrace();
                } catch (com.google.android.gms.common.d e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null && googleApiClient.i()) {
            com.google.android.gms.location.e.b.a(googleApiClient, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted

                    if ((android.support.v4.content.b.b(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED)) {

                        if (!locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showGpsDisabledDialog();
                        }

                        if (googleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        map.a(true);
                    }
                } else {

                    // permission denied
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onStart() {

        super.onStart();
        preferences = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showEnableGpsDialog();
            return;
        }

        if (android.support.v4.a.a_2.b(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (android.support.v4.a.a_2.a(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                android.support.v7.app.b.a_2 builder =
                        new android.support.v7.app.b.a_2(this);
                builder.a("Need Location Permission");
                builder.b("This app needs Location permission.");
                builder.a("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                android.support.v4.a.a_2.a(
                                        NearByDistributorActivity.this,
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSION_ACCESS_FINE_LOCATION);
                            }
                        }
                );
                builder.b("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                            }
                        });
                builder.c();
            } else {
                if (preferences.getBoolean(android.Manifest.permission.ACCESS_FINE_LOCATION, false)) {
                    //Previously Permission Request was cancelled with 'Dont Ask Again',
                    // Redirect to Settings after showing Information about why you need the permission
                    android.support.v7.app.b.a_2 builder = new android.support.v7.app.b.a_2(
                            this);
                    builder.a("Need Location Permission");
                    builder.b("This app needs Location permission.");
                    builder.a("Grant",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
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
                    builder.b("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.c();
                } else {
                    android.support.v4.a.a_2.a(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSION_ACCESS_FINE_LOCATION);
                }
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(android.Manifest.permission.ACCESS_FINE_LOCATION, true);
            editor.commit();
        } else {
            Criteria criteria = new Criteria();
            String bestProvider = locationManager.getBestProvider(criteria, true);
            bestLocation = getBestLastKnownLocation(locationManager);
        }
    }

    @Override
    public void onStop() {
        if (googleApiClient != null && googleApiClient.i()) {
            googleApiClient.g();
        }
        super.onStop();
    }

    public boolean checkLocationPermission() {
        if (android.support.v4.content.b.b(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (android.support.v4.a.a_2.a(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                android.support.v4.a.a_2.a(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
            } else {

                // No explanation needed, we can request the permission.
                android.support.v4.a.a_2.a(this,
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

    @Override
    public void a(com.google.android.gms.maps.c googleMap) {
        map = googleMap;
        // normal map type
        map.a(1);
        map.b().a(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            buildGoogleApiClient();
            map.a(true);
        } else {
            if (android.support.v4.content.b.b(NearByDistributorActivity.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                map.a(true);
            }
        }

        for (int i = 0; i < dealers.size(); i++) {

            if (!dealers.get(i).getD_5kg_flag().equals("0")) {

                LatLng mCity = new LatLng(Double.parseDouble(dealers.get(i).get_dealer_lat()),
                        Double.parseDouble(dealers.get(i).get_dealer_lang()));
                map.a(new com.google.android.gms.maps.model.d()
                        .a(com.google.android.gms.maps.model.b.a(R.drawable.ic_5kg_distributor))
                        .a(mCity)
                        .a(dealers.get(i).get_dealer_name() + " (Free Trade 5KG Cyl " +
                                "Available" +
                                ")")
                ).a(dealers.get(i));

            } else {
                LatLng mCity = new LatLng(Double.parseDouble(dealers.get(i).get_dealer_lat()),
                        Double.parseDouble(dealers.get(i).get_dealer_lang()));
                map.a(new com.google.android.gms.maps.model.d().a(mCity).a(
                        com.google.android.gms.maps.model.b.a(R.drawable.ic_normal_distributor))
                        .a(dealers.get(i).get_dealer_name()

                        )).a(dealers.get(i));
            }

        }

        map.a(new com.google.android.gms.maps.c.a_2() {

            @Override
            public void a(com.google.android.gms.maps.model.c marker) {


                Intent intent = new Intent(NearByDistributorActivity.this,
                        ShowcaseDistributorWTLogin.class);
                if (marker.b() != null) {
                    DealerModel dealerDetails = (DealerModel) marker.b();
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
