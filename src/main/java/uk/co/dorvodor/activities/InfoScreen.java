/*
 * Shows one banner picked at random from the ad list returned by ItemDetails.getIads(), opens that
 * banner's click URL in a viewer when it is tapped, and closes on the back button. The ads are
 * read once in onCreate into two parallel lists, and the click listener reads them later through
 * the stored advertIndex.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.UrlImageView;

/**
 * Info screen showing a randomly chosen ad banner and a back button
 * 
 */
public class InfoScreen extends Activity {

	private ImageButton btn_back;
	ArrayList<String> advertImageUrls;
	ArrayList<String> advertImageClickUrls;
	int advertIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_screen);

		advertImageUrls = new ArrayList<String>();
		advertImageClickUrls = new ArrayList<String>();
		UrlImageView thumb = (UrlImageView) findViewById(R.id.iad_img_cal);
		JSONObject jobj = ItemDetails.getIads();
		Random random = new Random();
		try {

			JSONArray jArr = jobj.getJSONArray("d");
			// The index is picked before the lists are filled, in the range 0 to length minus one,
			// so with three ads it is 0, 1 or 2. An empty "d" array makes nextInt throw, so the
			// catch below runs and no banner is set.
			advertIndex = random.nextInt(jArr.length());

			for (int i = 0; i < jArr.length(); i++) {
				JSONObject c = jArr.getJSONObject(i);
				// Storing each json item in variable
				String img_url = c.getString("ImageUrl");
				String click_url = c.getString("ClickUrl");
				// Both lists are filled in the same order, so advertIndex picks an image and its
				// matching click URL.
				advertImageClickUrls.add(click_url);
				advertImageUrls.add(img_url);
			}
			thumb.setImageDrawable(advertImageUrls.get(advertIndex));
			thumb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(advertImageClickUrls.get(advertIndex)));
					startActivity(viewIntent);
				}
			});

		} catch (Exception e1) {
			// Any JSON error, such as a missing "d", "ImageUrl" or "ClickUrl" key, is only logged,
			// and the back button below is still wired.
			Log.v("", "Exception : " + e1);
		}

		btn_back = (ImageButton) findViewById(R.id.info_header_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
