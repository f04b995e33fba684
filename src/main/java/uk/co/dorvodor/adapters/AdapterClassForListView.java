/*
 * Binds a list of ItemDetails to list rows that show a title, a date and a description rendered
 * from HTML. The public constructor picks the news row and its view ids. The protected one lets a
 * subclass such as the offers adapter supply its own row layout and title and description ids, but
 * every layout must still contain list_row_text_date. getView inflates a row only when no recycled
 * row is passed in, and keeps the three TextViews in a ViewHolder tag so that reused rows skip the
 * lookups.
 */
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
 * Custom adapter for the news list: title, date and the news text of each item. The offers list
 * uses it with its own row.
 */
public class AdapterClassForListView extends BaseAdapter {
	private final ArrayList<ItemDetails> itemDetailsArrayList;

	private final LayoutInflater mInflater;
	private final int rowLayout, titleId, descId;

	public AdapterClassForListView(Context context, ArrayList<ItemDetails> results) {
		this(context, results, R.layout.news_list_row, R.id.title, R.id.desc);
	}

	protected AdapterClassForListView(Context context, ArrayList<ItemDetails> results,
			int rowLayout, int titleId, int descId) {
		mInflater = LayoutInflater.from(context);
		itemDetailsArrayList = results;
		this.rowLayout = rowLayout;
		this.titleId = titleId;
		this.descId = descId;
	}

	public int getCount() {
		return itemDetailsArrayList.size();
	}

	public Object getItem(int position) {
		return itemDetailsArrayList.get(position);
	}

	/**
	 * The position serves as the id, so ids follow positions rather than items.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(rowLayout, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(titleId);
			holder.date = (TextView) convertView
					.findViewById(R.id.list_row_text_date);
			holder.desc = (TextView) convertView.findViewById(descId);
			convertView.setTag(holder);
		} else {
			// A recycled row came from the inflate branch above, so its tag is the ViewHolder
			// stored there.
			holder = (ViewHolder) convertView.getTag();
		}
		ItemDetails item = itemDetailsArrayList.get(position);
		holder.title.setText(item.getNews_title());
		holder.date.setText(item.getNews_date());
		// The text comes as HTML, as the detail screens show it.
		holder.desc.setText(Html.fromHtml(item.getNews_description()));
		return convertView;
	}

	public class ViewHolder {

		private TextView title;
		private TextView date;
		private TextView desc;
	}
}
