/*
 * Shows a rate-checker screen where the user types a keyword, picks a sector and a location from
 * two spinners, and asks a remote data service for an hourly rate. On create it fills the spinners
 * from maps supplied by PrepareSpinners, shows one randomly chosen advert, and sends analytics
 * screen views. If the device is online and either map is empty, it starts
 * ServerDataCollectorFirstTime to download both lists, write them to local files and rebuild the
 * spinners. Choosing a spinner item stores the item's name and the text of its id set. The check
 * button validates the input and runs LongOperationForPostWebservice, which fetches the rate and
 * shows a dialog that can open SearchScreen.
 */
package uk.co.dorvodor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.parshers.JSONParser;
import uk.co.dorvodor.util.ConnectionDetector;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.PrepareSpinners;
import uk.co.dorvodor.util.UrlImageView;
import uk.co.dorvodor.util.Utility;

public class RateCheckerScreen extends Activity {
	/**
	 * Always true here; it is passed to SearchScreen as the "ratechecker" extra so that screen can
	 * tell where the search came from.
	 */
	boolean ratechecker = true;
	private Spinner sp_sector, sp_location;
	private EditText edit_text_keyword;
	private ImageButton btn_back;
	private Button btn_chk_rate;
	private List<String> sectors_list;
	private HashMap<String, String> sectors_map;
	private HashMap<String, String> location_map;
	private String selected_sector;
	private String selected_location;
	/**
	 * Holds the toString of the Set returned by getKeysByValue, for example "[12]", so the
	 * brackets must be stripped before use. If two ids share one name, the text becomes "[3, 7]",
	 * which Integer.parseInt in the rate request rejects.
	 */
	private String selected_sector_id;
	private String selected_location_id;
	private String rate;
	private static String URL_SECTOR = "http://data.example/DataService.svc/Sectors?$format=JSON$expand=Location,Sector";
	private static String URL_LOCATION = "http://data.example/DataService.svc/GetOrderedLocations?$format=JSON$expand=Location,Sector";
	private PrepareSpinners prepareSpinner;
	private ArrayAdapter<String> sector_adapter;
	private ArrayAdapter<String> location_adapter;
	/**
	 * Shared stream that the rate request sets and then reads and closes within the same
	 * doInBackground call.
	 */
	private static InputStream is = null;
	String inputted;
	RelativeLayout rl;
	ArrayList<String> advertImageUrls,advertImageClickUrls;
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	/**
	 * advertIndex picks the image and its click URL from the same position, so the two lists must
	 * be filled in step.
	 */
	int advertIndex,length;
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
		// Removes title for this activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rate_checker_screen);
		// Must run before anything below, because it binds the views, loads the maps and creates
		// the advert lists that the loop fills.
		initViewsAndComs();
		
