package uk.co.dorvodor.adapters;

import android.content.Context;

import java.util.ArrayList;

import uk.co.dorvodor.R;
import uk.co.dorvodor.util.ItemDetails;

/**
 * Custom adapter for the offers list: title, expiry date and the offer text of each item.
 */
public class AdapterClassForOfferList extends AdapterClassForListView {

	public AdapterClassForOfferList(Context context, ArrayList<ItemDetails> results) {
		super(context, results, R.layout.offer_list_row, R.id.title_off, R.id.desc_off);
	}
}
