package uk.co.dorvodor.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.dorvodor.R;
import uk.co.dorvodor.util.ItemDetails;

/**
 * Custom adapter for the offers list: title, expiry date and the offer text of each item.
 */
public class AdapterClassForOfferList extends BaseAdapter {
	private final ArrayList<ItemDetails> itemDetailsrrayList;

	private final LayoutInflater mInflater;

	public AdapterClassForOfferList(Context context, ArrayList<ItemDetails> results) {

		mInflater = LayoutInflater.from(context);
		itemDetailsrrayList = results;
	}

	public int getCount() {
		return itemDetailsrrayList.size();
	}

	public Object getItem(int position) {
		return itemDetailsrrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.offer_list_row, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title_off);
			holder.date = (TextView) convertView
					.findViewById(R.id.list_row_text_date);
			holder.desc = (TextView) convertView.findViewById(R.id.desc_off);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemDetails item = itemDetailsrrayList.get(position);
		holder.title.setText(item.getNews_title());
		holder.date.setText(item.getNews_date());
		// The offer text comes as HTML, as OfferDetailsScreen shows it.
		holder.desc.setText(Html.fromHtml(item.getNews_description()));
		return convertView;
	}

	public class ViewHolder {

		private TextView title;
		private TextView date;
		private TextView desc;
	}
}
