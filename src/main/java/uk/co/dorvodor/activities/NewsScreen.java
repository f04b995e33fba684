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
import android.widget.ImageButton;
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
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.adapters.AdapterClassForListView;
import uk.co.dorvodor.parshers.JSONParser;
import uk.co.dorvodor.util.ConnectionDetector;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.JosnManipulator;
import uk.co.dorvodor.util.UrlImageView;

/**
 * NewsScreen is used to display the latest news.
 * 
 */
public class NewsScreen extends Activity {

	// URL to get news JSON
	private static String url = "http://ds.example/DataServices/DataService.svc/News?$format=JSON&$orderby=PublishDateTime%20desc";
	Map<String, Object> map_list_of_all_Data;
	private JSONArray newsArray = null;
	private ListView lv;
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	private AdapterClassForListView adapter;
	private ArrayList<ItemDetails> results;
	private ItemDetails item_details;
	private ArrayList<HashMap<String, Object>> hashList;
	private ImageButton btn_back;
	ArrayList<Object[]> arra_list_of_all_Data;
	ArrayList<String> advertImageUrls;
	ArrayList<String> advertImageClickUrls;
	UrlImageView thumb;
	/**
	 * Index of the ad picked at random in onCreate. The image shown and the link opened on tap
	 * both use it, so they always come from the same entry.
	 */
	int advertIndex;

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
		setContentView(R.layout.news_screen);

		results = new ArrayList<ItemDetails>();
		hashList = new ArrayList<HashMap<String, Object>>();
		advertImageUrls = new ArrayList<String>();
		advertImageClickUrls = new ArrayList<String>();
		/** Linking with xmlfile **/
		lv = (ListView) findViewById(R.id.newsList);
		btn_back = (ImageButton) findViewById(R.id.btn_news_header_back);
		arra_list_of_all_Data = new ArrayList<Object[]>();

		// ------------------- About  Intrenet
		// Connection----------------------------
		/** Creating Instance of class **/
		cd = new ConnectionDetector(getApplicationContext());

		/** Setting value to Boolean for detect Intrenet Connetion **/
		isInternetPresent = cd.isConnectingToInternet();
		thumb = (UrlImageView) findViewById(R.id.iad_img_cal);

