/*
 * Lists history records, each row showing reference number, order number, order date, delivery
 * date and status, reusing rows through a view holder. When mode is 2 the delivery-date label
 * reads "Attended Date :"; in any other mode the layout's own label stays.
 */
package com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranerio.R;
import com.dranerio.model.HistoryModel;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

	Context context;
	ArrayList<HistoryModel> historyItems;
	LayoutInflater inflater;
	/**
	 * Fixed at construction, so every row of one adapter gets the same label.
	 */
	int mode = 0;
	public HistoryAdapter(Context context, ArrayList<HistoryModel> historyItems, int mode) {
		super();
		this.context = context;
		this.historyItems = historyItems;
		this.mode = mode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return historyItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return historyItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		HistoryViewHolder holder;
		View rowView = v;
		if (rowView == null) {
			holder = new HistoryViewHolder();
			rowView = inflater.inflate(R.layout.history_list_item, null);
			holder.refNoView = (TextView) rowView.findViewById(R.id.ref_no_val_hist);
			holder.orderNoView = (TextView) rowView.findViewById(R.id.ord_no_val_hist);
			holder.orderDateView = (TextView) rowView.findViewById(R.id.ord_date_val);
			holder.deliveryDateView = (TextView) rowView.findViewById(R.id.delivery_date_val);
			holder.statusView = (TextView) rowView.findViewById(R.id.status_val);
			rowView.setTag(holder);
		}else{
			holder = (HistoryViewHolder) rowView.getTag();
		}

        // The label is looked up on each bind rather than kept in the holder. Because mode never
        // changes, a recycled row already carries the same text.
        if(mode == 2){
            ((TextView) rowView.findViewById(R.id.delivery_date_label_hist)).setText("Attended Date :");
        }


		// Every field is set on each bind, so a recycled row never shows values from its previous
		// record.
		holder.orderDateView.setText(historyItems.get(position).get_ord_date());
		holder.refNoView.setText(historyItems.get(position).get_ref_no());
		holder.deliveryDateView.setText(historyItems.get(position).get_delivery_date());
		holder.orderNoView.setText(historyItems.get(position).get_ord_no());
		holder.statusView.setText(historyItems.get(position).get_status());
		return rowView;
	}

	class HistoryViewHolder {

		TextView refNoView;
		TextView orderNoView;
		TextView orderDateView;
		TextView deliveryDateView;

		TextView statusView;

	}

}
