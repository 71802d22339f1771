/*
 * Lets a signed-in user pick a state and then a district from server-supplied lists and shows the
 * distributors for that district in a list, while a side drawer gives links to the app's other
 * screens. Control runs in a fixed chain: onCreate starts a LoadLocationTask for states, picking a
 * state starts another for that state's districts, and picking a district starts a
 * LoadDealersTask. The tasks and the dialogs share the activity's fields: adapters with matching
 * id lists, the chosen ids, the checked indexes, the dealer list and one progress dialog. Each
 * task posts a request through ApiClient, parses the XML reply with DOM, and reports the result
 * with a toast or a dialog.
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
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.adapter.DealerAdapter;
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

/**
 * The screen's content and drawer are set up once in onCreate; the listener fields below are built
 * with the instance and only attached to views there.
 */
public class LocateDistributior extends Activity {

    /**
     * Compile-time constants, so both ids can be case labels in onCreateDialog and
     * createChoiceDialog.
     */
    final int stateDialogId = 180;
    final int districtDialogId = 181;
    Context context;
    TextView stateText;
    TextView districtText;
    /**
     * The adapter behind each choice dialog has a partner id list (stateIds, districtIds). Both
     * are filled in the same parse loop, so position i in an adapter is the name whose id is at
     * position i in the list.
     */
    ArrayAdapter<String> stateAdapter;
    ArrayAdapter<String> districtAdapter;
    String stateId;
    ArrayList<String> stateIds;
    String districtId;
    ArrayList<String> districtIds;
    /**
     * One progress dialog is shared by every task: each onPreExecute replaces it and each
     * onPostExecute dismisses whatever is stored here at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * The same list object is handed to dealerAdapter in onCreate, so it is changed in place
     * (clear, addAll) and the adapter is then notified, never swapped for a new list.
     */
    ArrayList<DealerModel> dealers;
    DealerAdapter dealerAdapter;
    ListView dealerList;
    NetworkChecker connectivity;
    /**
     * When true, the Log.i calls throughout the class write traces; while false they are skipped.
     */
    boolean debug = false;
    /**
     * Passed as the checked item each time a choice dialog is built; -1 means no row starts
     * checked. Choosing a state sets selectedDistrictIndex back to -1 because the old district
     * position means nothing in the new list.
     */
    int selectedStateIndex = -1;
    int selectedDistrictIndex = -1;
    /**
     * Wraps the screen so the side_navigation layout can slide in; drawerListener opens and closes
     * it.
     */
    private MenuDrawer sideMenu;
    ImageView downArrowProfile;
    ImageView downArrowChange;
    ImageView downArrowBook;
    ImageView downArrowDbc;
    ImageView downArrowSurrender;
    ImageView downArrowMechanic;
    ImageView downArrowPrefer;
    RelativeLayout bookInnerLayout;
    RelativeLayout changeDistributorInnerLayout;
    RelativeLayout dbcInnerLayout;
    RelativeLayout surrenderInnerLayout;
    RelativeLayout preferInnerLayout;
    RelativeLayout mechanicInnerLayout;
    RelativeLayout profileInnerLayout;

    RelativeLayout homeLayout;
    RelativeLayout logoutLayout;

