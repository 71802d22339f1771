/*
 * Shows a single map marker for a distributor whose coordinates and name arrive as Intent extras.
 * onCreate reads the extras and asks the map fragment for its map; onResume asks again only while
 * no map has arrived. When onMapReady runs, it adds the titled marker and animates the camera to
 * that point at zoom 7.
 */
package com.dranerio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class DistributoMap extends Activity implements OnMapReadyCallback{

	private GoogleMap map;
		double latitude = 0.0, longitude = 0.0;
		String distName = "";

	/**
	 * Requests the map only while map is null; the result comes back through onMapReady.
	 */
	private void initMap(){
		if(map == null){
			((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Storing the map stops later initMap calls from requesting it again.
		map = googleMap;

		LatLng position = new LatLng(latitude, longitude);

		googleMap.addMarker(new MarkerOptions().position(position).title(distName));

		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new  
                 CameraPosition.Builder().target(position).zoom(7.0F).build()));
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.distributer_map);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
	    		   R.layout.custom_title_bar_with_backbutton);
		Intent i = getIntent();
		// Longitude is read from the "lang" extra; a missing extra gives 0.0, and a missing name
		// gives a null title.
		latitude = i.getDoubleExtra("lat", 0.0);
		longitude = i.getDoubleExtra("lang", 0.0);
		
		distName = i.getStringExtra("dist_name");
		
		ImageView homeImg = (ImageView)findViewById(R.id.drawer_button);
		
		homeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The title-bar button acts like the system Back button.
				onBackPressed();
			}
		});
		try{
			initMap();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initMap();
	}
}
