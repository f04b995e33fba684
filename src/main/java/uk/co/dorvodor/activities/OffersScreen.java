/*
 * Lists offers fetched as JSON from a data service, with a randomly chosen ad banner above the
 * list. onCreate sets up the views and lists through initComAndViews, which also records whether
 * the device is online. If it is online, onCreate starts LongOperation, whose background getdata
 * turns each offer into two parallel lists and then binds the list adapter on the UI thread. In
 * those lists, results feeds the adapter and hashList goes to the details screen. The banner comes
 * from ad JSON returned by ItemDetails.getIads, whose image and click URLs are kept in two lists
 * at matching indexes. Tapping a row hands hashList and the tapped position to OfferDetailsScreen.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.adapters.AdapterClassForOfferList;
import uk.co.dorvodor.parshers.JSONParser;
import uk.co.dorvodor.util.ConnectionDetector;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.JosnManipulator;
import uk.co.dorvodor.util.UrlImageView;

public class OffersScreen extends Activity {
	
	/**
	 * OData query for the offers as JSON, sorted by expiry with the latest first; getdata reads
	 * its "d" array.
	 */
	private static String url = "http://ds.data-service.example/MCDataServices11/MobileContactorDataService.svc/Offers?$format=JSON&$orderby=OfferExpiryDateTime%20desc";
	
	private AdapterClassForOfferList adapter;
	private ArrayList<ItemDetails> results;
	private ListView lv;
	private ImageView btn_back;
	private JSONArray offersArray = null;
	private ArrayList<HashMap<String, Object>> hashList;
	private ItemDetails item_details;
	private Boolean isInternetPresent = false;
	private ConnectionDetector cd;
	ArrayList<String> advertImageUrls, advertImageClickUrls;
	/**
	 * Chosen once in onCreate and read again inside the banner click listener, so a tap opens the
	 * click URL paired with the image on show.
	 */
	int advertIndex;
	UrlImageView thumb;
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offers_screen);
		
		// Must run before the connectivity check and the ad loop below, because it creates the
		// lists and sets isInternetPresent.
		initComAndViews();
		EasyTracker.getInstance(this).activityStart(this);
		Tracker v3Tracker = GoogleAnalytics.getInstance(this).getTracker(
				getString(R.string.ga_trackingId));

		GoogleAnalytics.getInstance(this).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);
		v3Tracker.send(MapBuilder.createAppView().build());
		Tracker v3EasyTracker = EasyTracker.getInstance(this);

		v3EasyTracker.set("&cd", "Offer Screen");
		v3EasyTracker.send(MapBuilder.createAppView().build());
		
		JSONObject jobj = ItemDetails.getIads();
		Random random = new Random();
		
		try {
			// Any failure in this block is caught below and leaves the banner with no image and no
			// click handler, for example a null ad object, a missing key or an empty array
			// (nextInt(0) throws).
			JSONArray jArr = jobj.getJSONArray("d");
			// Show a randomly chosen ad banner
			advertIndex = random.nextInt(jArr.length());
			// Image and click URLs are added at the same index, so advertIndex picks a matching pair.
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject c = jArr.getJSONObject(i);
				String img_url = c.getString("ImageUrl");
				String click_url = c.getString("ClickUrl");
				advertImageClickUrls.add(click_url);
				advertImageUrls.add(img_url);
			}
			
			thumb.setImageDrawable(advertImageUrls.get(advertIndex));
			thumb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent viewIntent = 
						     new Intent(Intent.ACTION_VIEW,
						          Uri.parse(advertImageClickUrls.get(advertIndex)));
					startActivity(viewIntent); 
				}
			});
			
		} catch (Exception e1) {
			Log.v("", "Exception : " + e1);
		}
		
		// When offline, no fetch is made, and the dialog's only button closes the screen.
		if(isInternetPresent){
		new LongOperation().execute();
		}
		else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        alertDialog.setMessage("Application Can Not Connect With Internet. Please Check Your Connection.");
	        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	 finish();
	            }
	        });
	        alertDialog.show();
		}
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent i = new Intent(OffersScreen.this,OfferDetailsScreen.class);
				// Each row in hashList sits at the same index as its entry in results, so pos
				// selects the tapped offer.
				i.putExtra("list", hashList);
				i.putExtra("pos", position);
				startActivity(i);
			}
		});
		
	}
	
	/**
	 * Runs on the LongOperation worker thread. Each element of the "d" array adds one HashMap and
	 * one ItemDetails at the same index, with the expiry converted by JsonDateToDate and then
	 * reformatted for the list. An exception stops the loop but keeps the rows already added. The
	 * adapter is still created, so an empty or partial list is shown.
	 */
	public void getdata() {
		JSONParser jParser = new JSONParser();
		// Getting JSON from URL
		JSONObject jsonFromUrl = jParser.getJSONFromUrl(url);

		try {

			// Getting JSON Array from URL
			offersArray = jsonFromUrl.getJSONArray("d");

			// looping through All list
			for (int i = 0; i < offersArray.length(); i++) {
				JSONObject c = offersArray.getJSONObject(i);

				String offer_details = c.getString("OfferDetails");
				String offer_title = c.getString("OfferTitle");
				String offer_url = c.getString("OfferDetailsUrl");
				String offer_code = c.getString("OfferSource");
				String offer_expiry = c.getString("OfferExpiryDateTime");
				String formatted_date = JosnManipulator.changeFormateDateForList(JsonDateToDate(offer_expiry).toString());

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pos", i);
				map.put("offer_details", offer_details);
				map.put("offer_title", offer_title);
				map.put("offer_url", offer_url);
				map.put("offer_code", offer_code);
				map.put("offer_expiry", formatted_date);
				
				item_details  = new ItemDetails();
				item_details.setNews_title(offer_title);
				item_details.setNews_description(offer_details);
				item_details.setOffers_url(offer_url);
				item_details.setOffer_source(offer_code);
				item_details.setNews_date(formatted_date);
				
				results.add(item_details);
				
				hashList.add(map);
			}
		} catch (Exception e) {
			Log.v("", "Exception : " + e);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			
				// Posted to the UI thread because the ListView may only be changed there; results
				// is fully built before this runs.
				adapter = new AdapterClassForOfferList(OffersScreen.this,results);
				lv.setAdapter(adapter);
			}
		});
	}

	/**
	 * Parses the digits between the first "(" and the first ")" as milliseconds since the epoch:
	 * for "/Date(1000)/" it reads "1000" and returns a Date 1000 ms after the epoch. Missing
	 * brackets or non-digit text between them makes substring or Long.valueOf throw, which getdata
	 * catches.
	 */
	public static Date JsonDateToDate(String jsonDate) {
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");
		String s = jsonDate.substring(idx1 + 1, idx2);
		long l = Long.valueOf(s);

		return new Date(l);
	}
	
	// Initialize all the component references
	public void initComAndViews() {

		results = new ArrayList<ItemDetails>();
		hashList = new ArrayList<HashMap<String, Object>>();
    	thumb = (UrlImageView) findViewById(R.id.iad_img_cal);
		lv = (ListView) findViewById(R.id.offersList);
		btn_back = (ImageView) findViewById(R.id.offers_header_back);
		advertImageUrls = new ArrayList<String>();
		advertImageClickUrls = new ArrayList<String>();

		cd = new ConnectionDetector(getApplicationContext());
		// Checked only once here; connectivity changes after the screen opens are not tracked.
		isInternetPresent = cd.isConnectingToInternet();

	}
	
	class LongOperation extends AsyncTask<String, Void, String> {
		/**
		 * Looked up when the task is constructed in onCreate, after setContentView, so the view
		 * already exists.
		 */
		private final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarCall);
		
		@Override
		protected String doInBackground(String... aurl) {
			// The null return is ignored; onPostExecute only hides the progress bar.
			getdata();
			return null;
			
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);

		}


		@Override
		protected void onPostExecute(String resultGot) { 
			progressBar.setVisibility(View.GONE);

		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