    /**
     * Opens BankSeeding from the drawer's bank-seed row.
     */
    View.OnClickListener bankSeedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, BankSeeding.class);
            context.startActivity(in);
        }
    };


    View.OnClickListener aadharSeedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    /**
     * Clears the session and goes back to the login screen: it blanks the static consumer and
     * distributor fields on LoginActivity, stores nulls for the matching saved keys and the
     * userid, androidid and hashkey keys, and sets the logout flag.
     */
    View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same "MyPref" file that both tasks read the userid from, so after logout the
            // tasks would send an empty userid.
            SharedPreferences mypref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mypref.edit();

            // These static fields are shared with LoginActivity and other screens, so they are
            // blanked in memory as well as in storage.
            LoginActivity.consumerName="";
            LoginActivity.consumerNumber="";
            LoginActivity.consumerAddress="";
            LoginActivity.consumerEmail="";
            LoginActivity.consumerContactType="";
            LoginActivity.consumerPhone1="";
            LoginActivity.consumerPhone2="";
            LoginActivity.distributorName="";
            LoginActivity.distributorAddress="";
            LoginActivity.distributorEmail="";
            LoginActivity.distributorContact="";
            LoginActivity.distributorCity="";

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
            // commit writes synchronously, so the cleared values are saved before LoginActivity is
            // started on the next lines.
            editor.commit();

            Intent intent = new Intent(context, LoginActivity.class);
            // With CLEAR_TOP, if LoginActivity is already in the task the activities above it are
            // closed, and finish() also removes this screen so back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Starts PTD with the extra "mode" set to 1; preferFirstListener starts the same screen with
     * no extra.
     */
    View.OnClickListener ptdWithModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, PTD.class);
            intent.putExtra("mode", 1);
            startActivity(intent);
        }
    };

    View.OnClickListener cancelDbcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CancelDBCRequest.class);
            startActivity(intent);
        }
    };

    View.OnClickListener dbcBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, DBCBooking.class);
            startActivity(intent);
        }
    };

    View.OnClickListener surrenderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, Surrender.class);
            startActivity(intent);
        }
    };

    View.OnClickListener changeDistributorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ChangeDistributor.class);
            startActivity(intent);
        }
    };

    View.OnClickListener preferFirstListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, PTD.class);
            startActivity(intent);
        }
    };

    View.OnClickListener ptdCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, PTDcancel.class);
            startActivity(intent);
        }
    };

    View.OnClickListener cancelChangeDistributorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CancelChangeDistributor.class);
            startActivity(intent);
        }
    };

    View.OnClickListener changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ChangePassword.class);
            startActivity(intent);
        }
    };

    View.OnClickListener changeUsernameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ChangeUsername.class);
            startActivity(intent);
        }
    };

    View.OnClickListener cancelSurrenderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CancelSurrenderConnection.class);
            startActivity(intent);
        }
    };

    View.OnClickListener cancelHotplateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CancelHotplateRequest.class);
            startActivity(intent);
        }
    };

    View.OnClickListener profileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, profile.class);
            startActivity(intent);
        }
    };

    /**
     * Same target screen as lpgRefillListener; the two differ only in the static home.serviceType
     * value set before the start.
     */
    View.OnClickListener hotplateRefillListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Static field on home, set before the intent so it already holds "hotplate" when
            // LpgRefill starts.
            home.serviceType = "hotplate";

            Intent intent = new Intent(context, LpgRefill.class);
            startActivity(intent);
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

    View.OnClickListener lpgRefillListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set to "lpg" here, the value that tells this path apart from the hotplate entry.
            home.serviceType = "lpg";
            if (debug) {
                Log.i("in", "new book listner");
            }
            Intent intent = new Intent(context, LpgRefill.class);
            startActivity(intent);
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
     * Expands or collapses the drawer's booking group: GONE becomes VISIBLE with the up arrow, any
     * other state becomes GONE with the down arrow. The other toggle listeners follow the same
     * pattern for their own group and arrow.
     */
    View.OnClickListener bookToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only GONE counts as collapsed, so a group left INVISIBLE would be hidden on the
            // first tap rather than shown.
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
        @Override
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
        @Override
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
        @Override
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
        @Override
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
        @Override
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
        @Override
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
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, Contact.class);
            startActivity(intent);
        }
    };


    /**
     * Builds a fresh district dialog on every tap, so it always reflects the current
     * districtAdapter contents and selectedDistrictIndex.
     */
    View.OnClickListener districtDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dialog districtdialog = createChoiceDialog(districtDialogId);
            districtdialog.show();
        }
    };

    /**
     * Builds the screen and the drawer, wires every drawer row to its listener, then starts the
     * state list download if the device is connected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView; the custom title layout can
        // only be installed with setFeatureInt after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.locate_distributor);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

        context = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sideMenu = MenuDrawer.attach(this);
        } else {
            sideMenu = MenuDrawer.attach(this);
        }
        sideMenu = MenuDrawer.attach(this);
        // The drawer is given the screen layout and the menu layout, so the findViewById calls
        // below find views from both the list screen and the side menu.
        sideMenu.setContentView(R.layout.locate_distributor);
        sideMenu.setMenuView(R.layout.side_navigation);

        if (debug) {
            Log.i("in", "create");
        }

        // The header is added before setAdapter; older ListView versions reject addHeaderView once
        // an adapter is set. The header takes list position 0, so dealer rows start at position 1.
        dealerList = (ListView) findViewById(R.id.dist_lv);

        LayoutInflater layoutInflater = getLayoutInflater();
        View header = layoutInflater.inflate(R.layout.list_header, null);
        dealerList.addHeaderView(header);

        stateText = (TextView) findViewById(R.id.select_state_tv_locate);
        districtText = (TextView) findViewById(R.id.select_city_tv);

        // Both adapters start empty; the state one is filled by the first LoadLocationTask and the
        // district one after each state choice.
        stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        districtAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);

        stateIds = new ArrayList<String>();
        districtIds = new ArrayList<String>();

        // The two text views act as the pickers: tapping them opens the state or district choice
        // dialog.
        stateText.setOnClickListener(stateDialogListener);
        districtText.setOnClickListener(districtDialogListener);


        dealers = new ArrayList<DealerModel>();

        // The adapter holds the dealers list itself, which is why later code changes that list and
        // calls notifyDataSetChanged instead of setting a new adapter.
        dealerAdapter = new DealerAdapter(context, dealers);
        dealerList.setAdapter(dealerAdapter);

        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("Search Distributor");

        // Both indexes start at -1 so the first dialogs show no checked row.
        selectedStateIndex = -1;
        selectedDistrictIndex = -1;

        // The title-bar button that slides the side menu in and out.
        ImageView drawer = (ImageView) findViewById(R.id.drawer_button);
        drawer.setOnClickListener(drawerListener);

        bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
        RelativeLayout bookLayout = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
        bookLayout.setOnClickListener(bookToggleListener);

        RelativeLayout bookInnerFirstLayout = (RelativeLayout) findViewById(R.id.book_inner_first_rl);

        RelativeLayout changedistributorLayout = (RelativeLayout) findViewById(R.id.change_distributor_rl);
        changedistributorLayout.setOnClickListener(changeDistributorToggleListener);
        changeDistributorInnerLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);

        RelativeLayout dbcLayout = (RelativeLayout) findViewById(R.id.dbc_rl);
        dbcLayout.setOnClickListener(dbcToggleListener);
        dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);

        RelativeLayout surrenderLayout = (RelativeLayout) findViewById(R.id.surrender_rl);
        surrenderLayout.setOnClickListener(surrenderToggleListener);
        surrenderInnerLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);

        RelativeLayout preferLayoutLayout = (RelativeLayout) findViewById(R.id.prefer_rl);
        preferLayoutLayout.setOnClickListener(preferToggleListener);
        preferInnerLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);

        RelativeLayout mechanicLayout = (RelativeLayout) findViewById(R.id.mechanic_rl);
        mechanicLayout.setOnClickListener(mechanicToggleListener);
        mechanicInnerLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);

        RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.profile_rl);
        profileLayout.setOnClickListener(profileToggleListener);
        profileInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);

        logoutLayout= (RelativeLayout) findViewById(R.id.logout_rl);
        logoutLayout.setOnClickListener(logoutListener);

        downArrowBook = (ImageView) findViewById(R.id.down_arrow_book);
        downArrowChange = (ImageView) findViewById(R.id.down_arrow_change);
        downArrowDbc = (ImageView) findViewById(R.id.down_arrow_dbc);
        downArrowMechanic = (ImageView) findViewById(R.id.down_arrow_mech);
        downArrowPrefer = (ImageView) findViewById(R.id.down_arrow_prefer);
        downArrowProfile = (ImageView) findViewById(R.id.down_arrow_profile);
        downArrowSurrender = (ImageView) findViewById(R.id.down_arrow_surender);

        homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
        homeLayout.setOnClickListener(homeListener);

        // The three rows under the booking group open a new refill booking, the refill history and
        // booking cancellation.
        bookInnerFirstLayout.setOnClickListener(lpgRefillListener);

        RelativeLayout bookInnerSecondLayout = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
        bookInnerSecondLayout.setOnClickListener(refillHistoryListener);

        RelativeLayout bookInnerThirdLayout = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
        bookInnerThirdLayout.setOnClickListener(cancelBookingListener);

        RelativeLayout dbcInnerFirstLayout = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
        dbcInnerFirstLayout.setOnClickListener(dbcBookingListener);

        RelativeLayout surrenderInnerFirstLayout = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
        surrenderInnerFirstLayout.setOnClickListener(surrenderListener);

        RelativeLayout mechanicInnerFirstLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
        mechanicInnerFirstLayout.setOnClickListener(hotplateRefillListener);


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
        preferInnerFirstLayout.setOnClickListener(preferFirstListener);

        RelativeLayout preferInnerSecondLayout = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
        preferInnerSecondLayout.setOnClickListener(ptdCancelListener);

        RelativeLayout contactLayout = (RelativeLayout) findViewById(R.id.contact_rl);
        contactLayout.setOnClickListener(contactListener);

        RelativeLayout dbcInnerSecondLayout = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
        dbcInnerSecondLayout.setOnClickListener(cancelDbcListener);

        RelativeLayout preferInnerThirdLayout = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
        preferInnerThirdLayout.setOnClickListener(ptdWithModeListener);

        RelativeLayout bankSeedLayout = (RelativeLayout) findViewById(R.id.bank_seed_rl);
        bankSeedLayout.setOnClickListener(bankSeedListener);

        RelativeLayout aadharSeedLayout = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
        aadharSeedLayout.setOnClickListener(aadharSeedListener);

        // The connection check is done before starting the task; when offline only a toast is
        // shown and the state list stays empty until the screen is created again.
        connectivity = new NetworkChecker(context);
        if (connectivity.isConnected()) {
            new LoadLocationTask("state").execute();
        } else {
            Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
        }


    }

 /**
  * Builds a new state dialog on each tap from the current stateAdapter, checked at
  * selectedStateIndex.
  */
 View.OnClickListener stateDialogListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if (debug) {
            Log.i("in", "click" + selectedStateIndex);
        }

        Dialog statedialog = createChoiceDialog(stateDialogId);
        statedialog.show();
    }
};

    /**
     * Opens the drawer if closed and closes it if open.
     */
    View.OnClickListener drawerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sideMenu.toggleMenu();
        }
    };

    /**
     * Framework hook that builds the same two dialogs as createChoiceDialog for the given id.
     * Dialogs made through this hook are kept by the activity per id, so a dialog from here would
     * keep the checked index it was built with.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            // Choosing a state resets every later step: districts, the district choice and the
            // dealer list are cleared before the new districts are requested.
            case stateDialogId:
                if (debug) {
                    Log.i("selected","state"+selectedStateIndex);
                }
                return new AlertDialog.Builder(this)
                        .setTitle("Select State")
                        .setSingleChoiceItems(stateAdapter, selectedStateIndex,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The 'which' argument contains the index position
                                        // of the selected item

                                        stateText.setText(stateAdapter.getItem(which));
                                        // stateId is read by LoadLocationTask when it asks for
                                        // districts, so it must be set before that task is started
                                        // below.
                                        stateId = stateIds.get(which);
                                        // The old state's districts are cleared now, so the
                                        // district picker stays empty until the new list arrives.
                                        districtAdapter.clear();
                                        districtIds.clear();
                                        selectedStateIndex = which;
                                        selectedDistrictIndex = -1;

                                        districtText.setText("");

                                        // Dealers from the previous district are removed and the
                                        // list view is told at once, so the screen never shows
                                        // dealers that do not match the chosen state.
                                        dealers.clear();
                                        dealerAdapter.notifyDataSetChanged();
                                        if (debug) {
                                            Log.i("clicked", "name" + stateAdapter.getItem(which) + "clicked id is" + stateIds.get(which) + "state id length is" + stateIds.size());
                                        }
                                        connectivity = new NetworkChecker(context);
                                        if (connectivity.isConnected()) {
                                            if (debug) {
                                                Log.i("sending", "flag");
                                            }
                                            new LoadLocationTask("district").execute();
                                        } else {
                                            Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
                                        }

                                        // The dialog is closed after the request is started;
                                        // whether the request ran or a toast was shown, the choice
                                        // is kept.
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .create();
            // Choosing a district stores its id and index, empties the dealer list and requests
            // that district's dealers.
            case districtDialogId:
                if (debug) {
                    Log.i("selected", "pos city" + selectedDistrictIndex);
                }
                return new AlertDialog.Builder(this)
                        .setTitle("Select District")
                        .setSingleChoiceItems(districtAdapter, selectedDistrictIndex,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The 'which' argument contains the index position
                                        // of the selected item

                                        districtText.setText(districtAdapter.getItem(which));
                                        // districtId is read by LoadDealersTask in the background,
                                        // so it is set before the task starts.
                                        districtId = districtIds.get(which);
                                        if (debug) {
                                            Log.i("city", "name" + districtAdapter.getItem(which) + "city id" + districtId);
                                        }

                                        // Cleared before the request so a failed or empty reply
                                        // leaves an empty list rather than the previous district's
                                        // dealers.
                                        dealers.clear();
                                        selectedDistrictIndex = which;
                                        dealerAdapter.notifyDataSetChanged();

                                        NetworkChecker networkChecker = new NetworkChecker(context);
                                        if (networkChecker.isConnected()) {
                                            new LoadDealersTask().execute();
                                        } else {
                                            Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
                                        }

                                        dialog.dismiss();
                                    }
                                }
                        )
                        .create();
        }
        // Any id other than the two dialog ids gives null.
        return null;
    }

    /**
     * Builds the state or district choice dialog for the given id, the way the picker listeners
     * use it: the caller shows the returned dialog, so a new one with the current list and checked
     * index is made each time. Returns null for any other id.
     */
    Dialog createChoiceDialog(final int id) {
        switch (id) {
            case stateDialogId:
                if (debug) {
                    Log.i("selected","state"+selectedStateIndex);
                }
                // Example: with three states loaded and the second chosen before,
                // selectedStateIndex is 1, so the new dialog opens with the second row checked.
                return new AlertDialog.Builder(this)
                        .setTitle("Select State")
                        .setSingleChoiceItems(stateAdapter, selectedStateIndex,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The 'which' argument contains the index position
                                        // of the selected item

                                        stateText.setText(stateAdapter.getItem(which));
                                        // which indexes both stateAdapter and stateIds, which stay
                                        // aligned because parseXml adds to both in the same step.
                                        stateId = stateIds.get(which);
                                        districtAdapter.clear();
                                        districtIds.clear();
                                        // Remembered so the next state dialog opens with this row
                                        // checked; the district index goes back to -1 because the
                                        // district list is about to be replaced.
                                        selectedStateIndex = which;
                                        selectedDistrictIndex = -1;

                                        districtText.setText("");

                                        dealers.clear();
                                        dealerAdapter.notifyDataSetChanged();
                                        if (debug) {
                                            Log.i("clicked", "name" + stateAdapter.getItem(which) + "clicked id is" + stateIds.get(which) + "state id length is" + stateIds.size());
                                        }
                                        // The district request is started from the click handler;
                                        // LoadLocationTask reads the stateId set a few lines
                                        // above.
                                        connectivity = new NetworkChecker(context);
                                        if (connectivity.isConnected()) {
                                            new LoadLocationTask("district").execute();
                                        } else {
                                            Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
                                        }

                                        dialog.dismiss();
                                    }
                                }
                        )
                        .create();
            // Same flow as the state case, one step later: the chosen district's id feeds
            // LoadDealersTask.
            case districtDialogId:
                if (debug) {
                    Log.i("selected", "pos city" + selectedDistrictIndex);
                }
                return new AlertDialog.Builder(this)
                        .setTitle("Select District")
                        .setSingleChoiceItems(districtAdapter, selectedDistrictIndex,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The 'which' argument contains the index position
                                        // of the selected item

                                        districtText.setText(districtAdapter.getItem(which));
                                        // Example: with districts loaded as names [A, B] and ids
                                        // [x, y], tapping B gives which = 1 and districtId = "y".
                                        districtId = districtIds.get(which);

                                        dealers.clear();
                                        // Stored so reopening the district dialog shows this row
                                        // checked.
                                        selectedDistrictIndex = which;
                                        dealerAdapter.notifyDataSetChanged();

                                        NetworkChecker networkChecker = new NetworkChecker(context);
                                        if (networkChecker.isConnected()) {
                                            new LoadDealersTask().execute();
                                        } else {
                                            Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
                                        }


                                        dialog.dismiss();
                                    }
                                }
                        )
                        .create();
        }
        // Any id other than the two dialog ids gives null.
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Loads either the state list or one state's district list, chosen by the type string given to
     * the constructor. It shows a blocking progress dialog, posts the request and parses the reply
     * off the UI thread, then reports any problem with a toast.
     */
    class LoadLocationTask extends AsyncTask<Void, Void, Void>

    {
        /**
         * The raw XML reply; null or empty means nothing was received and decides which toast
         * onPostExecute shows.
         */
        String response;
        /**
         * Compared case-insensitively: "state" asks for all states, any other value sends the
         * request with stateId and is parsed as districts only when it equals "district".
         */
        String type = "";
        /**
         * Set by parseXml when the reply parses but holds no State or District elements.
         */
        boolean failed=false;

        /**
         * The type is stored before execute so both doInBackground and parseXml see it.
         */
        public LoadLocationTask(String type) {
            this.type = type;
            if (debug) {
                Log.i("in", "pre flag" + type);
            }
        }

        /**
         * Runs on the UI thread before the background work.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LocateDistributior.this);
            progressDialog.setMessage("Loading Data...");
            // Not cancelable, so the user cannot make another choice while this load is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on a worker thread: builds the request values, posts them and parses any non-empty
         * reply.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (debug) {
                Log.i("in", "back flag" + type);
            }
            // Values are sent as a flat list of alternating keys and values, here the single pair
            // userId and the saved userid, or an empty string if none is saved.
            ApiClient apiClient = new ApiClient(context);
            SharedPreferences mypref;
            mypref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            ArrayList<String> values = new ArrayList<String>();
            values.add("userId");
            values.add(mypref.getString("userid", ""));

            // Sends the request and returns the XML as a String
            if (type.equalsIgnoreCase("state")) {
                // For states no parent id is sent; the district request passes the stateId chosen
                // in the state dialog.
                response = apiClient.postByType(type, null, values, LocateDistributior.this);
            } else {

                // Makes a new call with the state ID to get the districts
                response = apiClient.postByType(type, stateId, values, LocateDistributior.this);
            }
            // Parsing is skipped when nothing came back, so failed stays false and onPostExecute
            // shows the connection message instead.
            if (response != null && !response.isEmpty()) {
                if (debug) {
                    Log.i("res", "is" + response);
                }
                parseXml(type);
            }

            return null;
        }

        // Parses the XML returned from the request to get the names and ID
        void parseXml(String type) {
            // Reads the XML reply with DOM and adds each entry's name to the matching adapter and
            // its id to the matching id list.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                // The reply is already held as a String, so it is read through a StringReader
                // rather than a stream.
                is.setCharacterStream(new StringReader(response));
                Document doc = db.parse(is);
                // normalize merges adjacent text nodes, so the first child of an element holds its
                // whole text when item(0) is read below.
                doc.getDocumentElement().normalize();

                if (type.equalsIgnoreCase("state")) {
                    // Each State element is expected to contain a StateId and a Name element;
                    // getElementsByTagName searches all descendants, not only direct children.
                    NodeList nodes = doc.getElementsByTagName("State");
                    // A reply with no State elements is treated as a failure and gets the
                    // maintenance toast, not an empty list.
                    if (nodes != null && nodes.getLength() > 0)
                    {
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element element = (Element) nodes.item(i);
                            Element idEl = (Element) element.getElementsByTagName("StateId").item(0);
                            NodeList childNodesTitle = idEl.getChildNodes();
                            String id = ApiClient.nodeText(childNodesTitle.item(0));
                            // The id and the name are added in the same iteration, keeping
                            // stateIds and stateAdapter at equal length and in the same order.
                            stateIds.add(id);
                            NodeList childNodesTitle2 = ((Element) element.getElementsByTagName("Name").item(0)).getChildNodes();
                            String name = ApiClient.nodeText(childNodesTitle2.item(0));
                            stateAdapter.add(name);
                        }
                    }
                    else
                    {
                       failed=true;
                    }
                } else if (type.equalsIgnoreCase("district")) {
                    // Districts use the tag Id, not StateId; the rest follows the state branch.
                    NodeList nodes = doc.getElementsByTagName("District");
                    if (nodes != null && nodes.getLength() > 0) {

                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element element = (Element) nodes.item(i);
                            Element idEl = (Element) element.getElementsByTagName("Id").item(0);
                            NodeList childNodesTitle = idEl.getChildNodes();
                            String id = ApiClient.nodeText(childNodesTitle.item(0));
                            // Same pairing rule as for states: the id goes to districtIds at the
                            // position its name takes in districtAdapter.
                            districtIds.add(id);
                            NodeList childNodesTitle2 = ((Element) element.getElementsByTagName("Name").item(0)).getChildNodes();
                            String name = ApiClient.nodeText(childNodesTitle2.item(0));
                            districtAdapter.add(name);

                        }
                    }
                    else
                    {
                        failed=true;
                    }
                }
            } catch (ParserConfigurationException e) {
                // A reply that is not well-formed XML is only logged; failed stays false and no
                // entries are added, so onPostExecute shows no message for it.
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread: closes the progress dialog, then picks at most one toast.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Checked because the shared dialog may already be gone or replaced by another task.
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // ApiClient.hasError is a static flag read on the class, so it wins over every other
            // outcome; when it is set the other checks are skipped.
            if (ApiClient.hasError) {
                Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
            }else if(response!=null && response.length()>0){
                // A reply came back but held no entries of the requested kind.
                if(failed){
                    Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
                }
            }else{
                // No reply at all, shown with the same message as the offline check.
                Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requests the distributors for districtId, parses them into DealerModel objects off the UI
     * thread and adds them to the shown list when done. A missing reply without the ApiClient
     * error flag leads to an invalid-access dialog that sends the user to login.
     */
    class LoadDealersTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts as an empty string, so onPostExecute treats it as no reply unless the request
         * returns text.
         */
        String response = "";
        /**
         * Taken from the reply's Records element; it stays 0 when Records is empty, and then the
         * Dealer elements are not read.
         */
        int dealerCount = 0;
        /**
         * Set when there is no DealerList element, or when Records is not a number or a Dealer
         * lacks a field.
         */
        boolean failed=false;
        // Filled off the UI thread and handed to the adapter's list in onPostExecute.
        ArrayList<DealerModel> found = new ArrayList<DealerModel>();

        /**
         * Same blocking progress dialog as LoadLocationTask, stored in the shared field.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LocateDistributior.this);
            progressDialog.setMessage("Loading Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on a worker thread: posts the request, then walks the DealerList in the reply.
         */
        @Override
        protected Void doInBackground(Void... params) {
            ApiClient apiClient = new ApiClient(context);
            SharedPreferences mypref;
            mypref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

            // Sent as alternating keys and values: the saved userid under "token" and the device's
            // ANDROID_ID under "deviceID".
            ArrayList<String> values = new ArrayList<String>();
            values.add("token");
            values.add(mypref.getString("userid", ""));
            values.add("deviceID");
            // ANDROID_ID comes from the platform's secure settings, so each device sends its own
            // value.
            values.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

            // districtId was set by the district dialog just before this task started.
            response = apiClient.postLocateDistributor(districtId, values, LocateDistributior.this);

            // An empty or null reply skips parsing entirely and leads to the invalid-access dialog
            // in onPostExecute.
            if (response != null && !response.isEmpty()) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));
                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();

                    // Only the first DealerList is read; if none exists the reply counts as
                    // failed.
                    NodeList nodes = doc.getElementsByTagName("DealerList");
                    if (nodes != null && nodes.getLength() > 0) {
                        Element element = (Element) nodes.item(0);

                        // Records holds the dealer count as text, read from its first child node
                        // after normalize.
                        Element recordsEl = (Element) element.getElementsByTagName("Records").item(0);
                        NodeList recordNodes = recordsEl.getChildNodes();

                        String records = ApiClient.nodeText(recordNodes.item(0));
                        // Integer.parseInt on non-numeric text throws NumberFormatException,
                        // caught below and turned into failed.
                        if (records != null && !records.isEmpty()) {
                            dealerCount = Integer.parseInt(records);
                        }

                        // Records only decides whether to read at all; the loop below runs over
                        // every Dealer element present. Example: Records "2" with three Dealer
                        // elements gives three rows.
                        if (dealerCount > 0) {
                            // Searches every descendant of the DealerList, so Dealer elements
                            // nested at any depth are included.
                            NodeList dealerNodes = element.getElementsByTagName("Dealer");

                            // Each dealer needs Id, Address, Name, PhoneNo, Colorflag, Latitude
                            // and Longitude; a missing one makes item(0) null and the
                            // getChildNodes call throws NullPointerException, which is caught
                            // below.
                            for (int j = 0; j < dealerNodes.getLength(); j++) {
                                Node dealerNode = dealerNodes.item(j);
                                // Only element nodes are cast and read.
                                if (dealerNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element dealerElement = (Element) dealerNode;

                                    Element idElement = (Element) dealerElement.getElementsByTagName("Id").item(0);
                                    NodeList childNodesIdTitle = idElement.getChildNodes();
                                    String id = ApiClient.nodeText(childNodesIdTitle.item(0));
                                    if (debug) {
                                        Log.i("delar", "id" + id);
                                    }

                                    // Each field is set as soon as it is read, and the model is
                                    // only added to found after all seven fields succeed.
                                    DealerModel dealerDetails = new DealerModel();
                                    dealerDetails.set_delar_id(id);

                                    Element addEl = (Element) dealerElement.getElementsByTagName("Address").item(0);
                                    NodeList childNodesAddTitle = addEl.getChildNodes();
                                    String address = ApiClient.nodeText(childNodesAddTitle.item(0));
                                    dealerDetails.set_delar_address(address);

                                    Element nameEl = (Element) dealerElement.getElementsByTagName("Name").item(0);
                                    NodeList childNodesNameTitle = nameEl.getChildNodes();
                                    String name = ApiClient.nodeText(childNodesNameTitle.item(0));
                                    dealerDetails.set_delar_name(name);

                                    Element phEl = (Element) dealerElement.getElementsByTagName("PhoneNo").item(0);
                                    NodeList childNodesPhTitle = phEl.getChildNodes();
                                    String phno = ApiClient.nodeText(childNodesPhTitle.item(0));
                                    dealerDetails.set_delar_phone_no(phno);


                                    // The Colorflag text is stored through setD_5kg_flag.
                                    Element colorFlagElement = (Element) dealerElement.getElementsByTagName("Colorflag").item(0);
                                    NodeList childNodesTitle = colorFlagElement.getChildNodes();
                                    String colorFlag = ApiClient.nodeText(childNodesTitle.item(0));
                                    dealerDetails.setD_5kg_flag(colorFlag);

                                    // Latitude and longitude are kept as the raw strings from the
                                    // reply, not parsed to numbers.
                                    Element latEl = (Element) dealerElement.getElementsByTagName("Latitude").item(0);
                                    NodeList childNodesLatTitle = latEl.getChildNodes();
                                    String lat = ApiClient.nodeText(childNodesLatTitle.item(0));

                                    dealerDetails.set_delar_lat(lat);

                                    Element langEl = (Element) dealerElement.getElementsByTagName("Longitude").item(0);
                                    NodeList childNodesLangTitle = langEl.getChildNodes();
                                    String lang = ApiClient.nodeText(childNodesLangTitle.item(0));

                                    dealerDetails.set_delar_lang(lang);

                                    // Dealers read before a failing one stay in found. Example: if
                                    // the third Dealer lacks Latitude, the first two are kept,
                                    // failed becomes true and both still reach the list.
                                    found.add(dealerDetails);
                                }
                            }
                            if (debug) {
                                Log.i("dealer", "details size in class" + found.size());
                            }
                        }

                    } else {
                        // A reply without a DealerList shows the maintenance toast, not the
                        // no-distributor one.
                        failed=true;
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NumberFormatException | NullPointerException e) {
                    // A Records value that is not a number, or a Dealer without one of its fields
                    e.printStackTrace();
                    // Unlike XML parse errors, these two exceptions mark the task failed so the
                    // maintenance toast is shown.
                    failed=true;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread: closes the progress dialog, shows one message if needed, and
         * publishes whatever dealers were found.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Guards against the shared dialog already being closed or replaced by another task.
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // The static ApiClient.hasError flag is checked first; when it is set the dealers are
            // not added and no dialog is shown.
            if (ApiClient.hasError) {
                Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
            }else if(response!=null && !response.isEmpty()){
                // failed takes priority over the empty-result toast, so a reply that broke
                // mid-parse never also reports that no distributor was found.
                if(failed){
                    Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
                }else if(dealerCount<=0){
                    // Shown when Records was 0, empty or absent; found is empty then, so the list
                    // stays cleared.
                    Toast.makeText(context, "No Acme Distributor found.", Toast.LENGTH_SHORT).show();
                }
                // Runs in all three reply cases, including failed, so any dealers parsed before an
                // error are still shown.
                dealers.addAll(found);
                dealerAdapter.notifyDataSetChanged();
            }else{
                // With no reply and no error flag the session is treated as invalid; the dialog is
                // posted to the main looper's queue and shown on a later pass.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the support library dialog with the app's dialog theme; the only
                        // button sends the user to the login screen.
                        new android.support.v7.app.AlertDialog.Builder(LocateDistributior.this, R.style.AppTheme_Dialog)
                                .setIcon(R.drawable.app_logo)
                                .setTitle("Invalid Access")
                                .setMessage("Invalid access! Please login again")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // LoginLauncher receives this activity and the same
                                        // message that the dialog shows.
                                        LoginLauncher.openLoginScreen(LocateDistributior.this,"Invalid access! Please login again");
                                    }
                                })
                                .show();
                    }
                });
            }
        }
    }
}