		// ---------------------- Google Analytic Places-----------------------
		EasyTracker.getInstance(this).activityStart(this);
		Tracker v3Tracker = GoogleAnalytics.getInstance(this).getTracker(
				getString(R.string.ga_trackingId));
		GoogleAnalytics.getInstance(this).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);
		v3Tracker.send(MapBuilder.createAppView().build()); // Page tracking.
		Tracker v3EasyTracker = EasyTracker.getInstance(this);
		// "&cd" sets the screen name on the tracker, so the app view sent next is recorded under
		// "News Screen".
		v3EasyTracker.set("&cd", "News Screen");
		v3EasyTracker.send(MapBuilder.createAppView().build());

		
		/** Ads Details **/
		JSONObject jobj = ItemDetails.getIads();
		Random r = new Random();
		try {
			
			JSONArray jArr = jobj.getJSONArray("d");
			
			// nextInt throws when the ad array is empty, and a null ad object fails at
			// getJSONArray. Either way the catch below leaves the ad view with no image and no
			// click listener.
			advertIndex = r.nextInt(jArr.length()); 
		
			// Both lists get exactly one entry per ad, in array order. Their size then equals
			// jArr.length(), so advertIndex picks an image and its click URL alike.
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject c = jArr.getJSONObject(i);
				String img_url = c.getString("ImageUrl");
				String click_url = c.getString("ClickUrl");
				advertImageClickUrls.add(click_url);
				advertImageUrls.add(img_url);
			}
			thumb.setImageDrawable(advertImageUrls.get(advertIndex));
			/** Ads Listener **/
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(advertImageClickUrls.get(advertIndex)));
				startActivity(viewIntent);
				}
			});
		} catch (Exception e1) {
			Log.v("","Exception : "+ e1);
		}

		/** Listener for ListView Item **/
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				/* Send News Details To New Activity */
				Intent i = new Intent(NewsScreen.this, NewsDetailScreen.class);
				// The ListView position matches the index in hashList, because getdata appends to
				// results and hashList together, one entry per news item.
				i.putExtra("list", hashList);
				i.putExtra("pos", pos);

				startActivity(i);

			}
			

		});

		/** Back Button Click Listener **/
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});

		/** Calling AsyncTask Class to get JSON data of news list **/
		if (isInternetPresent) {
			// getdata runs in doInBackground of this task, off the UI thread.
			new LongOperation().execute();

		} else {
			/**
			 * If Internet not present then alert user to connect internet
			 * facility
			 **/

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog
					.setMessage("Application Can Not Connect With Internet. Please Check Your Connection.");

			alertDialog.setButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();
						}
					});
			alertDialog.show();
		}

	}// End onCreat Method

	/**
	 * This method is getData (JSON) method used to get All data from Server
	 **/
	public void getdata() {
		/** Creating JSON Parser instance **/
		JSONParser jParser = new JSONParser();

		/** getting JSON string from URL **/
		JSONObject json = jParser.getJSONFromUrl(url);

		// A missing field or a bad date throws out of the loop. Items parsed before it are kept,
		// the rest are dropped, and the adapter is still set below, possibly with an empty list.
		try {
			/** Getting Array of News **/
			newsArray = json.getJSONArray("d");

			/** looping through All News **/
			for (int i = 0; i < newsArray.length(); i++) {
				JSONObject c = newsArray.getJSONObject(i);

				/** Storing each json item in variable **/
				String autor_name = c.getString("Author");
				String news_details = c.getString("NewsDetails");
				String news_url = c.getString("NewsDetailsUrl");
				String news_title = c.getString("NewsTitle");
				String news_date = c.getString("PublishDateTime");

				/** Creating HashMap **/
				HashMap<String, Object> map = new HashMap<String, Object>();

				// The raw server date is turned into a Date by JsonDateToDate, and its toString()
				// text is reformatted for the list row.
				String formatted_date = JosnManipulator
						.changeFormateDateForList(JsonDateToDate(news_date)
								.toString());

				/** Storing Item to "ItemDetails" Class **/
				item_details = new ItemDetails();
				item_details.setNews_auther(autor_name);
				item_details.setNews_title(news_title);
				item_details.setNews_Url(news_url);
				item_details.setNews_description(news_details);
				item_details.setNews_date(formatted_date);

				/*--------------- Send News details to New Detils Activity ------------ */
				map.put("pos", i);
				// "news_date" keeps the raw server value and "formatted_date" the list form. "pos"
				// equals the item's index in hashList.
				map.put("autor_name", autor_name);
				map.put("news_url", news_url);
				map.put("news_details", news_details);
				map.put("news_title", news_title);
				map.put("news_date", news_date);
				map.put("formatted_date", formatted_date);

				/** Adding Item to Array List **/
				results.add(item_details);

				/** Adding hashList to HashMap Array List **/
				hashList.add(map);

			}
		} catch (Exception e) {
			Log.v("", "Exception : "+e);
		}

		// getdata runs on the background thread, and the ListView may only be touched on the UI
		// thread, so the adapter is set from here.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				/**
				 * Calling Adapter Class To Call getView because is changed
				 */
				adapter = new AdapterClassForListView(NewsScreen.this, results);
				/** Displying data to ListView **/
				lv.setAdapter(adapter);

			}
		});

	}// End get Data Method

	/**
	 * This method is JsonDateToDate method used to change date format to
	 * readable format
	 **/
	public static Date JsonDateToDate(String jsonDate) {
		// Reads the text between the first "(" and ")" as milliseconds since the epoch. For
		// example, "/Date(1400000000000)/" gives new Date(1400000000000L). Anything besides an
		// optional sign and digits in there, such as "+0100", makes Long.valueOf throw
		// NumberFormatException. A missing ")" makes substring throw, and a missing "(" starts the
		// number at index 0.
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");

		String s = jsonDate.substring(idx1 + 1, idx2);
		long l = Long.valueOf(s);
		return new Date(l);
	}// End JsonDateToDate Method

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	// ---------------------------------- AsyncTask Class
	// ------------------------------------//
	/** This AsynTask Class Used For Progress Dialog Displying **/
	class LongOperation extends AsyncTask<String, Void, String> {
		/**
		 * Looked up when the task is constructed in onCreate, after setContentView, so the view is
		 * already inflated.
		 */
		private final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarCall);

		@Override
		protected String doInBackground(final String... args) {

			getdata();
			return null;
		}// End doInBackground

		@Override
		protected void onPreExecute() {

			progressBar.setVisibility(View.VISIBLE);
		}// End onPreExecute Method

		@Override
		protected void onPostExecute(final String resultGot) {

			progressBar.setVisibility(View.GONE);
		}// End onPostExecute Method

	}// End Of LongOperation Class

}// End Of NewsScreen Class
