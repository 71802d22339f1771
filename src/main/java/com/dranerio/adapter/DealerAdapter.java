/*
 * Shows dealers with name and address, each row carrying a quick-action image that opens a popup
 * with Email, Open Map and Showcase entries. Open Map is offered only when the dealer has
 * coordinates. Tapping the image stores the row's position in selectedPosition, and the popup's
 * listener reads it to choose the dealer and build an intent for the chosen screen. For showcase
 * and email, the screen opened depends on whether the context is a LocateDistributior. debugLog
 * gates the Log calls and starts false.
 */
package com.dranerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranerio.DistributoMap;
import com.dranerio.EmailDistributor;
import com.dranerio.EmailDistributorWTLogin;
import com.dranerio.LocateDistributior;
import com.dranerio.R;
import com.dranerio.ShowcaseDistributor;
import com.dranerio.ShowcaseDistributorWTLogin;
import com.dranerio.model.ActionItem;
import com.dranerio.helper.QuickActionPopup;
import com.dranerio.model.DealerModel;

import java.util.ArrayList;

public class DealerAdapter extends BaseAdapter {

	DealerViewHolder holder = null;
	ArrayList<DealerModel> dealers;
	Context context;
	/**
	 * Shared by every row's popup; the image click sets it just before the popup shows, so the
	 * listener acts on the row tapped last.
	 */
	int selectedPosition;
	LayoutInflater inflater;
    boolean debugLog = false;
	public DealerAdapter(Context context, ArrayList<DealerModel> dealers) {
		super();
		this.dealers = dealers;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(debugLog)
		Log.i("list","size in adapter"+ this.dealers .size());
	}

	@Override
	public int getCount() {
		if(debugLog)
		Log.i("returning","size is"+ dealers.size());
		return dealers.size();
	}

	@Override
	public Object getItem(int position) {
		return dealers.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View rowView = v;
		if (rowView == null) {
			holder = new DealerViewHolder();
			rowView = inflater.inflate(R.layout.distributor_list_item, null);
			holder.dealerNameView = (TextView) rowView.findViewById(R.id.device_name_text_view);
			holder.dealerAddressView = (TextView) rowView.findViewById(R.id.last_login_text_view);
			holder.quickImage = (ImageView) rowView.findViewById(R.id.quick_image_view);
			holder.quickImageWrapper = (RelativeLayout) rowView.findViewById(R.id.quick_image_view_wrapper);
			rowView.setTag(holder);
		}else{
			holder = (DealerViewHolder) rowView.getTag();
		}
		holder.quickImageWrapper.setTag(position);
		holder.dealerNameView.setText(dealers.get(position).get_dealer_name());
		holder.dealerAddressView.setText(dealers.get(position).get_dealer_address());
        if(debugLog)
		Log.i("dealr","name issssss"+ dealers.get(position).get_dealer_name());
		// The ids 1, 2 and 3 are the cases the action listener switches on. A fresh popup and
		// items are built on each getView call.
		ActionItem showCaseItem = new ActionItem(1, "Showcase", context.getResources().getDrawable(R.drawable.icon_distributor_detail));
		ActionItem mapItem = new ActionItem(2, "Open Map", context.getResources().getDrawable(R.drawable.icon_map));
		ActionItem mailItem = new ActionItem(3, "Email", context.getResources().getDrawable(R.drawable.icon_mail));
		// Read here only to decide whether the map entry is offered; the listener reads the
		// coordinates again through selectedPosition.
		final String lat = dealers.get(position).get_dealer_lat();
		final String lang = dealers.get(position).get_dealer_lang();
		showCaseItem.setSelected(false);
		mapItem.setSelected(false);
		mailItem.setSelected(false);

		final QuickActionPopup popup = new QuickActionPopup(context, LinearLayout.HORIZONTAL, 2);
		popup.addAction(mailItem);
		// the map entry is only offered when the dealer has coordinates
		if(lat != null && !lat.isEmpty() && lang != null && !lang.isEmpty()){
			popup.addAction(mapItem);
		}
		popup.addAction(showCaseItem);
		// Set listener for action item clicked

		popup.setActionListener(new QuickActionPopup.ActionListener() {

			@Override
			public void onItemClick(QuickActionPopup source, int pos,
					int actionId) {
				switch (actionId) {
				case 1:
				{
					// The logged-in search opens the logged-in screens.
					Intent intent = new Intent(context, context instanceof LocateDistributior
							? ShowcaseDistributor.class : ShowcaseDistributorWTLogin.class);
					intent.putExtra("dist_id", dealers.get(selectedPosition).get_dealer_id());
					intent.putExtra("FLAG_5KG", dealers.get(selectedPosition).getD_5kg_flag() );
					context.startActivity(intent);
				}
				break;

				case 2:
				{
					final Intent intent = new Intent(context, DistributoMap.class);
					// These local lat and lang shadow the captured ones and come from the selected
					// dealer.
					String lat = dealers.get(selectedPosition).get_dealer_lat();
					String lang = dealers.get(selectedPosition).get_dealer_lang();
                    if(debugLog)
					Log.i("getted","lat is"+lat + "lang is" +lang);
					if(lat != null && !lat.isEmpty()){
						// Double.parseDouble throws NumberFormatException on non-numeric text.
						// Each extra is put only when its string is non-empty, so DistributoMap
						// may receive neither value.
						intent.putExtra("lat", Double.parseDouble(lat));
					}
					if(lang != null && !lang.isEmpty()){
						intent.putExtra("lang", Double.parseDouble(lang));
					}
					intent.putExtra("dist_name", dealers.get(selectedPosition).get_dealer_name());
					context.startActivity(intent);
				}
				break;
				case 3:
				{
					Intent intent = new Intent(context, context instanceof LocateDistributior
							? EmailDistributor.class : EmailDistributorWTLogin.class);
					intent.putExtra("dist_name", dealers.get(selectedPosition).get_dealer_name());
					intent.putExtra("dist_id", dealers.get(selectedPosition).get_dealer_id());
					context.startActivity(intent);
				}
				break;
				default:
					break;
				}
			}
		});


		popup.setDismissListener(new QuickActionPopup.DismissListener() {

			@Override
			public void onDismissed() {
			}
		});

		holder.quickImageWrapper.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// The position was stored on the wrapper during binding, so a recycled row yields
				// its current position.
				selectedPosition=(Integer) v.getTag();
				 popup.showAt(v);

			}
		});

		return rowView;
	}

	static class DealerViewHolder {
		TextView dealerNameView;
		TextView dealerAddressView;
		ImageView quickImage;
		RelativeLayout quickImageWrapper;

	}
	

}
