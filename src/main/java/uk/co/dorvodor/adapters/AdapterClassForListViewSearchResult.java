/*
 * Binds job search results to list rows, one ItemDetails per row, using the row position as both
 * index and id. getView inflates the row layout once and caches its views in a ViewHolder stored
 * as the row's tag. Recycled rows reuse that holder before the row is filled with title, date,
 * maximum rate, location name and a rate unit line.
 */
package uk.co.dorvodor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.dorvodor.R;
import uk.co.dorvodor.util.ItemDetails;

/**
 * Custom adapter for displaying job search results.
 */
public class AdapterClassForListViewSearchResult extends BaseAdapter {
	/**
	 * Static, so constructing another adapter of this class replaces the list that every existing
	 * instance reads.
	 */
	private static ArrayList<ItemDetails> itemDetailsArrayList;

	private final LayoutInflater mInflater;

	public AdapterClassForListViewSearchResult(Context context,
			ArrayList<ItemDetails> results) {

		mInflater = LayoutInflater.from(context);
		itemDetailsArrayList = results;
	}

	public int getCount() {
		return itemDetailsArrayList.size();
	}

	public Object getItem(int position) {
		return itemDetailsArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; recycled rows carry the holder in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_row_search_reasult_from_keyword, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.list_row_text);
			holder.desc = (TextView) convertView
					.findViewById(R.id.list_row_text_date);
			holder.maxrate_txt = (TextView) convertView
					.findViewById(R.id.rate_in_txt2);
			holder.txt_locationName = (Button) convertView
					.findViewById(R.id.txt_location_name_btn);
			holder.rate_in_format = (TextView) convertView
					.findViewById(R.id.rate_in_formate_txt3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title
				.setText(itemDetailsArrayList.get(position).getSearch_job_title());
		holder.desc.setText(itemDetailsArrayList.get(position)
				.getSearch_job_date());
		holder.maxrate_txt.setText(itemDetailsArrayList.get(position)
				.getSearch_max_rate());
		holder.txt_locationName.setText(itemDetailsArrayList.get(position)
				.getSearch_location_name());
		// Shown as "per " plus the unit, so a unit of hour gives "per hour".
		holder.rate_in_format.setText("per "
				+ itemDetailsArrayList.get(position).getUnit());
		return convertView;
	}

	public class ViewHolder {

		private TextView title;
		private TextView desc;
		private TextView maxrate_txt;
		private Button txt_locationName;
		private TextView rate_in_format;
	}
}
