/*
 * Runs the preferred-time-delivery screen: the user picks a weekday and one of that day's time
 * slots, sees any extra charge, confirms, and the choice is posted to the server, while a side
 * drawer links to the app's other screens. onCreate restores the logged-in user's data, wires
 * every view and starts PtdTask in view mode, whose parsed reply fills the weekday adapter and the
 * parallel timeslotList. Picking a weekday refills the slot adapter, picking a slot runs
 * ChargesTask, and Submit validates, asks for confirmation and starts PtdTask in submit mode. The
 * activity's own mode, 0 for a new choice or 1 for an edit, picks the request key, the mode value
 * sent and whether the saved choice is shown. Both tasks share progressDialog, submitButton and
 * the selectedDay and selectedTime fields.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PTD extends Activity {
	private MenuDrawer drawer;
	Context context;
	TextView weekdayView;
	TextView timeslotView;
	TextView extraCharges;
	/**
	 * Both adapters back the single-choice dialogs: weekdayAdapter holds one entry per day from
	 * the server, and timeslotAdapter holds only the slots of the day currently chosen.
	 */
	ArrayAdapter<String> weekdayAdapter;
	ArrayAdapter<String> timeslotAdapter;
	/**
	 * Parallel to weekdayAdapter: entry i is the ";"-joined slot string for weekday i, so the
	 * weekday dialog can look up slots by the clicked position.
	 */
	ArrayList<String> timeslotList;
	SharedPreferences preferences;
	/**
	 * These fields are compile-time constants, which lets createDialog use them as case labels;
	 * they only identify which dialog to build.
	 */
	final int WEEKDAY_DIALOG_ID=100;
	final int TIMESLOT_DIALOG_ID=101;
	/**
	 * Copied from the two text views by validateSelection; both tasks send these fields, so
	 * validateSelection must run before either task starts.
	 */
	String selectedDay;
	String selectedTime;
	Button submitButton;
	NetworkChecker connectionChecker;
	RelativeLayout ptdWrapper;
	TextView elseMessage;
	RelativeLayout bookInnerLayout,changeDistributorLayout,dbcInnerLayout, surrenderInnerLayout,preferInnerLayout,mechanicInnerLayout,
	profileInnerLayout,logoutLayout,homeLayout;
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog, and each post-execute
	 * step dismisses whichever one it then holds.
	 */
	ProgressDialog progressDialog;
	ImageView bookArrow,changeArrow,dbcArrow,mechanicArrow,preferArrow,profileArrow,surrenderArrow;
	/**
	 * Read from the "mode" intent extra, with 0 as the default; editPreferListener starts this
	 * screen with 1, which makes the tasks send "Edit", read the saved choice and show it.
	 */
	int mode;
	/**
	 * Filled by parseResponse only in edit mode from the PTDSelected element, then put into the
	 * two text views by showResult.
	 */
	String savedDay,savedTime;
	/**
	 * Gates the Log.i calls; it is false here, so no logging happens.
	 */
	boolean verbose=false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		}
	
	/**
	 * Most listeners below just start another activity; they read context when clicked, by which
	 * time onCreate has set it.
	 */
	OnClickListener bankSeedListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent gotoseeding=new Intent(context,BankSeeding.class); 
		     context.startActivity(gotoseeding);

			
		}
	};
	
	OnClickListener aadharSeedListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * Opens a new PTD with mode 1, so that instance loads the saved choice and submits an edit
	 * rather than a new request.
	 */
	OnClickListener editPreferListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		   Intent ptdIntent=new Intent(context,PTD.class); 
		   ptdIntent.putExtra("mode",1);
		   startActivity(ptdIntent);
			
		}
	};
	
	OnClickListener cancelDbcListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent cancelDbc=new Intent(context,CancelDBCRequest.class); 
		     startActivity(cancelDbc);
			
		}
	};
	
	OnClickListener dbcBookingListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent dbc=new Intent(context,DBCBooking.class); 
		     startActivity(dbc);
			
		}
	};
	
	OnClickListener surrenderListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent surrender=new Intent(context,Surrender.class); 
		     startActivity(surrender);
			
		}
	};
	
	OnClickListener changeDistributorListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent changeDist=new Intent(context,ChangeDistributor.class); 
		     startActivity(changeDist);
			
		}
	};
	
	/**
	 * No "mode" extra is set, so the new PTD falls back to mode 0, a new request.
	 */
	OnClickListener preferListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent prefer=new Intent(context,PTD.class); 
		     startActivity(prefer);

			
		}
	};
	
	OnClickListener cancelPreferListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent cancelPref=new Intent(context,PTDcancel.class); 
		     startActivity(cancelPref);
			
		}
	};
	
	OnClickListener cancelChangeDistributorListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent cancelChangeDist=new Intent(context,CancelChangeDistributor.class); 
		     startActivity(cancelChangeDist);

			
		}
	};
	
	OnClickListener changePasswordListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent cancelPref=new Intent(context,ChangePassword.class); 
		     startActivity(cancelPref);
			
		}
	};
	
	OnClickListener changeUsernameListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent cancelPref=new Intent(context,ChangeUsername.class); 
		     startActivity(cancelPref);

			
		}
	};
	
	
	OnClickListener cancelSurrenderListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent cancelSurrenderIntent=new Intent(context,CancelSurrenderConnection.class); 
		     startActivity(cancelSurrenderIntent);
			
		}
	};
	
	OnClickListener cancelHotplateListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent cancelHotplateIntent=new Intent(context,CancelHotplateRequest.class); 
		     startActivity(cancelHotplateIntent);
			
		}
	};
	
	
	OnClickListener profileListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent profileIntent=new Intent(context,profile.class); 
		     startActivity(profileIntent);
			
		}
	};
     
	
	/**
	 * Sets the static home.serviceType before starting LpgRefill, which lpgListener also opens
	 * after setting "lpg"; the one screen serves both services and is told which one by this
	 * field.
	 */
	OnClickListener hotplateListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			home.serviceType="hotplate";
			Intent lpgIntent=new Intent(context,com.dranerio.LpgRefill.class);
			startActivity(lpgIntent);
			
		}
	}; 
	

	OnClickListener cancelBookingListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent cancelBooking=new Intent(context,com.dranerio.CancelBooking.class);
			startActivity(cancelBooking);
			
		}
	};
	
	
	
	OnClickListener hotplateHistoryListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent hotplateHistIntent=new Intent(context,HotplateHistory.class);
		    startActivity(hotplateHistIntent);
			
		}
	};
	

	    OnClickListener homeListener=new OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		Intent homeIntent=new Intent(context,home.class);
	    		startActivity(homeIntent);
	    		
	    	}
	    };
	

	    OnClickListener lpgListener=new OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		home.serviceType="lpg";
	    		
	    		if(verbose) {
	    		Log.i("in", "new book listner");
	    		}
	    		
	    		Intent lpgIntent=new Intent(context,LpgRefill.class);
	    		startActivity(lpgIntent);
	    		
	    	}
	    };
	    
	    
	    OnClickListener refillHistoryListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent refillHistIntent=new Intent(context,com.dranerio.RefillHistory.class);
			    startActivity(refillHistIntent);
				
			}
		};
		
		
		  /**
		   * Expands or collapses one drawer group. A GONE group becomes VISIBLE with an up arrow,
		   * and any other state, VISIBLE or INVISIBLE, becomes GONE with a down arrow. The six
		   * toggle listeners below repeat this for their own group and arrow.
		   */
		  OnClickListener bookToggleListener=new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(bookInnerLayout.getVisibility()==View.GONE){
						bookInnerLayout.setVisibility(View.VISIBLE);
						bookArrow.setBackgroundResource(R.drawable.arrowup);
						}
					else{
						bookInnerLayout.setVisibility(View.GONE);
						bookArrow.setBackgroundResource(R.drawable.arrowdown);
					}
				}
			};
			
			
			OnClickListener profileToggleListener=new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(profileInnerLayout.getVisibility()==View.GONE){
						profileInnerLayout.setVisibility(View.VISIBLE);
						profileArrow.setBackgroundResource(R.drawable.arrowup);}
					else{
						profileInnerLayout.setVisibility(View.GONE);
						profileArrow.setBackgroundResource(R.drawable.arrowdown);
					}
				}
			};
			
			
			OnClickListener changeDistributorToggleListener=new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(changeDistributorLayout.getVisibility()==View.GONE){
						changeDistributorLayout.setVisibility(View.VISIBLE);
						changeArrow.setBackgroundResource(R.drawable.arrowup);}
					else{
						changeDistributorLayout.setVisibility(View.GONE);
						changeArrow.setBackgroundResource(R.drawable.arrowdown);
					}
				}
			};
			
			
			OnClickListener dbcToggleListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dbcInnerLayout.getVisibility()==View.GONE){
					dbcInnerLayout.setVisibility(View.VISIBLE);
					dbcArrow.setBackgroundResource(R.drawable.arrowup);}
				else{
					dbcInnerLayout.setVisibility(View.GONE);
					dbcArrow.setBackgroundResource(R.drawable.arrowdown);
				}
			}
		};
		
		
		OnClickListener surrenderToggleListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(surrenderInnerLayout.getVisibility()==View.GONE){
					surrenderInnerLayout.setVisibility(View.VISIBLE);
					surrenderArrow.setBackgroundResource(R.drawable.arrowup);}
				else{
					surrenderInnerLayout.setVisibility(View.GONE);
					surrenderArrow.setBackgroundResource(R.drawable.arrowdown);
				}
			}
		};
		
		
		OnClickListener preferToggleListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(preferInnerLayout.getVisibility()==View.GONE){
					preferInnerLayout.setVisibility(View.VISIBLE);
					preferArrow.setBackgroundResource(R.drawable.arrowup);}
				else{
					preferInnerLayout.setVisibility(View.GONE);
					preferArrow.setBackgroundResource(R.drawable.arrowdown);
				}
			}
		};
		
		OnClickListener mechanicToggleListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mechanicInnerLayout.getVisibility()==View.GONE){
					mechanicInnerLayout.setVisibility(View.VISIBLE);
					mechanicArrow.setBackgroundResource(R.drawable.arrowup);}
				else{
					mechanicInnerLayout.setVisibility(View.GONE);
					mechanicArrow.setBackgroundResource(R.drawable.arrowdown);
				}
			}
		};
		
		
		OnClickListener contactListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent contactIntent=new Intent(context,Contact.class);
				startActivity(contactIntent);
			}
		};
		
		
		
		/**
		 * Clears the session and returns to login. The static LoginActivity fields are blanked,
		 * the stored consumer, distributor and credential keys are set to null, "logout" is set
		 * true, and this activity finishes.
		 */
		OnClickListener logoutListener=new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses a local handle on the same "MyPref" file that onCreate reads, so the keys
                // cleared here are the ones onCreate restores from.
                SharedPreferences preferences = context.getSharedPreferences("MyPref",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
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
                // commit writes synchronously, so the cleared values are stored before
                // LoginActivity is started.
                editor.commit();
                
                Intent intent=new Intent(context,LoginActivity.class);
                // CLEAR_TOP closes activities above an existing LoginActivity in the task instead
                // of stacking a second one on top.
                intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };
        
        /**
         * Submits only when both fields are filled and the device is online. validateSelection
         * shows its own toast otherwise, and the confirmation dialog is what starts the upload.
         */
        OnClickListener submitListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validateSelection()){
					if(connectionChecker.isConnected())
						showConfirmDialog();
					else
						Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
					
			
				
			}
		};

		/**
		 * createDialog builds a fresh dialog on each click, so the list always reflects the
		 * adapter's current contents.
		 */
		OnClickListener weekdayClickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createDialog(WEEKDAY_DIALOG_ID).show();
				
			}
		};
		
		OnClickListener timeslotClickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createDialog(TIMESLOT_DIALOG_ID).show();
				
			}
		};
		
		OnClickListener drawerListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawer.toggleMenu();
				
			}
		};

	/**
	 * Builds one of two single-choice dialogs over the shared adapters, with nothing preselected
	 * (-1). It returns null for any other id; callers pass only the two constants and call show on
	 * the result.
	 */
	Dialog createDialog(int id){
		switch (id) {
		case WEEKDAY_DIALOG_ID:
			AlertDialog alertDialog=new AlertDialog.Builder(this)
									.setTitle("Select Weekday")
									.setSingleChoiceItems(weekdayAdapter, -1, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Choosing a new day drops the old day's slots, the
											// chosen slot and the charge text, so a stale slot is
											// not left beside the new day.
											weekdayView.setText(weekdayAdapter.getItem(which));
											timeslotAdapter.clear();
											timeslotView.setText("");
											extraCharges.setText("");
											// time slots of a weekday are stored ";"-separated
											String[] timeslots=timeslotList.get(which).split(";");
											if(timeslots!=null&&timeslots.length>0){
												for(int i=0;i<timeslots.length;++i)
													timeslotAdapter.add(timeslots[i]);
											}
												
											// The dialog is dismissed explicitly because clicking
											// a single-choice item does not close it.
											dialog.dismiss();
										}
									}).create();
			return alertDialog;
		
		case TIMESLOT_DIALOG_ID:
			AlertDialog alertDialog2=new AlertDialog.Builder(this)
									.setTitle("Select Time Slot")
									.setSingleChoiceItems(timeslotAdapter, -1, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Any earlier charge text is cleared first.
											// ChargesTask then runs only when both fields are set
											// and the device is online, and its result decides
											// whether Submit is shown.
											timeslotView.setText(timeslotAdapter.getItem(which));
										extraCharges.setText("");
											if(validateSelection()){
												if(new NetworkChecker(context).isConnected())
													new ChargesTask().execute();
												else
													Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
											}
											dialog.dismiss();
										}
									}).create();
			return alertDialog2;
		
		}
		// Reached only for an id other than the two dialog constants.
		return null;
	};
	
	/**
	 * Shows a translucent custom dialog whose text depends on mode, new or edit. OK dismisses it
	 * and, if still online, starts PtdTask(1), which posts selectedDay and selectedTime; the other
	 * button only dismisses it.
	 */
	public void showConfirmDialog(){

        final Dialog dialog=new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
        RelativeLayout dialogFirstRl = (RelativeLayout) dialog
                .findViewById(R.id.custom_dialog_first_rl);
        TextView dialogTextView = (TextView) dialog
                .findViewById(R.id.dialog_text_view);
        dialogTextView.setText(mode==0?R.string.ptd_diaolg_msg:R.string.ptd_diaolg_edit_msg);
        // An alpha of 225 out of 255 leaves the panel background slightly see-through over the
        // translucent theme.
        dialogFirstRl.getBackground().setAlpha(225);
        Button positiveButton=(Button) dialog.findViewById(R.id.dialoge_positive_button);
        Button negativeButton=(Button) dialog.findViewById(R.id.dialoge_negative_button);
        positiveButton.setText("OK");
        positiveButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
        		// Connectivity is checked again because it may have changed while the dialog was
        		// open.
        		if(connectionChecker.isConnected())
        			new PtdTask(1).execute();
        		else
        			Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
                
            }
        });
        negativeButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                
            }
        });
        dialog.show();

	}
	/**
	 * Refreshes selectedDay and selectedTime from the views, trimmed, and returns true only when
	 * both are non-empty. The weekday is checked first, so with both empty only the weekday toast
	 * appears. For example, day "Monday" with time "  " returns false with the time-slot toast.
	 */
	boolean validateSelection(){
		selectedDay=weekdayView.getText().toString().trim();
		selectedTime=timeslotView.getText().toString().trim();
		if(selectedDay.isEmpty()||selectedDay.equalsIgnoreCase(""))
			Toast.makeText(context, "Weekday field is mandatory", Toast.LENGTH_SHORT).show();
		
		else if(selectedTime.isEmpty()||selectedTime.equalsIgnoreCase(""))
			Toast.makeText(context, "Time Slot field is mandatory", Toast.LENGTH_SHORT).show();
		else
			return true;
			
		return false;
	};
	
	/**
	 * Order matters here. The custom title feature is requested before any content view is set,
	 * which Android requires, and the title layout is applied after. MenuDrawer then wraps ptd_new
	 * together with the side navigation, so findViewById finds both the screen's views and the
	 * drawer's views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ptd_new);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title_bar);
		context=this;
		drawer=MenuDrawer.attach(this);
		drawer.setContentView(R.layout.ptd_new);
		drawer.setMenuView(R.layout.side_navigation);
		context=this;
		preferences = getSharedPreferences("MyPref",
		        MODE_PRIVATE);
		mode=getIntent().getIntExtra("mode",0);
		
		// Repopulates the static LoginActivity fields from "MyPref", using "" for any missing key,
		// so the screens opened from here see the stored session; logoutListener clears the same
		// keys.
		LoginActivity.consumerAddress=preferences.getString("consumer_add", "");
		LoginActivity.consumerContactType=preferences.getString("consumer_contact", "");
		LoginActivity.consumerEmail=preferences.getString("consumer_email", "");
		LoginActivity.consumerName=preferences.getString("consumer_name", "");
		LoginActivity.consumerNumber=preferences.getString("consumer_no", "");
		LoginActivity.consumerPhone1=preferences.getString("consumer_phone1", "");
		LoginActivity.consumerPhone2=preferences.getString("consumer_phone2", "");
		
		LoginActivity.distributorAddress=preferences.getString("dist_add", "");
		LoginActivity.distributorCity=preferences.getString("dist_name", "");
		LoginActivity.distributorContact=preferences.getString("dist_contact", "");
		LoginActivity.distributorEmail=preferences.getString("dist_email", "");
		LoginActivity.distributorName=preferences.getString("dist_name", "");
		LoginActivity.userId=preferences.getString("userid", "");
		LoginActivity.androidId=preferences.getString("androidid", "");
		LoginActivity.hashKey=preferences.getString("hashkey", "");
        ((TextView)findViewById(R.id.title_tv)).setText("Prefer Time Delivery");
		weekdayView=(TextView) findViewById(R.id.weekday_val_tv);
		weekdayView.setOnClickListener(weekdayClickListener);
		timeslotView=(TextView) findViewById(R.id.timeslot_val_tv);
		timeslotView.setOnClickListener(timeslotClickListener);
		extraCharges=(TextView) findViewById(R.id.extra_charges);
		// Adapters start empty; PtdTask(0) fills them once the slots load.
		timeslotAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
		weekdayAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
		timeslotList=new ArrayList<String>();
		submitButton=(Button) findViewById(R.id.submit_button_ptd);
		submitButton.setOnClickListener(submitListener);
		ptdWrapper=(RelativeLayout)findViewById(R.id.ptd_wrapper);
		elseMessage=(TextView)findViewById(R.id.else_message_ptd);
		connectionChecker=new NetworkChecker(context);

 	  	((ImageView)findViewById(R.id.drawer_button)).setOnClickListener(drawerListener);
        
         bookInnerLayout=(RelativeLayout) 	findViewById(R.id.book_inner_layout);
         RelativeLayout cylinderRl=(RelativeLayout) findViewById(R.id.book_cyclinder_rl); 
         cylinderRl.setOnClickListener(bookToggleListener);
         RelativeLayout bookInnerFirstRl=(RelativeLayout) findViewById(R.id.book_inner_first_rl); 
         RelativeLayout changeDitributorRl=(RelativeLayout)
         		findViewById(R.id.change_distributor_rl); 
         changeDitributorRl.setOnClickListener(changeDistributorToggleListener);
         changeDistributorLayout= (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);
         RelativeLayout dbcRl= (RelativeLayout) findViewById(R.id.dbc_rl);
         dbcRl.setOnClickListener(dbcToggleListener);
         dbcInnerLayout= (RelativeLayout) findViewById(R.id.dbc_inner_layout);
         RelativeLayout surrenderRl= (RelativeLayout) findViewById(R.id.surrender_rl);
         surrenderRl.setOnClickListener(surrenderToggleListener);
         surrenderInnerLayout= (RelativeLayout) findViewById(R.id.surrender_inner_layout);
         RelativeLayout preferRl= (RelativeLayout) findViewById(R.id.prefer_rl);
         preferRl.setOnClickListener(preferToggleListener);
         preferInnerLayout= (RelativeLayout) findViewById(R.id.prefer_inner_layout);
         RelativeLayout mechanicRl= (RelativeLayout) findViewById(R.id.mechanic_rl);
         mechanicRl.setOnClickListener(mechanicToggleListener);
         mechanicInnerLayout= (RelativeLayout) findViewById(R.id.mechanic_inner_layout);
         RelativeLayout profileRl= (RelativeLayout) findViewById(R.id.profile_rl);
         profileRl.setOnClickListener(profileToggleListener);
         profileInnerLayout= (RelativeLayout) findViewById(R.id.profile_inner_layout);
         logoutLayout= (RelativeLayout) findViewById(R.id.logout_rl);
         logoutLayout.setOnClickListener(logoutListener);
    	 bookArrow=(ImageView) findViewById(R.id.down_arrow_book);
    	 changeArrow=(ImageView) findViewById(R.id.down_arrow_change);
    	 dbcArrow=(ImageView) findViewById(R.id.down_arrow_dbc);
    	 mechanicArrow=(ImageView) findViewById(R.id.down_arrow_mech);
    	 preferArrow=(ImageView) findViewById(R.id.down_arrow_prefer);
    	 profileArrow=(ImageView) findViewById(R.id.down_arrow_profile);
    	 surrenderArrow=(ImageView) findViewById(R.id.down_arrow_surender);
    	 homeLayout=(RelativeLayout) findViewById(R.id.home_rl);
         homeLayout.setOnClickListener(homeListener);
         // Highlights the prefer row, icon and label in the drawer as the current screen.
         preferRl.setBackgroundResource(R.color.blue_hover);
         ((ImageView)findViewById(R.id.prefer_icon)).setBackgroundResource(R.drawable.perfer_time_hov);
         ((TextView)findViewById(R.id.prefer_tv)).setTextColor(Color.WHITE);  
        bookInnerFirstRl.setOnClickListener(lpgListener);
 	  	((RelativeLayout)findViewById(R.id.book_inner_second_rl)).setOnClickListener(refillHistoryListener);
 	  	
 	  	((RelativeLayout)findViewById(R.id.book_inner_third_rl)).setOnClickListener(cancelBookingListener);
 	  	((RelativeLayout)findViewById(R.id.dbc_inner_first_rl)).setOnClickListener(dbcBookingListener);
          ((RelativeLayout)findViewById(R.id.surrender_inner_first_rl)).setOnClickListener(surrenderListener);
          ((RelativeLayout)findViewById(R.id.mechanic_inner_first_rl)).setOnClickListener(hotplateListener);
          ((RelativeLayout)findViewById(R.id.mechanic_inner_second_rl)).setOnClickListener(hotplateHistoryListener);
           ((RelativeLayout)findViewById(R.id.profile_inner_first_rl)).setOnClickListener(profileListener);
           ((RelativeLayout)findViewById(R.id.surrender_inner_second_rl)).setOnClickListener(cancelSurrenderListener);
           ((RelativeLayout)findViewById(R.id.mechanic_inner_third_rl)).setOnClickListener(cancelHotplateListener);
           ((RelativeLayout)findViewById(R.id.profile_inner_second_rl)).setOnClickListener(changeUsernameListener);
           ((RelativeLayout)findViewById(R.id.profile_inner_third_rl)).setOnClickListener(changePasswordListener);
     	  ((RelativeLayout)findViewById(R.id.change_distributor_inner_first_rl)).setOnClickListener(changeDistributorListener);
     	   ((RelativeLayout)findViewById(R.id.change_distributor_inner_second_rl)).setOnClickListener(cancelChangeDistributorListener);

           ((RelativeLayout)findViewById(R.id.prefer_inner_first_rl)).setOnClickListener(preferListener);
           ((RelativeLayout)findViewById(R.id.prefer_inner_second_rl)).setOnClickListener(cancelPreferListener);
           ((RelativeLayout)findViewById(R.id.contact_rl)).setOnClickListener(contactListener);
           ((RelativeLayout)findViewById(R.id.dbc_inner_second_rl)).setOnClickListener(cancelDbcListener);
           ((RelativeLayout)findViewById(R.id.prefer_inner_third_rl)).setOnClickListener(editPreferListener);
           ((RelativeLayout)findViewById(R.id.bank_seed_rl)).setOnClickListener(bankSeedListener);
           ((RelativeLayout)findViewById(R.id.aadhar_seed_rl)).setOnClickListener(aadharSeedListener);


		// The initial load runs only when online. Otherwise a toast is the only result and the
		// lists stay empty, so the dialogs open with no choices.
		if(new NetworkChecker(context).isConnected())
			new PtdTask(0).execute();
		else
			Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
	}

	// mode 0 loads the available slots, mode 1 submits the selection
	class PtdTask extends AsyncTask<Void, Void, Void> {	
       /**
        * Filled during doInBackground and read by showResult on the UI thread; status and message
        * come from ptdStatus and ptdMessage in the reply.
        */
       String response,status,message;
       /**
        * This task mode is separate from the activity's: 0 requests "View" and parses slots, and 1
        * submits the selection. Inside the task, PTD.this.mode names the activity's field.
        */
       int mode=0;
       /**
        * Set when the response does not parse or has no PTDInfo element.
        */
       boolean noResult=false;;
       
       public PtdTask(int mode) {
           this.mode=mode;
       }
       
		@Override
		protected Void doInBackground(Void... params) {
			// The preference key read for the request's first argument depends on the activity
			// mode, new or edit; a missing key gives null.
			String hashKey=PTD.this.mode==0?preferences.getString("prefer_time_delivery", null):preferences.getString("PTD_edit",null);
			ArrayList<String> valueList = new ArrayList<String>();
			ApiClient apiClient=new ApiClient(context);
			// Header and value lists are flat name, value pairs: token carries the stored userid,
			// and deviceID carries the device's ANDROID_ID.
			ArrayList<String> headerValues=new ArrayList<String>();
			headerValues.add("token");
			headerValues.add(preferences.getString("userid", ""));
			headerValues.add("deviceID");
			headerValues.add(Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID));
			// View mode sends only mode=View. Submit mode sends mode New or Edit, depending on the
			// activity mode, plus the day and timeslot validated before the task started.
			if(mode==0){
				valueList.add("mode");
				valueList.add("View");}
			else{
				valueList.add("mode");
				valueList.add(PTD.this.mode==0?"New":"Edit");
				valueList.add("day");
				valueList.add(selectedDay);
				valueList.add("timeslot");
				valueList.add(selectedTime);
			}
			
			response=apiClient.postRequest(hashKey, valueList, headerValues, PTD.this);
			// A null or empty reply is not parsed, which leaves noResult false; showResult treats
			// that case as invalid access.
			if(response!=null&&response.length()>0)
				parseResponse(response);
			return null;
		}
		
		/**
		 * Expects a PTDInfo root holding ptdStatus, and either ptdMessage or the slot data. A
		 * response without PTDInfo, or one that does not parse, sets noResult.
		 */
		void parseResponse(String responseString){
			
			// Parses the XML reply held as a string. A reply without PTDInfo, or any parser
			// exception, sets noResult. Otherwise status is the ptdStatus text and, on "false",
			// message is the ptdMessage text.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try{
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource inputStream = new InputSource();
				  inputStream.setCharacterStream(new StringReader(responseString));
				  Document document=builder.parse(inputStream);
				  document.getDocumentElement().normalize();
				  // Only the first PTDInfo element is used.
				  NodeList nodeList=document.getElementsByTagName("PTDInfo");
				  
				  if(nodeList!=null&&nodeList.getLength()>0){
					  
				   Element ptdInfoElement=(Element)nodeList.item(0);
				   NodeList ptdResponse=ptdInfoElement.getElementsByTagName("ptdStatus");
				   Element ptdStatusElement=(Element) ptdResponse.item(0);
				   // The value sits in the element's first child node and is read through
				   // ApiClient.nodeText.
				   ptdResponse=ptdStatusElement.getChildNodes();
				   status=ApiClient.nodeText(ptdResponse.item(0));
				   if(status.equalsIgnoreCase("false")){
						ptdResponse=ptdInfoElement.getElementsByTagName("ptdMessage");
					   	ptdStatusElement=(Element) ptdResponse.item(0);
					   	ptdResponse=ptdStatusElement.getChildNodes();
					   	message=ApiClient.nodeText(ptdResponse.item(0));
					   
				   }
					   
					else{
						   // On "true", a view request reads the slots and a submit reads
						   // ptdMessage. Any status other than "true" or "false" leaves message
						   // and the lists untouched.
						   if(status.equalsIgnoreCase("true")){
							  
							   if(mode==0){
							   // In edit mode the view reply also carries PTDSelected, whose day
							   // and time children become savedDay and savedTime.
							   if(PTD.this.mode==1){
								   ptdResponse=ptdInfoElement.getElementsByTagName("PTDSelected");
								   Element selectedElement=(Element)ptdResponse.item(0);
								   NodeList subTags=selectedElement.getElementsByTagName("day");
								   NodeList subTagInner=subTags.item(0).getChildNodes();
								   savedDay=ApiClient.nodeText(subTagInner.item(0));
								   if(verbose) {
								   Log.i("length", "is"+subTagInner.getLength()+"selected day is"+savedDay);
							   }
								   subTags=selectedElement.getElementsByTagName("time");
								   subTagInner=subTags.item(0).getChildNodes();
								   savedTime=ApiClient.nodeText(subTagInner.item(0));
								   
							   }
							   // Each child of PTDslotsinfo is a slot element with a name and a
							   // timeslot child. The name goes into weekdayAdapter and the
							   // timeslot string into timeslotList at the same index, which keeps
							   // the two lists aligned.
							   ptdResponse=ptdInfoElement.getElementsByTagName("PTDslotsinfo");
							   Element ptdSlotsinfoElement=(Element) ptdResponse.item(0);
							   ptdResponse=ptdSlotsinfoElement.getChildNodes();
							   for(int i=0;i<ptdResponse.getLength();++i){
								   Element ptdSlotElement=(Element) ptdResponse.item(i);
								   NodeList subTags=ptdSlotElement.getElementsByTagName("name");
								   Element inner=(Element)	subTags.item(0);
								   NodeList subTagInner=inner.getChildNodes();
								   weekdayAdapter.add(ApiClient.nodeText(subTagInner.item(0)));
								   String weekDay=ApiClient.nodeText(subTagInner.item(0));
								   subTags=ptdSlotElement.getElementsByTagName("timeslot");
								   inner=(Element) subTags.item(0);
								   subTagInner=inner.getChildNodes();
								   timeslotList.add(ApiClient.nodeText(subTagInner.item(0)));
								// In edit mode the saved day's slots are loaded into
								// timeslotAdapter now, so the slot dialog works before the user
								// picks a weekday. The day name is matched case-insensitively, so
								// savedDay "monday" matches a slot named "Monday".
								if(PTD.this.mode==1){
									if(savedDay.equalsIgnoreCase(weekDay)){
										String[] timeslots=ApiClient.nodeText(subTagInner.item(0)).split(";");
										if(timeslots!=null&&timeslots.length>0){
											for(int j=0;j<timeslots.length;++j)
												timeslotAdapter.add(timeslots[j]);
										}
											
									}
								}
								   				   
							   }
							   
							   } else {
				                    ptdResponse = ptdInfoElement
				                            .getElementsByTagName("ptdMessage");
				                    ptdStatusElement = (Element) ptdResponse.item(0);
				                    ptdResponse = ptdStatusElement.getChildNodes();
				                    message = ApiClient.nodeText(ptdResponse.item(0));

							  }
						   
						   }
				  }
				  
			  
				  }
				  else
					  noResult=true;
			}catch (ParserConfigurationException e) {
				// Each parse failure is logged and reported as noResult, which showResult shows as
				// a maintenance message.
				e.printStackTrace();
				noResult=true;
			}catch (SAXException e) {
				e.printStackTrace();
				noResult=true;
			}catch (IOException e) {
				e.printStackTrace();
				noResult=true;
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}
		
		/**
		 * Runs on the UI thread after the request. The checks go in order: ApiClient.hasError
		 * first, then an empty reply, then noResult, and only then status, so status is read only
		 * after a reply that parsed.
		 */
		protected void showResult(Void result) {
			super.onPostExecute(result);
			  if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			  // Re-enabled here after onPreExecute disabled it, whichever branch follows.
			  submitButton.setEnabled(true);
			  if (ApiClient.hasError) {
					Toast.makeText(context,
							R.string.unexpected_string, Toast.LENGTH_SHORT)
							.show();
					// After an error on the initial load Submit is hidden, since no slots were
					// loaded to choose from.
					if(mode==0)
					submitButton.setVisibility(View.GONE);
				} else {
					
			        // An empty reply is treated as invalid access: a dialog posted to the main
			        // looper offers to reopen the login screen.
			        if (response==null||response.isEmpty()) {
			            // Posting queues the dialog on the main thread's message queue, so it is
			            // built after showResult returns.
			            Handler handler = new Handler(Looper.getMainLooper());
			            handler.post(new Runnable() {

			                @Override
			                public void run() {
			                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
			                            PTD.this, R.style.AppTheme_Dialog);
			                    builder.setIcon(
			                            R.drawable.app_logo)

			                            .setTitle("Invalid Access")

			                            .setMessage("Invalid access! Please login again")

			                            .setPositiveButton("Yes",
			                                    new DialogInterface.OnClickListener() {
			                                        @Override
			                                        public void onClick(
			                                                DialogInterface dialog,
			                                                int which) {
			                                            LoginLauncher
			                                                    .openLoginScreen(PTD.this,"Invalid access! Please login again");
			                                        }

			                                    }).show();
			                }

			            });
			        } else if(noResult){
						Toast.makeText(context,
								R.string.maintaince_message, Toast.LENGTH_SHORT)
								.show();
					}else{
						// For a view request, "false" replaces the form with the server's message,
						// and in edit mode "true" fills the two fields with the saved choice.
						if (mode == 0) {
							if (status.equalsIgnoreCase("false")) {
								Toast.makeText(context, message,
										Toast.LENGTH_SHORT).show();
								elseMessage.setText(message);
								elseMessage.setVisibility(View.VISIBLE);
								ptdWrapper.setVisibility(View.GONE);
							}
							
                            if (PTD.this.mode == 1
                                    && status.equalsIgnoreCase("true")) {
                            	weekdayView.setText(savedDay);
                                timeslotView.setText(savedTime);
                            }
						}else{
							// For a submit, the server message is toasted, and on "true" the user
							// is sent to the home screen.
							Toast.makeText(context,
									message, Toast.LENGTH_SHORT)
									.show();
							if (status.equalsIgnoreCase("true")) {
								Intent insuranceIntent=new Intent(context,home.class);
								startActivity(insuranceIntent);
							}
							
						}
					}
				}
		  }
		  
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new progress dialog replaces the shared field, and Submit stays disabled until
			// showResult runs.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
			submitButton.setEnabled(false);
		}
	}

