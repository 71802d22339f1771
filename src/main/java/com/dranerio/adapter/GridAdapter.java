/*
 * Fills grid cells from a list of menu indices. Each cell shows an icon, a title and a subtitle
 * looked up by that index in three parallel resource arrays. The positions list decides which
 * entries appear and in what order. For example, [0, 9] shows the refill entry and then the locate
 * entry.
 */
package com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranerio.R;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

    ArrayList<Integer> positions;
    Context context;
    public GridAdapter(ArrayList<Integer> positions, Context context) {
        super();
        this.positions = positions;
        this.context = context;

    }
    /**
     * Parallel to titleIds and subtitleIds, with 12 entries each. A new entry must go at the same
     * index in all three arrays, and any value in positions must be 0 to 11, or binding throws
     * ArrayIndexOutOfBoundsException.
     */
    int[] iconIds={R.drawable.icon_refill_order,R.drawable.icon_refill_order_history,R.drawable.icon_hotplate_repair,
            R.drawable.icon_optout,R.drawable.icon_prefer_time, R.drawable.icon_dbc_booking,R.drawable.icon_surrender_connection,
            R.drawable.icon_rate,R.drawable.icon_imp_contact,R.drawable.icon_locate_distributor,R.drawable.icon_distributornew,
            R.drawable.icon_bank_callout};
    int[] titleIds={R.string.lpg_refill,R.string.refill_order_hist,R.string.hotplate_repair_order,R.string.opt_out,R.string.prefer_time,
            R.string.dbc_booking,R.string.surrender_connection,R.string.rate_distributor,
            R.string.imp_contact,R.string.locate_dist,R.string.nearby_dist,R.string.bank_seed_callout};

    int[] subtitleIds={R.string.order,R.string.history,R.string.blank,R.string.subsidy,R.string.delivery,
            R.string.blank,R.string.connection,R.string.blank,
            R.string.info,R.string.blank,R.string.blank,R.string.seeding_callout};
    public int getCount() {
        return positions.size();
    }

    public Object getItem(int position) {
        // Returns the menu index stored at this position, not the position itself.
        return positions.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;

        View view;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with false applies the parent's layout params without attaching
            // the view; the grid attaches it itself.
            view = inflater.inflate(R.layout.grid_item, parent, false);
            holder = new GridViewHolder();
            assert view != null;
            holder.icon = (ImageView) view.findViewById(R.id.grid_item_img);
            holder.titleView = (TextView) view.findViewById(R.id.grid_item_tv);
            holder.subtitleView = (TextView) view.findViewById(R.id.grid_second_tv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GridViewHolder) view.getTag();
        }

        // For example, with positions [3, 7], cell 1 reads index 7 and shows icon_rate,
        // rate_distributor and blank.
        holder.icon.setImageResource(iconIds[positions.get(position)]);
        holder.titleView.setText(titleIds[positions.get(position)]);
        holder.subtitleView.setText(subtitleIds[positions.get(position)]);

        return view;
    }

    class GridViewHolder {
        ImageView icon;
        TextView titleView;
        TextView subtitleView;
    }
}
