/*
 * Hosts child activities inside one ActivityGroup, tracking their ids in activityStack from bottom
 * to top. When a child finishes, the top entry is destroyed and the one below is restarted with
 * its original intent, and its window becomes this group's content. Back is handled on key up.
 * onBackPressed clears a state field in AppState and finishes the top child; when the logout flag
 * is set and only one child remains, it sends the user to the launcher.
 */
package com.dranerio;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.dranerio.helper.AppState;

import java.util.ArrayList;

public class TabGroupActivity extends ActivityGroup {
	/**
	 * Set to the most recently created group in onCreate.
	 */
	public static TabGroupActivity instance;
	/**
	 * Local activity ids, newest last; finishFromChild removes from the end.
	 */
	ArrayList<String> activityStack;
boolean debug=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance=this;
		super.onCreate(savedInstanceState);
		System.out.println("tabgroup class");
		if (activityStack == null) {
			activityStack = new ArrayList<String>();
		}

	}

	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = this.getLocalActivityManager();
		// With zero or one child left, the whole group finishes instead of popping.
		int index = activityStack.size() - 1;
		if (index < 1) {
			finish();
			return;
		}
		
		manager.destroyActivity(activityStack.get(index), true);
		
		activityStack.remove(index);
		index--;
		// After the pop, the new top entry's activity is restarted with its own earlier intent,
		// and its decor view becomes the group's content.
		String lastActivityId = activityStack.get(index);
		Activity lastActivity = manager.getActivity(lastActivityId);
		Intent lastIntent = lastActivity.getIntent();
		Window newWindow = manager.startActivity(lastActivityId, lastIntent);
		setContentView(newWindow.getDecorView());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("OnkeyDown one");
			// Back is consumed on key down so that only onKeyUp acts, calling onBackPressed once
			// per press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("length==");
			onBackPressed();
		return true;
		
	}
	 return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		int length = activityStack.size();
		System.out.println("length=="+length); 
		
		SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		  // Clears detailState if it holds "detail", ignoring case; otherwise clears lastState.
		  if(AppState.detailState.equalsIgnoreCase("detail")){
	 			AppState.detailState="";
	 			
	 		} else {
	 			AppState.lastState="";	
	 		}
		if (length > 1) {
			
			Activity current = this.getLocalActivityManager().getActivity(
					activityStack.get(length - 1));
			
			System.out.println("if length >1");
			// Finishing the top child leads to finishFromChild, which pops the stack and shows the
			// child below.
			current.finish();
		 
		}
		if(debug)
		Log.i("val","are"+ prefs
				.getBoolean("logout", false)+" abnd"+length);
		// length is measured before the child is finished, so this applies when a single child was
		// hosted: the flag is reset and the launcher's home screen is opened.
		if (prefs
				.getBoolean("logout", false) && length == 1) {
			System.out.println("logout true and length ==1");

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("logout", false);
			editor.commit();
			
			System.out.println("logout false");

			Intent mStartActivity = new Intent(Intent.ACTION_MAIN);
			mStartActivity.addCategory(Intent.CATEGORY_HOME);
			mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mStartActivity);
			this.finish();
			
		} else {
			System.out.println("logout value false");
		}
	}

}
