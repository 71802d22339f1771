/*
 * Lets a consumer view or request the bank account linked to their connection, using XML replies
 * from endpoints whose URLs are stored in shared preferences. A fresh start runs a "View" request.
 * Depending on the reply it fills a bank drop-down, shows already-seeded details read-only, or
 * hides the form and shows a reason. Picking a bank sets the shared fields bankType, bankAvCode,
 * accountLength and transferId. Leaving the code field starts a branch lookup, and submit
 * validates every field, asks for confirmation and sends a "Save" request. Both background tasks
 * share progressDialog and fill activity fields on their worker thread before their post-execute
 * step reads them into the views.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.Dialog;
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
import android.provider.Settings.Secure;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.model.BankDetails;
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

public class BankSeeding extends Activity {
	/**
	 * Attached in onCreate; drawerClickListener toggles it open and closed.
	 */
	private MenuDrawer drawer;
	Context context;
	SharedPreferences prefs;
	EditText ifscInput,accountNoInput,accountHolderInput,mobileInput;// editboxes
	TextView bankDetailsLabel,bankNameLabel,ifscLabel,accountNoLabel,accountNameLabel,accountMobileLabel;//labels
	TextView statusValue,grayBarLabel;
	String ifscCode,accountNo,accountHolderName,mobileNo;
	Button submitButton;
	ScrollView contentScroll;
	LinearLayout dividerLayout;
	RelativeLayout statusWrapper;
	/**
	 * Static, so the chosen type outlives a recreated activity instance, while bankAvCode and
	 * accountLength start empty again. The values compared against it are "IIN", "IFSC" and
	 * "MICR". An empty value means no bank has been picked from the drop-down.
	 */
	static String bankType="";
	AutoCompleteTextView bankNameInput;
	TextView branchNameLabel;
	EditText branchNameInput;
	/**
	 * Shared by both tasks: each onPreExecute replaces it, and each onPostExecute dismisses it if
	 * it is showing and then sets it to null.
	 */
	ProgressDialog progressDialog;
	/**
	 * Filled only by a View reply for an existing seeding whose SeededWithCMS is "No", and then
	 * shown in statusValue.
	 */
	String seedingStatus;
	/**
	 * Set from the picked BankDetails entry. bankAvCode is sent with the branch lookup, transferId
	 * is sent as iinNumber for IIN banks, and bankNameValue is the trimmed field text read on
	 * submit.
	 */
	String bankAvCode="",bankNameValue="",transferId="";
	boolean debugEnabled= false;
	/**
	 * Starts true. BranchTask sets it to false when the lookup status is not "true" and back to
	 * true on success; while it is false, submit only shows connectionErrorMessage.
	 */
	boolean serviceConnected=true;
	String connectionErrorMessage="";
	/**
	 * Kept index-aligned with bankDetailsList by parseBankList, so a picked name's index in this
	 * list finds its details.
	 */
	ArrayList<String> bankNames;
	ArrayList<BankDetails> bankDetailsList;
	/**
	 * Account number rule for the picked bank: empty means at least 9 digits, a plain number means
	 * exactly that length, and text containing a comma is treated as a list of allowed lengths.
	 */
	String accountLength="";
	/**
	 * True only after the activity is recreated from saved state, so that the next change to the
	 * bank name text does not clear the restored bank selection.
	 */
	boolean restoredState=false;
	NetworkChecker connectionChecker;
	View.OnFocusChangeListener bankFocusListener= new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs only when focus leaves the field. Typed text alone never sets bankType, so a
			// name typed without picking it from the list triggers this warning.
			if(!hasFocus){
				if(bankNameInput.getVisibility()==View.VISIBLE && 
						(bankType==null || (bankType!=null && bankType.isEmpty()))){
					Toast.makeText(context, "Please select bank name from drop down.",Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	TextWatcher bankTextWatcher= new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			if(debugEnabled)
			Log.i("in","watcher"+restoredState+"bank type"+
					bankType);
			// Consumes the one-time restore flag. Any other edit to the bank name makes the
			// earlier pick stale, so the three derived fields are cleared and validation will
			// again ask for a pick from the drop-down.
			if(restoredState){
				restoredState=false;
			}else{
				bankAvCode="";
				bankType="";
				accountLength="";
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
	};
	View.OnFocusChangeListener ifscFocusListener = new View.OnFocusChangeListener() {		
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				// The first character decides the code kind: a digit means MICR, which must be
				// exactly 9 characters; anything else means IFSC, which needs at least 11
				// characters and no digit in its first four. For example, "ABCD0123456" starts
				// with a letter, has 11 characters and "ABCD" holds no digit, so the branch lookup
				// runs. Empty input shows nothing and starts no lookup.
				ifscCode=ifscInput.getText().toString().trim();
				if((ifscCode!=null && !ifscCode.isEmpty())){
					if(ifscCode.substring(0, 1).matches(".*\\d.*")){
						if(ifscCode.length()!=9)
							Toast.makeText(BankSeeding.this, "MICR Code?s length must be 9 characters",Toast.LENGTH_SHORT).show();
						else if(!ifscCode.matches(".*\\d.*"))
							Toast.makeText(BankSeeding.this, "Invalid MICR code",Toast.LENGTH_SHORT).show();
						else(new BranchTask()).execute();
					}else if(ifscCode.substring(0, 1).matches(".*\\d.*")){
					}else{
						// Only a minimum is enforced here, so a code longer than 11 characters
						// still goes to the lookup.
						if(ifscCode.length()<11)
							Toast.makeText(BankSeeding.this, "IFSC Code's length must be 11 characters",Toast.LENGTH_SHORT).show();
						else if(ifscCode.substring(0, 4).matches(".*\\d.*"))
							Toast.makeText(BankSeeding.this, "Invalid IFSC code",Toast.LENGTH_SHORT).show();
						else (new BranchTask()).execute();
					}
				}
			}
		}
	};
	/**
	 * The pos argument is not used; the index comes from looking up the trimmed field text in
	 * bankNames, so with duplicate names the first entry with that name wins.
	 */
	android.widget.AdapterView.OnItemClickListener bankItemClickListener= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// Shown again because a failed lookup or a failed status fetch may have hidden it.
			submitButton.setVisibility(View.VISIBLE);
			int position=bankNames.indexOf(bankNameInput.getText().toString().trim());
			if(debugEnabled)
				Log.i("name", "is"+bankDetailsList.get(position).get_bank_name()+"number"+bankDetailsList.get(position).get_bank_type()+"bank_type is"+bankDetailsList.get(position).get_bank_type());
			
			bankNameInput.setSelection(0);
			bankAvCode=bankDetailsList.get(position).get_bank_avcode();
			bankType=bankDetailsList.get(position).get_bank_type();
			accountLength=bankDetailsList.get(position).get_bank_length();
			// Any branch shown before belonged to the previously picked bank, so it is hidden
			// until a new lookup succeeds.
			branchNameLabel.setVisibility(View.GONE);
			branchNameInput.setVisibility(View.GONE);
			// For IIN banks the code field is filled with the bank's transfer id and locked. Focus
			// then moves to the account number, and SeedingTask later sends transferId rather than
			// the field text.
			if(bankType.equalsIgnoreCase("IIN")){
				ifscLabel.setText("IIN Number");
				transferId=bankDetailsList.get(position).get_bank_transfer_id();
				ifscInput.setText(transferId);
				ifscInput.setEnabled(false);
				accountNoInput.requestFocus();
			}else if(bankType.equalsIgnoreCase("IFSC")||bankType.equalsIgnoreCase("MICR")){
				ifscLabel.setText("IFSC code or MICR number");
				ifscInput.setEnabled(true);
				ifscInput.setText("");
				ifscInput.requestFocus();
			}
		}
	};
	View.OnClickListener submitClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Copies the trimmed inputs into the fields that validateInputs and SeedingTask read.
			// The checks then run in order: validation, then the result of the last branch lookup,
			// then network state, and only then the confirmation dialog.
			ifscCode=ifscInput.getText().toString().trim();
			accountNo=accountNoInput.getText().toString().trim();
			accountHolderName=accountHolderInput.getText().toString().trim();
			mobileNo=mobileInput.getText().toString().trim();
			bankNameValue=bankNameInput.getText().toString().trim();
			if(validateInputs()){
				if(serviceConnected){
					if(connectionChecker.isConnected()){
						showConfirmDialog();
					}else {Toast.makeText(context,   R.string.connection_error_message,   Toast.LENGTH_SHORT).show();}
				}else {Toast.makeText(context, connectionErrorMessage, Toast.LENGTH_SHORT).show();}
			}
		}
	};
	/**
	 * OK checks the network again, since time may pass while the dialog is open, and then starts
	 * the Save request (mode 1); cancel only closes the dialog.
	 */
	public void showConfirmDialog(){
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title); 
		RelativeLayout dialog_bg_layout = (RelativeLayout) dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView textContent = (TextView) dialog.findViewById(R.id.dialog_text_view);
		textContent.setText(R.string.bank_seed_msg);
		// An alpha of 225 out of 255 leaves the dialog background slightly see-through.
		dialog_bg_layout.getBackground().setAlpha(225);
		Button okButton = (Button) dialog.findViewById(R.id.dialoge_positive_button); 
		Button cancelButton = (Button) dialog.findViewById(R.id.dialoge_negative_button); 

		okButton.setText("OK");

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(connectionChecker.isConnected()){
					new SeedingTask(1).execute();
				}
				else {
					Toast.makeText(context, R.string.connection_error_message, 
							Toast.LENGTH_SHORT).show();}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Checks run in a fixed order and stop at the first failure, so at most one toast is shown per
	 * call. After the bank checks, the code's shape picks one of three paths: MICR (not IIN, first
	 * character a digit), IIN, or IFSC. Each path then applies the same account-number,
	 * holder-name and mobile checks.
	 */
	public boolean validateInputs(){
		boolean isValid=false;
		String toastMessage="";
		// A typed but unpicked bank name passes the first check and fails the second, because
		// bankType is still empty.
		if(bankNameValue==null ||(bankNameValue!=null && bankNameValue.isEmpty()))
			toastMessage="Bank name is mandatory";
		else if(bankType==null || bankType.isEmpty())
			toastMessage="Please select bank name from drop down.";
		else if((!bankType.equalsIgnoreCase("IIN")) && (ifscCode==null || (ifscCode!=null && ifscCode.isEmpty())))
			toastMessage="IFSC code or MICR code is mandatory";
		else if((!bankType.equalsIgnoreCase("IIN")) && ifscCode.substring(0, 1).matches(".*\\d.*")){
			// MICR path: the code must be exactly 9 characters before the account checks run.
			if(ifscCode.length()!=9)
				toastMessage="MICR Code's length must be 9 characters";
			else if(!ifscCode.matches(".*\\d.*"))
				toastMessage="Invalid MICR code";
			else if(accountNo==null || (accountNo!=null && accountNo.isEmpty()))
				toastMessage="Account No. is mandatory";
			else if((accountNo!=null && !accountNo.isEmpty())){
				if(debugEnabled)
					Log.i("bank","account length"+accountLength+"input length"+accountNo.length());
				// With no length rule from the bank list, any account number of 9 or more
				// characters passes; for example, 8 digits are rejected and 12 are accepted.
				if(accountLength==null || (accountLength!=null && accountLength.isEmpty())){
					if(accountNo.length()<9)
						toastMessage="Invalid Account No.";
					else 
						if(accountHolderName==null || (accountHolderName!=null && accountHolderName.isEmpty()))
							toastMessage="Account Holder Name is mandatory";
						else if(mobileNo==null|| (mobileNo!=null && mobileNo.isEmpty()))
							toastMessage="Mobile No. is mandatory";
						else isValid=true;
				}else{
					// A comma after the first character marks a list. The check looks for the
					// number's length as text anywhere in the list: with "11,14", a 14-digit
					// number finds "14" at index 3 and passes, while a 12-digit number finds
					// nothing and fails. Without a comma, the rule is parsed as an exact length.
					if(accountLength.indexOf(",")>0){
						if(accountLength.indexOf(""+accountNo.length())<0)
							toastMessage="Invalid Account No.";
						else if(accountHolderName==null || (accountHolderName!=null && accountHolderName.isEmpty()))
							toastMessage="Account Holder Name is mandatory";
						else if(mobileNo==null|| (mobileNo!=null && mobileNo.isEmpty()))
							toastMessage="Mobile No. is mandatory";
						else isValid=true;
					}else if(accountNo.length()!=Integer.parseInt(accountLength))
						toastMessage="Invalid Account No.";
					else if(accountHolderName==null || (accountHolderName!=null && accountHolderName.isEmpty()))
						toastMessage="Account Holder Name is mandatory";
					else if(mobileNo==null|| (mobileNo!=null && mobileNo.isEmpty()))
						toastMessage="Mobile No. is mandatory";
					else isValid=true;
				}
			}
		}else if(bankType.equalsIgnoreCase("IIN") || ifscCode.substring(0, 1).matches(".*\\d.*")){
			// IIN path: there is no code check, because the field holds the locked transfer id.
			if(accountNo==null || (accountNo!=null && accountNo.isEmpty()))
				toastMessage="Account No. is mandatory";
			else if((accountNo!=null && !accountNo.isEmpty())){
				if(debugEnabled)
					Log.i("bank","account length"+accountLength+"input length"+accountNo.length());
				if(accountLength==null || (accountLength!=null && accountLength.isEmpty())){
					if(accountNo.length()<9)
						toastMessage="Invalid Account No.";
					else 
						if(accountHolderName==null || (accountHolderName!=null && accountHolderName.isEmpty()))
							toastMessage="Account Holder Name is mandatory";
						else if(mobileNo==null|| (mobileNo!=null && mobileNo.isEmpty()))
							toastMessage="Mobile No. is mandatory";
						else isValid=true;
				}else{
					if(accountLength.indexOf(",")>0){
						if(accountLength.indexOf(""+accountNo.length())<0)
							toastMessage="Invalid Account No.";
						else if(accountHolderName==null || (accountHolderName!=null && accountHolderName.isEmpty()))
							toastMessage="Account Holder Name is mandatory";
						else if(mobileNo==null|| (mobileNo!=null && mobileNo.isEmpty()))
							toastMessage="Mobile No. is mandatory";
						else isValid=true;
					}else if(accountNo.length()!=Integer.parseInt(accountLength))
						toastMessage="Invalid Account No.";
					else if(accountHolderName==null || (accountHolderName!=null && accountHolderName.isEmpty()))
						toastMessage="Account Holder Name is mandatory";
					else if(mobileNo==null|| (mobileNo!=null && mobileNo.isEmpty()))
						toastMessage="Mobile No. is mandatory";
					else isValid=true;
				}
			}
		}else{
			// IFSC path: the code needs at least 11 characters, and its first four characters must
			// not contain a digit.
			if(ifscCode.length()<11)
				toastMessage="IFSC Code's length must be 11 characters";
			else if(ifscCode.substring(0, 4).matches(".*\\d.*"))
				toastMessage="Invalid IFSC code";
			else if(accountNo==null || (accountNo!=null && accountNo.isEmpty()))
				toastMessage="Account No. is mandatory";
			else if((accountNo!=null && !accountNo.isEmpty())){
				if(debugEnabled)
					Log.i("bank","account length"+accountLength+"input length"+accountNo.length());
				if(accountLength==null || (accountLength!=null && accountLength.isEmpty())){
					if(accountNo.length()<9)
						toastMessage="Invalid Account NO.";
					else 
						if(accountHolderName==null || (accountHolderName!=null && accountHolderName.isEmpty()))
							toastMessage="Account Holder Name is mandatory";
						else if(mobileNo==null|| (mobileNo!=null && mobileNo.isEmpty()))
							toastMessage="Mobile No. is mandatory";
						else isValid=true;
				}else{
					if(accountLength.indexOf(",")>0){
						if(accountLength.indexOf(""+accountNo.length())<0)
							toastMessage="Invalid Account No.";
						else if(accountHolderName==null || (accountHolderName!=null && accountHolderName.isEmpty()))
							toastMessage="Account Holder Name is mandatory";
						else if(mobileNo==null|| (mobileNo!=null && mobileNo.isEmpty()))
							toastMessage="Mobile No. is mandatory";
						else isValid=true;
					}else if(accountNo.length()!=Integer.parseInt(accountLength))
						toastMessage="Invalid Account No.";
					else if(accountHolderName==null || (accountHolderName!=null && accountHolderName.isEmpty()))
						toastMessage="Account Holder Name is mandatory";
					else if(mobileNo==null|| (mobileNo!=null && mobileNo.isEmpty()))
						toastMessage="Mobile No. is mandatory";
					else isValid=true;
				}
			}
		}
		// Shows the single failure message that was chosen above.
		if(!isValid)
			Toast.makeText(BankSeeding.this, toastMessage, Toast.LENGTH_SHORT).show();
		return isValid;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bank_seed);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		Configuration config = getResources().getConfiguration();

		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			drawer = MenuDrawer.attach(this);
		else
			drawer = MenuDrawer.attach(this);

		context=this;
		drawer = MenuDrawer.attach(this);

		// The drawer hosts the layout, and the views below are looked up after this, so they come
		// from the drawer-hosted layout.
		drawer.setContentView(R.layout.bank_seed);
		drawer.setMenuView(R.layout.side_navigation);
		TextView titletxtv = (TextView) findViewById(R.id.title_tv);
		titletxtv.setText("Bank Account Seeding");

		// These preferences also hold the endpoint URLs and the user id that both tasks read.
		prefs= getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		branchNameInput= (EditText)findViewById(R.id.branch_name_edittext);
		LoginActivity.consumerAddress=prefs.getString("consumer_add", "");
		LoginActivity.consumerContactType=prefs.getString("consumer_contact","");
		LoginActivity.consumerEmail=prefs.getString("consumer_email", "");
		LoginActivity.consumerName=prefs.getString("consumer_name", "");
		LoginActivity.consumerNumber=prefs.getString("consumer_no", "");
		LoginActivity.consumerPhone1=prefs.getString("consumer_phone1", "");
		LoginActivity.consumerPhone2=prefs.getString("consumer_phone2", "");
		LoginActivity.distributorAddress=prefs.getString("dist_add", "");
		LoginActivity.distributorCity=prefs.getString("dist_name", "");
		LoginActivity.distributorContact=prefs.getString("dist_contact", "");
		LoginActivity.distributorEmail=prefs.getString("dist_email", "");
		LoginActivity.distributorName=prefs.getString("dist_name", "");
		LoginActivity.consumerId= prefs.getString("consumer_id", "");
		LoginActivity.userId= prefs.getString("userid", "");
		LoginActivity.androidId= prefs.getString("androidid", "");
		bankNameLabel= (TextView)findViewById(R.id.bank_name_tv);
		final String consName = prefs.getString("consumer_name",  "");
		final String conNo  	= prefs.getString("consumer_no", "");
		final String consId    = prefs.getString("consumer_id", "");
		connectionChecker = new NetworkChecker(context);
		bankNameInput= (AutoCompleteTextView)findViewById(R.id.bank_edit_text);
		bankNameInput.setOnItemClickListener(bankItemClickListener);
		TextView consNameTV = (TextView) findViewById(R.id.txtconsnameval);
		TextView conNoTV   = (TextView) findViewById(R.id.seedconno);
		TextView consIdTV   = (TextView) findViewById(R.id.seedconidval);
		ifscInput= (EditText)findViewById(R.id.ifcscode_edittex);
		accountNoInput= (EditText)findViewById(R.id.acc_no_edittex);
		accountHolderInput= (EditText)findViewById(R.id.acc_holder_name_edittex);
		mobileInput= (EditText)findViewById(R.id.acc_holder_mobile_edittext);
		statusValue= (TextView)findViewById(R.id.statusval);
		bankDetailsLabel= (TextView)findViewById(R.id.bank_details_tv);
		ifscLabel= (TextView)findViewById(R.id.ifsc_tv);
		accountNoLabel= (TextView)findViewById(R.id.acc_no_tv);
		accountNameLabel= (TextView)findViewById(R.id.acc_name_tv);
		accountMobileLabel= (TextView)findViewById(R.id.acc_mob_no_tv);
		contentScroll = (ScrollView) findViewById(R.id.bank_seed_first_sv);
		ImageView drawer_button=(ImageView) findViewById(R.id.drawer_button);
		drawer_button.setOnClickListener(drawerClickListener);
		submitButton= (Button)findViewById(R.id.btnsubmit_seeding);
		submitButton.setOnClickListener(submitClickListener);
		consNameTV.setText(consName);
		conNoTV.setText(conNo);
		consIdTV.setText(consId);
		statusWrapper= (RelativeLayout)findViewById(R.id.txtstatus_wrapper);
		dividerLayout= (LinearLayout)findViewById(R.id.fourth_divider);
		branchNameLabel=(TextView)findViewById(R.id.branch_name_tv);
		RelativeLayout bankSeedLayout = (RelativeLayout) findViewById(R.id.bank_seed_rl);
		// Listeners are attached only after every view they touch has been found, since each
		// listener dereferences those fields.
		ifscInput.setOnFocusChangeListener(ifscFocusListener);
		bankNameInput.addTextChangedListener(bankTextWatcher);
		bankNameInput.setOnFocusChangeListener(bankFocusListener);
		grayBarLabel= (TextView)findViewById(R.id.gray_bar_tv);
		bankSeedLayout.setBackgroundResource(R.color.blue_hover);
		((ImageView) findViewById(R.id.bank_seed_rl_icon)).setBackgroundResource(R.drawable.icon_bank_seeding_hov);
		((TextView) findViewById(R.id.bank_seed_tv)).setTextColor(Color.WHITE);
		final NavigationMenu navigationMenu = new NavigationMenu(this);
		bankNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int action, KeyEvent event) {
				boolean handled = false;
				if (action == EditorInfo.IME_ACTION_DONE) {
					handled = true;
					InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);// Hide Soft Keyboard
				}
				return handled;
			}
		});
		
		// A fresh start asks the server for the current status. On restore no request is sent, and
		// restoredState makes the text watcher skip its next reset.
		if(savedInstanceState==null){
			new SeedingTask(0).execute();
			restoredState=false;
		}else{
			if(debugEnabled)
				Log.i("in","not null"+submitButton.getVisibility());
			restoredState=true;
		}
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
	View.OnClickListener drawerClickListener= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the keyboard before toggling the drawer, using the code field's window token.
			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(ifscInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			drawer.toggleMenu();
		}
	};
	/**
	 * Mode 0 sends "View" and may also fetch the bank list; mode 1 sends "Save". Results are
	 * stored in fields during doInBackground and are read only in onPostExecute.
	 */
	class SeedingTask extends AsyncTask<Void, Void, Void>{
		int mode=0;
		String message,status,response,bankListStatus,reason;
		int canRequest;
		int recordCount=0;
		String seededWithCms="";
		boolean recordsMissing=false;
		public SeedingTask(int value){
			mode=value;
		}
		/**
		 * Submit is disabled while a request runs so that it cannot start a second save;
		 * onPostExecute enables it again.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
			submitButton.setEnabled(false);
		}
		protected Void doInBackground(Void... params) {
			ApiClient apiClient = new ApiClient(context);
			String url=prefs.getString("bank_seeding_new_updated", null);
			ArrayList<String> paramsList= new ArrayList<String>();
			// Parameters are a flat list of alternating names and values; the access token is
			// ApiClient.apiKey passed through ApiClient.encodeBase64.
			paramsList.add("access_token");paramsList.add(ApiClient.encodeBase64(ApiClient.apiKey));
			if(mode==1){
				paramsList.add("mode");
				paramsList.add("Save");
				paramsList.add("bankType");
				paramsList.add(bankType);
				// The server is told the bank type, then gets either the IIN transfer id or the
				// typed IFSC/MICR code under one shared name.
				if(bankType.equalsIgnoreCase("IIN")){
					paramsList.add("iinNumber");
					paramsList.add(transferId);
				}else if(bankType.equalsIgnoreCase("IFSC")||bankType.equalsIgnoreCase("MICR")){
					paramsList.add("ifscOrMicr");
					paramsList.add(ifscCode);
				}
				paramsList.add("bankAccountNo");
				paramsList.add(accountNo);
				paramsList.add("nameAsBank");
				paramsList.add(accountHolderName);
				paramsList.add("mobileNo");
				paramsList.add(mobileNo);
			}else{
				paramsList.add("mode");
				paramsList.add("View");
			}
			ArrayList<String> headerParamsList= new ArrayList<String>();
			// Both tasks send the same headers: the stored userid as token and the device's
			// Android id.
			headerParamsList.add("token");headerParamsList.add(prefs.getString("userid", ""));
			headerParamsList.add("deviceID");headerParamsList.add(Secure.getString(BankSeeding.this.getContentResolver(), Secure.ANDROID_ID));
			response=apiClient.postRequest(url, paramsList, headerParamsList, BankSeeding.this);
			// A null or empty reply is not parsed; onPostExecute treats it as invalid access.
			if(response!=null && response.length()>0){
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = builderFactory.newDocumentBuilder();
					InputSource inputSource = new InputSource();
					inputSource.setCharacterStream(new StringReader(response));
					Document doc = builder.parse(inputSource);
					doc.getDocumentElement().normalize();
					// Only the first BankSeeding element is read. If it is absent, recordsMissing
					// leads to the maintenance toast.
					NodeList infoList = doc.getElementsByTagName("BankSeeding");
					if(infoList!=null && infoList.getLength()>0){
						if(mode==0){
							status=ApiClient.nodeText(((Element)(((Element)infoList.item(0)).getElementsByTagName("Status").item(0))).getChildNodes().item(0));
							// When CanRequest is 1, a second request fetches the bank list. It
							// reuses the cleared parameter list, so it carries only mode
							// GetBankList plus the same headers.
							if(status.equalsIgnoreCase("true")){
								Element ssElement = (Element) infoList.item(0);
								NodeList nodeList = ssElement.getElementsByTagName("CanRequest");Element nodeElement = (Element) nodeList.item(0);
								NodeList list = nodeElement.getChildNodes();
								canRequest=Integer.parseInt(ApiClient.nodeText(list.item(0)));
								if(canRequest==1){
									String url1=prefs.getString("bank_name_list", null);
									paramsList.clear();
									paramsList.add("mode");
									paramsList.add("GetBankList");
									String response1 = apiClient.postRequest(url1, paramsList, headerParamsList, BankSeeding.this);
									parseBankList(response1);
								}else{
									// When CanRequest is not 1, the reply explains why. If
									// SeededWithCMS is "No", the existing seeding details are read
									// into the activity fields for read-only display.
									Element ss2Element = (Element) infoList.item(0);	
									NodeList nodeList2 = ss2Element.getElementsByTagName("Reason");Element node2Element = (Element) nodeList2.item(0);
									NodeList list2 = node2Element.getChildNodes();
									reason=ApiClient.nodeText(list2.item(0));
									NodeList nodeList3 = ss2Element.getElementsByTagName("SeededWithCMS");Element node3Element = (Element) nodeList3.item(0);
									NodeList list3 = node3Element.getChildNodes();
									seededWithCms=ApiClient.nodeText(list3.item(0));
									if(seededWithCms.equalsIgnoreCase("No")){
										NodeList nodeList4 = ss2Element.getElementsByTagName("IFSCCode");Element node4Element = (Element) nodeList4.item(0);
										NodeList list4 = node4Element.getChildNodes();
										// These assignments overwrite the activity's input fields,
										// which onPostExecute then copies into the locked inputs.
										ifscCode=ApiClient.nodeText(list4.item(0));
										NodeList nodeList5 = ss2Element.getElementsByTagName("BankAccNo");Element node5Element = (Element) nodeList5.item(0);
										NodeList list5 = node5Element.getChildNodes();
										accountNo=ApiClient.nodeText(list5.item(0));
										NodeList nodeList6 = ss2Element.getElementsByTagName("NameAsBank");Element node6Element = (Element) nodeList6.item(0);
										NodeList list6 = node6Element.getChildNodes();
										accountHolderName=ApiClient.nodeText(list6.item(0));
										NodeList nodeList7 = ss2Element.getElementsByTagName("MobileNo");Element node7Element = (Element) nodeList7.item(0);
										NodeList list7 = node7Element.getChildNodes();
										mobileNo=ApiClient.nodeText(list7.item(0));
										NodeList nodeList8 = ss2Element.getElementsByTagName("SeedingStatus");Element node8Element = (Element) nodeList8.item(0);
										NodeList list8 = node8Element.getChildNodes();
										seedingStatus=ApiClient.nodeText(list8.item(0));
									}
								}
							}else{
								// When Status is not "true", only Message is read; onPostExecute
								// shows it and hides submit.
								Element ss2Element = (Element) infoList.item(0);	
								NodeList nodeList2 = ss2Element.getElementsByTagName("Message");Element node2Element = (Element) nodeList2.item(0);
								NodeList list2 = node2Element.getChildNodes();
								message=ApiClient.nodeText(list2.item(0));
							}
						}else{
							// A Save reply carries Status and Message, and onPostExecute uses
							// both.
							Element ssElement = (Element) infoList.item(0);
							NodeList nodeList = ssElement.getElementsByTagName("Status");Element nodeElement = (Element) nodeList.item(0);
							NodeList list = nodeElement.getChildNodes();status=ApiClient.nodeText(list.item(0));
							NodeList nodeList1 = ssElement.getElementsByTagName("Message");Element node1Element = (Element) nodeList1.item(0);
							NodeList lis = node1Element.getChildNodes();
							message=ApiClient.nodeText(lis.item(0));
						}
					}else recordsMissing=true;
				} catch (ParserConfigurationException e) 
				{e.printStackTrace(); recordsMissing=true;} 
				catch (SAXException e) 
				{ 	e.printStackTrace(); recordsMissing=true; } 
				catch (IOException e) 
				{ e.printStackTrace(); recordsMissing=true; } 
			}return null;
		}
		/**
		 * Builds fresh bankNames and bankDetailsList in step when the BankList status is "true"
		 * and Records is above zero. Records only gates the build; the loop covers every
		 * BankDetails element. Parse failures set recordsMissing.
		 */
		void parseBankList(String listResponse){
			if(listResponse!=null && !listResponse.isEmpty()){
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {	DocumentBuilder builder = dbf.newDocumentBuilder();InputSource is = new InputSource();is.setCharacterStream(new StringReader(listResponse));Document doc = builder.parse(is);doc.getDocumentElement().normalize();NodeList bankListDetails = doc.getElementsByTagName("BankList");
				if(bankListDetails!=null && bankListDetails.getLength()>0){
					Node node =bankListDetails.item(0);
					NodeList nodeList = ((Element) node).getElementsByTagName("Status");Element nodeElement = (Element) nodeList.item(0);NodeList list = nodeElement.getChildNodes();bankListStatus=ApiClient.nodeText(list.item(0));
					if(bankListStatus.equalsIgnoreCase("true")){
						Element nodeValue = (Element) node;
						NodeList nodeList1 = nodeValue.getElementsByTagName("Records");Element node1 = (Element) nodeList1.item(0);NodeList list1 = node1.getChildNodes();
						String  recCount = ApiClient.nodeText(list1.item(0));
						// An empty Records value leaves recordCount at 0, so no list is built.
						if(recCount!=null && !recCount.isEmpty())
							recordCount=Integer.parseInt(recCount);
						if(debugEnabled)
							Log.i("tptl","rec"+recordCount);
						if(recordCount>0){
							NodeList bankNodeList = nodeValue.getElementsByTagName("BankDetails");
							String bankName;
							bankDetailsList= new ArrayList<BankDetails>();
							bankNames = new ArrayList<String>();
							for (int i = 0; i < bankNodeList.getLength(); i++) {
								Node childNode = bankNodeList.item(i);
								BankDetails bankDetail;
								if (childNode.getNodeType() == Node.ELEMENT_NODE) {
									Element elementNode = (Element) childNode;
									NodeList bankNameList = elementNode.getElementsByTagName("BankName");	Element bankNameElement = (Element) bankNameList.item(0);
									NodeList textFNList = bankNameElement.getChildNodes();	bankName=ApiClient.nodeText(textFNList.item(0));
									bankDetail= new BankDetails();
									bankDetail.set_bank_name(bankName);
									bankNames.add(bankName);

									if(debugEnabled)
										Log.i("setting", "bank name"+bankDetail.get_bank_name());
									// Each entry also stores the bank's AV code, type,
									// cash-transfer id and account length rule; the item click
									// listener reads these back.
									NodeList bankAvcodeList = elementNode.getElementsByTagName("BankAVCode");	Element bankAvcodeElement = (Element) bankAvcodeList.item(0);
									NodeList textAvcodeList = bankAvcodeElement.getChildNodes();	bankDetail.set_bank_avcode( ApiClient.nodeText(textAvcodeList.item(0)));
									NodeList bankTypeList = elementNode.getElementsByTagName("BankType");	Element bankTypeElement = (Element) bankTypeList.item(0);
									NodeList textTypeList = bankTypeElement.getChildNodes();	bankDetail.set_bank_type(ApiClient.nodeText(textTypeList.item(0)));
									NodeList bankIdList = elementNode.getElementsByTagName("BankCashTransferId");	Element bankIdElement = (Element) bankIdList.item(0);
									NodeList textIdList = bankIdElement.getChildNodes();	bankDetail.set_bank_transfer_id(ApiClient.nodeText(textIdList.item(0)));
									NodeList bankLengthList = elementNode.getElementsByTagName("BankAccountNoLength");	Element bankLenghthElement = (Element) bankLengthList.item(0);
									NodeList textLengthList = bankLenghthElement.getChildNodes();	bankDetail.set_bank_length(ApiClient.nodeText(textLengthList.item(0)));
									bankDetailsList.add(bankDetail);bankDetail=null;
								}
							}
						}
					}
				}
				}catch (ParserConfigurationException e) 
				{e.printStackTrace(); recordsMissing=true;} 
				catch (SAXException e) 
				{ 	e.printStackTrace(); recordsMissing=true; } 
				catch (IOException e) 
				{ e.printStackTrace(); recordsMissing=true; } 
			}
		}
		/**
		 * Outcomes are checked in a fixed order: ApiClient.hasError, then an empty reply (login
		 * prompt), then recordsMissing, then the Save result, then the two View outcomes.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog=null;
			submitButton.setEnabled(true);
			if(ApiClient.hasError){
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
				if(mode==0){
					submitButton.setVisibility(View.GONE);
				}
			}else if(response==null || response.isEmpty()){
				// The dialog's only button sends the user to the login screen through
				// LoginLauncher.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(BankSeeding.this,R.style.AppTheme_Dialog);
						builder.setIcon(R.drawable.app_logo).setTitle("Invalid Access").setMessage("Invalid access! Please login again").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LoginLauncher.openLoginScreen(BankSeeding.this, "Invalid access! Please login again");
								 
							}
						});builder.show();
					}
				});
			}else if(recordsMissing){
				Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
			}else if(mode==1){
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				// The message is shown in every case; only a "true" status moves on to the home
				// screen.
				if(status.equalsIgnoreCase("true")){
					Intent mainIntent = new Intent(BankSeeding.this.context,
							home.class);
					BankSeeding.this.startActivity(mainIntent);

				}
			}else if(mode==0 && status.equalsIgnoreCase("true")){
				// CanRequest 0 with SeededWithCMS "Yes" replaces the form with the reason in the
				// gray bar. Any other value shows the stored details locked, with their seeding
				// status.
				if(mode==0 && canRequest==0){
					if(seededWithCms.equalsIgnoreCase("Yes")){
						Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
						grayBarLabel.setVisibility(View.VISIBLE);
						grayBarLabel.setText(reason);
						contentScroll.setVisibility(View.GONE);
						submitButton.setVisibility(View.GONE);
					}else{
						bankNameLabel.setVisibility(View.GONE);
						bankNameInput.setVisibility(View.GONE);
						ifscInput.setText(ifscCode);
						accountNoInput.setText(accountNo);
						accountHolderInput.setText(accountHolderName);
						mobileInput.setText(mobileNo);
						bankDetailsLabel.setText(R.string.bank_details);
						ifscInput.setEnabled(false);
						accountNoInput.setEnabled(false);
						mobileInput.setEnabled(false);
						accountHolderInput.setEnabled(false);
						ifscLabel.setVisibility(View.VISIBLE);
						accountNoLabel.setVisibility(View.VISIBLE);
						accountNameLabel.setVisibility(View.VISIBLE);
						accountMobileLabel.setVisibility(View.VISIBLE);
						submitButton.setVisibility(View.GONE);
						statusWrapper.setVisibility(View.VISIBLE);
						dividerLayout.setVisibility(View.VISIBLE);
						statusValue.setText(seedingStatus);
					}
				}else if(mode==0 && canRequest==1){
					ArrayAdapter<String> bankNameAdapter = new ArrayAdapter<String>(BankSeeding.this, android.R.layout.simple_dropdown_item_1line, bankNames);
					bankNameInput.setAdapter(bankNameAdapter);
					bankNameLabel.setVisibility(View.VISIBLE);
					ifscLabel.setVisibility(View.VISIBLE);
					accountNoLabel.setVisibility(View.VISIBLE);
					accountNameLabel.setVisibility(View.VISIBLE);
					accountMobileLabel.setVisibility(View.VISIBLE);
				}
			}else if(mode==0 && status.equalsIgnoreCase("false")){
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				submitButton.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Looks up the branch for bankAvCode and ifscCode. It sets serviceConnected and
	 * connectionErrorMessage, which submit checks, and on success shows the branch name and the
	 * submit button.
	 */
	class BranchTask extends AsyncTask<Void, Void, Void>{
		String response="",status="",message="";
		String branchName="";
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("validating IFSC code...");
			progressDialog.show();
			// The dialog cannot be dismissed by the user, so editing waits for the lookup to
			// finish.
			progressDialog.setCancelable(false);
		}
		protected Void doInBackground(Void... params) {
			ApiClient apiClient = new ApiClient(BankSeeding.this);
			// Uses the bank list URL, with mode GetBranch and the bank's AV code plus the typed
			// code.
			String url=prefs.getString("bank_name_list", null);
			ArrayList<String> paramsList= new ArrayList<String>();
			paramsList.add("mode");
			paramsList.add("GetBranch");
			paramsList.add("bankAvCode");
			paramsList.add(bankAvCode);
			paramsList.add("ifscMicrCode");
			paramsList.add(ifscCode);
			ArrayList<String> headerParamsList= new ArrayList<String>();
			headerParamsList.add("token");headerParamsList.add(prefs.getString("userid", ""));
			headerParamsList.add("deviceID");headerParamsList.add(Secure.getString(BankSeeding.this.getContentResolver(), Secure.ANDROID_ID));
			response=apiClient.postRequest(url, paramsList, headerParamsList, BankSeeding.this);
			if(response!=null && !response.isEmpty()){
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				try {	
					DocumentBuilder builder = builderFactory.newDocumentBuilder();
					InputSource inputSource = new InputSource();
					inputSource.setCharacterStream(new StringReader(response));
					Document doc = builder.parse(inputSource);
					doc.getDocumentElement().normalize();
					NodeList statusList = doc.getElementsByTagName("BankList");
					// If BankList is missing or parsing fails, status stays empty and
					// onPostExecute only closes the progress dialog.
					if(statusList!=null && statusList.getLength()>0){
						Element nodeElement = (Element) statusList.item(0);
						status=ApiClient.nodeText(((Element)(nodeElement.getElementsByTagName("Status").item(0))).getChildNodes().item(0));
						if(debugEnabled)
							Log.i("status","is"+status);
						// Only a "true" status sets serviceConnected back to true; any other
						// status sets it false and keeps the server message for submit to show.
						if(status.equalsIgnoreCase("true")){
							serviceConnected=true;
							branchName=ApiClient.nodeText(((Element)(nodeElement.getElementsByTagName("BranchName").item(0))).getChildNodes().item(0));
						}else {
							NodeList nodeList = nodeElement.getElementsByTagName("Message");
							serviceConnected=false;
							message=ApiClient.nodeText(((Element)nodeList.item(0)).getChildNodes().item(0));
							connectionErrorMessage=message;
						}
					}
				}catch (ParserConfigurationException e)  {e.printStackTrace();} 
				catch (SAXException e)  { 	e.printStackTrace(); } 
				catch (IOException e)  {e.printStackTrace(); }
			}return null;
		}
		/**
		 * Checks run in order: ApiClient.paramsAdded, then an empty reply, then
		 * ApiClient.hasError, and only then the lookup status.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog=null;
			if(ApiClient.paramsAdded){
				Toast.makeText(context,  R.string.connection_error_message,   Toast.LENGTH_SHORT).show();
				submitButton.setVisibility(View.GONE);
			}else if(response==null || response.isEmpty()){
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(BankSeeding.this,R.style.AppTheme_Dialog);
						builder.setIcon(R.drawable.app_logo).setTitle("Invalid Access").setMessage("Invalid access! Please login again").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LoginLauncher.openLoginScreen(BankSeeding.this, "Invalid access! Please login again");
								 
							}
						});builder.show();
					}
				});
			}else if(ApiClient.hasError){
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
				submitButton.setVisibility(View.GONE);
			}else if(status!=null && !status.isEmpty()){
				// A "true" status shows the branch name in its field and makes submit visible; a
				// "false" status hides both and shows the server message.
				if(status.equalsIgnoreCase("true")){
					submitButton.setVisibility(View.VISIBLE);
					branchNameLabel.setVisibility(View.VISIBLE);
					branchNameInput.setVisibility(View.VISIBLE);
					branchNameInput.setText(branchName);
				}else if(status.equalsIgnoreCase("false")){
					submitButton.setVisibility(View.GONE);
					branchNameLabel.setVisibility(View.GONE);
					branchNameInput.setVisibility(View.GONE);
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