		UrlImageView thumb = (UrlImageView) findViewById(R.id.iad_img_cal);
		JSONObject jobj = ItemDetails.getIads();
		Random random = new Random();
		try {
			// Each entry under "d" needs both ImageUrl and ClickUrl. An empty array makes
			// nextInt(0) throw and a null advert object throws too; both cases are logged and no
			// advert is shown.
			JSONArray jArr = jobj.getJSONArray("d");
			advertIndex=random.nextInt(jArr.length());
				for(int i =0;i<jArr.length();i++){
					JSONObject item = jArr.getJSONObject(i);
					String img_url = item.getString("ImageUrl");    
					String click_url = item.getString("ClickUrl");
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
		} catch (Exception e) {
			Log.v("", "Exception : " + e);
		}
		
		
		EasyTracker.getInstance(this).activityStart(this);
		
//screen tracking code 

	
 	Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
	GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	tracker.send(MapBuilder.createAppView().build());
	
	Tracker easyTracker = EasyTracker.getInstance(this);
	// Set the Custom Dimension value at the appropriate scope.
	easyTracker.set("&cd", "Ratechecker Screen");

	// Send a screen view.
	easyTracker.send(MapBuilder
	      .createAppView()
	      .build());
	
		// Tapping the background hides the soft keyboard.
		rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)getSystemService(
							    Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				});
		// Returning false lets the spinner still handle the touch and open its list.
		// getCurrentFocus() is null when no view has focus; the resulting exception is only
		// logged.
		sp_location.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try{
					InputMethodManager imm = (InputMethodManager)getSystemService(
						    Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						
				}catch (Exception e) {
					Log.v("", "Exception : " + e);
				}
				return false;
			}
		});
		
		sp_sector.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try{
					InputMethodManager imm = (InputMethodManager)getSystemService(
						    Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						
				}catch (Exception e) {
					Log.v("", "Exception : " + e);
				}
				return false;
			}
		});		

		
		// Sorting and then inserting "Sector" at index 0 makes the placeholder the default
		// selection, which the check button compares against. Spinner positions match sectors_list
		// indexes, and the sector listener relies on this.
		try {
			Collections.sort(sectors_list);
			sectors_list.add(0, "Sector");
			sector_adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, sectors_list);
			sector_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_sector.setAdapter(sector_adapter);

			// Location List
			location_adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, PrepareSpinners.GetLocationList());
			location_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_location.setAdapter(location_adapter);

		} catch (Exception e) {
			Log.v("", "Exception in reading local files : "+e);
		}
		// First time without the sector and location lists: fetch them and refill both spinners
		if (isInternetPresent && (sectors_map.isEmpty() || location_map.isEmpty())) {
			// Only the fields set in initViewsAndComs decide this, so a device that was offline at
			// create time never downloads the lists from this screen.
			new ServerDataCollectorFirstTime(this).execute();
		}

		btn_chk_rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked again on each click instead of reusing the value
				// recorded in initViewsAndComs.
				Boolean isInternetPresent = false;

				// create class object
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

				// get Internet status
				isInternetPresent = cd.isConnectingToInternet();

				
				// inputted is the trimmed text later passed to SearchScreen. The empty test below
				// uses the untrimmed text, so a keyword of only spaces passes it while inputted
				// ends up empty.
				inputted=edit_text_keyword.getText().toString().trim();
				// Checks run in order (keyword, sector placeholder, location placeholder,
				// connectivity); the first that fails shows its alert and no request is made. The
				// keyboard is hidden in every case.
				if (edit_text_keyword.getText().toString().equals("")) {
					Utility.makeAlert("Rate Checker",
							getString(R.string.er_rc_entr_keyword),
							RateCheckerScreen.this).show();
				}
				else if (sp_sector.getSelectedItem().toString()
						.equals("Sector")) {
					Utility.makeAlert("Rate Checker",
							getString(R.string.er_rc_slct_sector),
							RateCheckerScreen.this).show();
				} else if (sp_location.getSelectedItem().toString()
						.equals("Location")) {
					Utility.makeAlert("Rate Checker",
							getString(R.string.er_rc_slct_location),
							RateCheckerScreen.this).show();
				}
				else if(isInternetPresent){
					new LongOperationForPostWebservice().execute();
				}
				else
				{
					Utility.makeAlert("",
							"Application Can Not Connect With Internet. Please Check Your Connection.",
							RateCheckerScreen.this).show();
				}
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    mgr.hideSoftInputFromWindow(edit_text_keyword.getWindowToken(), 0);
			}
		});

		sp_sector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					// Works because the adapter is backed by sectors_list. Position 0 gives
					// "Sector", which matches no map value, so the id text becomes "[]".
					selected_sector = sectors_list.get(position);
					selected_sector_id = getKeysByValue(sectors_map,
							selected_sector).toString();

				} catch (Exception e) {
					Log.v("", "Exception : " + e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		sp_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					// Calls GetLocationList again, relying on it returning the list, in the same
					// order, that backs the location adapter.
					selected_location = PrepareSpinners.GetLocationList().get(
							position);
					selected_location_id = getKeysByValue(location_map,
							selected_location).toString();
				} catch (Exception e) {
					Log.v("", "Exception : " + e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Scans every entry and collects each key whose value equals the given value, returning an
	 * empty set when none match. For example, {"4":"IT","9":"IT"} with "IT" gives {"4","9"}. The
	 * value must not be null, because value.equals is called on it.
	 */
	public static <T, E> Set<T> getKeysByValue(Map<T, E> map, E value) {
		Set<T> keys = new HashSet<T>();
		for (Map.Entry<T, E> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				keys.add(entry.getKey());
			}
		}
		return keys;
	}

	/**
	 * The empty maps created first are replaced by the results of sectorData and locationData.
	 * sectors_list copies the map values in the map's own order; onCreate sorts them afterwards.
	 * Connectivity is recorded only once, here.
	 */
	public void initViewsAndComs() {
		sp_sector = (Spinner) findViewById(R.id.sp_selector);
		sectors_map = new HashMap<String, String>();
		sp_location = (Spinner) findViewById(R.id.sp_location);
		location_map = new HashMap<String, String>();
		btn_chk_rate = (Button) findViewById(R.id.btn_chk_rate);
		edit_text_keyword = (EditText) findViewById(R.id.edit_keywords_rate_Checker);
		btn_back = (ImageButton) findViewById(R.id.header_back_rate_checker);
		prepareSpinner = new PrepareSpinners(getApplicationContext());
		sectors_map = new HashMap<String, String>();
		location_map = new HashMap<String, String>();
		sectors_map = prepareSpinner.sectorData();
		location_map = prepareSpinner.locationData();
		sectors_list = new ArrayList<String>(sectors_map.values());
		rl = (RelativeLayout) findViewById(R.id.rele_main);
		 advertImageUrls = new ArrayList<String>();  
		 advertImageClickUrls = new ArrayList<String>();  
		 cd = new ConnectionDetector(getApplicationContext());
			// get Internet status
			isInternetPresent = cd.isConnectingToInternet();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	/**
	 * onPreExecute shows the progress bar, doInBackground makes the request and posts the result
	 * dialog to the UI thread, and onPostExecute hides the bar. The bar is looked up when the task
	 * is constructed in the click handler.
	 */
	class LongOperationForPostWebservice extends AsyncTask<String, Void, String> {
		private final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarCall);
		@Override
		protected String doInBackground(String... urls) {
			// Turns the id-set text into a bare number, for example "[12]" into "12".
			String sector_id = selected_sector_id.replaceAll("\\[", "").replaceAll(
					"\\]", "");
			String location_id = selected_location_id.replaceAll("\\[", "")
					.replaceAll("\\]", "");
			// a check that fails shows nothing rather than the rate of an earlier check
			rate = null;
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Quotes are doubled for the quoted keyword literal and the keyword is URL-encoded
				String keyword = edit_text_keyword.getText().toString().trim()
						.replace("'", "''");
				// Single quotes are doubled, the keyword is URL-encoded, and the "+" that
				// URLEncoder gives for spaces becomes "%20". For example, "java dev's" becomes
				// "java dev''s" and is sent as 'java%20dev%27%27s'.
				HttpGet httpGet = new HttpGet("https://data.example/DataService.svc/CheckRate?sectorId="
							+ Integer.parseInt(sector_id)
							+ "&locationId="
							+ Integer.parseInt(location_id)
							+ "&keyword='"
							+ URLEncoder.encode(keyword, "UTF-8")
									.replace("+", "%20") + "'"
							+ "&$format=JSON");
				
				// Client credentials go in request headers rather than in the query string.
				httpGet.addHeader("ClientUserName", "YOUR_CLIENT_USERNAME");
				httpGet.addHeader("ClientPassword", "YOUR_CLIENT_PASSWORD");
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// When the request fails before setting is, reading or parsing throws here; the error
			// is logged and rate stays null.
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				String json = sb.toString();
				// Expects a response shaped like {"d":{"CheckRate":...}} and keeps the rate as
				// text.
				JSONObject jObj = new JSONObject(json).getJSONObject("d");
				rate = jObj.getString("CheckRate");
			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}
			// With no rate, no dialog is shown and the task just ends, so onPostExecute hides the
			// progress bar.
			if (rate == null) {
				return null;
			}
			// The dialog must be built and shown on the UI thread, because doInBackground runs on
			// a worker thread.
			RateCheckerScreen.this.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							RateCheckerScreen.this);
					Double d = Double.parseDouble(rate);
					// A non-zero value of Utility.round(d, 2) offers to search jobs at that rate.
					// A zero value shows the no-jobs message with only an ok button.
					if (Utility.round(d, 2) != 0.0) {
						alertDialogBuilder.setTitle("Job Rate : £ "
								+ Utility.round(d, 2) + " per Hour");
						alertDialogBuilder
								.setMessage(
										"Do You Want to Search Job For Rate : £ "
												+ Utility.round(d, 2)
												+ " per Hour")
								.setCancelable(false)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// SearchScreen receives the trimmed keyword, both
												// ids stripped of brackets in the same way as the
												// request, and the ratechecker flag.
												Intent i = new Intent(
														RateCheckerScreen.this,
														SearchScreen.class);
												i.putExtra("keyword",
														inputted);
												i.putExtra(
														"sec_id",
														selected_sector_id
																.replaceAll(
																		"\\[",
																		"")
																.replaceAll(
																		"\\]",
																		""));
												i.putExtra(
														"loc_id",
														selected_location_id
																.replaceAll(
																		"\\[",
																		"")
																.replaceAll(
																		"\\]",
																		""));
												i.putExtra("ratechecker",
														ratechecker);
												startActivity(i);

											}
										})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
					} else {
						
						alertDialogBuilder.setTitle("Job Rate : £ "
								+ Utility.round(d, 2) + " per Hour");
						alertDialogBuilder
								.setMessage(
										"No jobs have been found to meet your search criteria. Please check back soon as jobs are being updated regularly.")
								.setCancelable(false)
								.setPositiveButton("ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
					}
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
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

	/**
	 * The progress dialog is created in the constructor with the given context, so the task must
	 * be built on the UI thread; onPreExecute shows the dialog and onPostExecute dismisses it.
	 */
	public class ServerDataCollectorFirstTime extends
			AsyncTask<String, Void, String> {
		JSONObject sectorJsonObject, locationJsonObject;
		Context cntx;

		private final ProgressDialog progressDialog;

		public ServerDataCollectorFirstTime(Context context) {
			cntx = context;
			progressDialog = new ProgressDialog(cntx);
		}

		@SuppressLint("WorldReadableFiles")
		@Override
		protected String doInBackground(String... urls) {
			try {
				JSONParser jParser = new JSONParser();
				// Both lists are fetched before anything is written. If either fetch fails, the
				// files are not written and the spinners are not rebuilt; the exception is only
				// logged.
				sectorJsonObject = jParser.getJSONFromUrl(URL_SECTOR);
				locationJsonObject = jParser.getJSONFromUrl(URL_LOCATION);

				// Each list's JSON text goes to its own file in the app's file storage,
				// sector.json and location.json, replacing any earlier copy.
				FileOutputStream fOut_sector = cntx.openFileOutput(
						"sector.json", Context.MODE_WORLD_READABLE);
				OutputStreamWriter osw_sector = new OutputStreamWriter(
						fOut_sector);
				osw_sector.write(sectorJsonObject.toString());
				osw_sector.flush();
				osw_sector.close();

				FileOutputStream fOut_location = cntx.openFileOutput(
						"location.json", Context.MODE_WORLD_READABLE);
				OutputStreamWriter osw_location = new OutputStreamWriter(
						fOut_location);
				osw_location.write(locationJsonObject.toString());
				osw_location.flush();
				osw_location.close();

				// Posted to the UI thread because the spinners cannot be changed from the
				// background thread. This runs only after both files have been written.
				RateCheckerScreen.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Fresh maps and lists are taken from prepareSpinner, so the selection
							// listeners look up ids in the new data.
							sectors_map = prepareSpinner.sectorData();
							location_map = prepareSpinner.locationData();
							sectors_list = new ArrayList<String>(prepareSpinner
									.sectorData().values());
							sector_adapter = new ArrayAdapter<String>(
									getApplicationContext(),
									android.R.layout.simple_spinner_item,
									sectors_list);
							sector_adapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sp_sector.setAdapter(sector_adapter);

							// Location List
							location_adapter = new ArrayAdapter<String>(
									getApplicationContext(),
									android.R.layout.simple_spinner_item,
									PrepareSpinners.GetLocationList());
							location_adapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sp_location.setAdapter(location_adapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				Log.v("", "Exception In Creating local file from web service data : "
								+ e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String resultGot) {
			progressDialog.dismiss();
		}

	}

}
