/*
 * Shows a rate passed in through extras in an editable field, and a search button that opens
 * SearchScreen with the location, sector and keyword this screen received.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import uk.co.dorvodor.R;

public class RateCheckerDetailedScreen extends Activity {

	

	private Button btn_search;
	private String rate, locationId, sectorid, keyword;
	private EditText edit_rate;
	ImageButton btn_back;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rate_checkedr_detailed_screen);
				
		edit_rate = (EditText) findViewById(R.id.edit_rate_from_service);
		btn_back = (ImageButton) findViewById(R.id.btn_back_header_rate_checker_detail);
		btn_search = (Button) findViewById(R.id.btn_rate_checker_serch_list);
		Bundle extras = getIntent().getExtras();
		// With no extras, all four fields stay null, so the rate field shows empty and the search
		// forwards null values.
		if (extras != null) {
			rate = extras.getString("rate");
			locationId = extras.getString("locationId");
			sectorid = extras.getString("sectorId");
			keyword = extras.getString("keyword");
		} 

		
		edit_rate.setText(rate);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RateCheckerDetailedScreen.this, SearchScreen.class);
				// The keys are renamed on the way: "locationId" becomes "loc_id" and "sectorId"
				// becomes "sec_id". The rate, even after editing, is not passed on.
				i.putExtra("loc_id", locationId);
				i.putExtra("sec_id", sectorid);
				i.putExtra("keyword", keyword);
				startActivity(i);
			}
		});
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