/**
 * Fetches the extra charge for the chosen day and slot once a time slot is picked. It posts
 * mode=ptdcharges with the day and timeslot, using the same headers as PtdTask, then parses a
 * ptdCharges reply into status, message and amount.
 */
class ChargesTask extends AsyncTask<Void, Void, Void> {	
    String response,status,message,amount;
    /**
     * Set when the response does not parse or has no ptdCharges element.
     */
    boolean noResult=false;;
    
		
	@Override
	protected Void doInBackground(Void... params) {
				
		// The request key is read from preferences and is null if absent.
		String hashKey=preferences.getString("ptd_time_charges", null);
		
		
		ArrayList<String> valueList = new ArrayList<String>();
		valueList.add("mode");
		valueList.add("ptdcharges");
		valueList.add("day");
		valueList.add(selectedDay);
		valueList.add("timeslot");
		valueList.add(selectedTime);
		
		ApiClient apiClient=new ApiClient(context);
		ArrayList<String> headerValues=new ArrayList<String>();
		headerValues.add("token");
		headerValues.add(preferences.getString("userid", ""));
		headerValues.add("deviceID");
		headerValues.add(Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID));
		response=apiClient.postRequest(hashKey, valueList, headerValues, PTD.this);
		// Parsing happens in the background; a missing ptdCharges element or any parser exception
		// sets noResult.
		if(response!=null&&response.length()>0){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource inputStream = new InputSource();
			  inputStream.setCharacterStream(new StringReader(response));
			  Document document=builder.parse(inputStream);
			  document.getDocumentElement().normalize();
			  NodeList nodeList=document.getElementsByTagName("ptdCharges");
			  if(nodeList!=null&&nodeList.getLength()>0){
			  Element rootElement=(Element)nodeList.item(0);
			   NodeList ptdResponse=rootElement.getElementsByTagName("ptdStatus");
			   Element ptdStatusElement=(Element) ptdResponse.item(0);
			   ptdResponse=ptdStatusElement.getChildNodes();
			   status=ApiClient.nodeText(ptdResponse.item(0));
			   // "false" stores the server's reason and "true" stores the amount to show; any
			   // other status stores neither.
			   if(status.equalsIgnoreCase("false")){
				   ptdResponse=rootElement.getElementsByTagName("ptdMessage");
				   ptdStatusElement=(Element) ptdResponse.item(0);
				   ptdResponse=ptdStatusElement.getChildNodes();
				   message=ApiClient.nodeText(ptdResponse.item(0));
			   }else if(status.equalsIgnoreCase("true")){
				   
				   ptdResponse=rootElement.getElementsByTagName("amount");
				   ptdStatusElement=(Element) ptdResponse.item(0);
				   ptdResponse=ptdStatusElement.getChildNodes();
				   amount=ApiClient.nodeText(ptdResponse.item(0));
			   }
			  }
			  else
				  noResult=true;
			 
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
			noResult=true;
		}catch (SAXException e) {
			e.printStackTrace();
			noResult=true;
		}catch (IOException e) {
			e.printStackTrace();
			noResult=true;
		}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		showCharges(result);
	}
	
	/**
	 * The checks go in order: ApiClient.hasError, then noResult, then a non-empty reply, then the
	 * empty-reply case. An error, a parse failure and an empty reply all hide Submit.
	 */
	protected void showCharges(Void result) {
		super.onPostExecute(result); 
		  if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		if (ApiClient.hasError) {
			Toast.makeText(context,
					R.string.unexpected_string, Toast.LENGTH_SHORT)
					.show();
			submitButton.setVisibility(View.GONE);
		}else{if(noResult){
			Toast.makeText(context,
					R.string.maintaince_message, Toast.LENGTH_SHORT)
					.show();
			submitButton.setVisibility(View.GONE);
		}
	  else if(response!=null&&response.length()>0){
		  
		  // On "true", Submit reappears with the charge text; an amount of "50" gives "...liable
		  // to pay RS. 50 extra...". On "false" only the server's message is toasted, and Submit
		  // keeps its current visibility.
		  if(status.equalsIgnoreCase("true")){
			  extraCharges.setVisibility(View.VISIBLE);
			  submitButton.setVisibility(View.VISIBLE);
		  extraCharges.setText("As per your selection of preferred time you are liable to pay RS. "+amount+" extra over the cost of normal booking.");
		  }else if(status.equalsIgnoreCase("false")){
			 
		  Toast.makeText(context, message, Toast.LENGTH_SHORT).show(); }
	  }else{
		 
		  submitButton.setVisibility(View.GONE);
          // This is the same invalid-access dialog as in PtdTask: it is posted to the main looper,
          // and its button reopens the login screen.
          Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {

              @Override
              public void run() {
                  android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                		  PTD.this, R.style.AppTheme_Dialog);
                  builder.setIcon(
                          R.drawable.app_logo)

                          .setTitle("Invalid Access")

                          .setMessage("Invalid access! Please login again")

                          .setPositiveButton("Yes",
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(
                                              DialogInterface dialog,
                                              int which) {
                                          LoginLauncher
                                                  .openLoginScreen(PTD.this,"Invalid access! Please login again");
                                      }

                                  }).show();
              }

          });
	  }
		}
	  }
	  
	  
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Unlike PtdTask, this task leaves Submit enabled while it runs.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading Delivery Charges...");
		progressDialog.show();
		}
}

/**
 * Back finishes this screen and opens home. false is returned for every key, so no key is reported
 * as handled here.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
           finish();
           startActivity(new Intent(context,home.class));
    }
    return false;
}  
}
