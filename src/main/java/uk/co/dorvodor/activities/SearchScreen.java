/*
 * Runs a job search screen where a keyword box, sector and location spinners and a minimum-rate
 * box build a query URL. An AsyncTask then fetches the JSON results and parses them into the list.
 * onCreate first calls initViewsAndComs and fills the spinners, then either starts a search at
 * once from an incoming keyword or restores a saved search string of the form
 * keyword,sectorId,locationId,rate. Each search task keeps its own result lists and swaps them
 * into job_List and the static hashList on the UI thread, where the detail screen reads them by
 * row position. While a task runs, the search button reads "Cancel", and pressing it cancels the
 * task held in search_task.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.adapters.AdapterClassForListViewSearchResult;
import uk.co.dorvodor.adapters.DBAdapter;
import uk.co.dorvodor.util.ConnectionDetector;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.JosnManipulator;
import uk.co.dorvodor.util.PrepareSpinners;
import uk.co.dorvodor.util.UrlImageView;
import uk.co.dorvodor.util.Utility;

public class SearchScreen extends Activity {

	// Declare Variables
	private static String URL = null;
	private Button btn_search;
	private EditText edit_search, edit_rate;
	/**
	 * Static so other screens can reach it through getJobList. initViewsAndComs resets it to an
	 * empty list, and each finished, uncancelled search replaces it with that search's maps, in
	 * the same order as the rows shown.
	 */
	private static ArrayList<HashMap<String, Object>> hashList;
	private AdapterClassForListViewSearchResult adapter;
	private ArrayList<ItemDetails> job_List;
	ItemDetails item_details;
	String inputted;
	private ImageButton btn_back;
	private DBAdapter db;
	Spinner sp_location;
	private ProgressBar progressBar;
	TextView empty;
	/**
	 * Read from the "ratechecker" extra; when true, onCreate shrinks the rl layout to zero size.
	 */
	boolean ratechecker;
	private ListView jobsListView;
	private HashMap<String, String> sectors_map;
	private List<String> sectors_list;
	private HashMap<String, String> location_map;
	// "" (no sector, no location) until the spinners report a selection: the search that onCreate
	// starts may save the recent search before that
	private String selected_sector_id = "";
	private String selected_location_id = "";
	private ArrayAdapter<String> sector_adapter;
	private ArrayAdapter<String> location_adapter;
	private PrepareSpinners prepareSpinner;
	private String selected_sector;
	private String selected_location;
	Spinner sp_sector;
	/**
	 * Set from the "sec_id" and "loc_id" extras. A non-null location id makes every search use the
	 * GetRateJobs query with these two ids, ignoring the spinner selections and the rate box.
	 */
	private String sector_id_comes_from_rate;
	boolean flag =true;
	private String location_id_comes_from_rate;
	LinearLayout relative_layout;
	RelativeLayout rl;
	private String keyword;
	private String clicked;
	// the search running now, which Cancel stops
	private AsyncTask<String, Void, String> search_task;

	/**
	 * Parallel lists filled from the same advert entries, so one advertIndex picks both the image
	 * and its click target.
	 */
	ArrayList<String>advertImageUrls;
	UrlImageView advertImage;
	int advertIndex;
	ArrayList<String>advertImageClickUrls;

	// returns the list of parsed jobs
	public static ArrayList<HashMap<String, Object>> getJobList() {
		// Returns the shared list itself, so callers see whatever the last finished search stored.
		return hashList;
	}

	// Set View to search_screen.xml and display the data in listviews
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.search_screen);
		// fetch the views in onCreate method
		
		initViewsAndComs();

		//Note: you can add logic to track only some of your activities.
		EasyTracker.getInstance(this).activityStart(this);


		// Get an Analytics tracker and report this screen view.
		Tracker v3Tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		v3Tracker.set("&cd", "Job Screen");
		// Reports a screen view named "Job Screen", in addition to the activity start recorded
		// through EasyTracker.
		v3Tracker.send(MapBuilder.createAppView().build());

		// read the extras passed by the calling screen.
		Bundle extras = getIntent().getExtras();
		// Without extras every value below stays null or false, so no search starts and the
		// restore step further down throws and is only logged.
		if (extras != null) {
			sector_id_comes_from_rate = extras.getString("sec_id");
			location_id_comes_from_rate = extras.getString("loc_id");
			keyword = extras.getString("keyword");
			clicked =extras.getString("clicked");
			ratechecker =extras.getBoolean("ratechecker");
		}
		if(ratechecker){
			// Setting both dimensions of the existing layout params to 0 hides the rl layout while
			// leaving it in the view hierarchy.
			rl.getLayoutParams().height=0;
			rl.getLayoutParams().width=0;
		}
		// show a random advert and open its link when clicked
		try{
			JSONArray advertsArray = ItemDetails.getIads().getJSONArray("d");
			Random random = new Random();
			// nextInt throws when the advert array is empty, so then no advert is shown and the
			// catch below only logs. The index is drawn once, and the click listener opens the
			// link at that same index.
			advertIndex = random.nextInt(advertsArray.length());
			for(int i=0;i<advertsArray.length();i++){
				JSONObject c=advertsArray.getJSONObject(i);
				String img_url = c.getString("ImageUrl");
				String click_url = c.getString("ClickUrl");

				advertImageClickUrls.add(click_url);
				advertImageUrls.add(img_url);
			}
			advertImage.setImageDrawable(advertImageUrls.get(advertIndex));	
			advertImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent viewIntent =new Intent(Intent.ACTION_VIEW, Uri.parse(advertImageClickUrls.get(advertIndex)));
					startActivity(viewIntent);
				}
			});
		}catch(Exception e1){
			// Any failure here, such as missing advert data or a missing key, leaves the advert
			// unset; entries read before the failure stay in the lists.
			Log.v("","Exception : "+e1);
		}

		try {
			// fill the sector and location spinners
			Collections.sort(sectors_list); // SortSectors ArrayList.
			sectors_list.add(0, "Sector"); // Add "Sector" at the beginning of the spinner
			sector_adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, sectors_list); // Display Spinner view and put the list of sectors.
			sector_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_sector.setAdapter(sector_adapter); // Associate the adapter.
			location_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, PrepareSpinners.GetLocationList()); // Display Spinner view and put the list of locations.
			location_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_location.setAdapter(location_adapter); // Associate the adapter.
		} catch (Exception e) {
			Log.v("", "Exception in reading local files : " + e);
		}

		// hide the keyboard when the location list is touched
		sp_location.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					// getCurrentFocus can return null when no view has focus; the resulting
					// exception is caught and logged. Returning false still lets the spinner
					// handle the touch and open its list.
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
					Log.v("", "Exception : " + e);
				}
				return false;
			}
		});
		// hide the keyboard when the sector list is touched
		sp_sector.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
					Log.v("", "Exception : " + e);
				}
				return false;
			}
		});

		try {
			// With an incoming keyword the search starts immediately; otherwise the "clicked"
			// extra is parsed to restore a saved search.
			if(keyword!=null&&!keyword.equals(""))
			{
				edit_search.setText(keyword);


				// A rate-screen location id selects the GetRateJobs query. Otherwise only the
				// keyword is sent to Jobs, read back from the box just filled, so it is the
				// keyword without surrounding spaces.
				if (location_id_comes_from_rate != null) {
					URL = "http://ds.jobsearch.example/DataServices/JobDataService.svc/GetRateJobs?sectorId="
							+ sector_id_comes_from_rate + "&locationId=" + location_id_comes_from_rate + "&keyword='"
							+ encodeKeyword(keyword) + "'&$format=JSON&$expand=Location,Sector,RateFrequency";
					new LongOperationForPostWebservice().execute();
				} else {
					URL = "http://ds.jobsearch.example/DataServices/JobDataService.svc/Jobs?keyword='"
							+ encodeKeyword(edit_search.getText().toString().trim())
							+ "'&$format=JSON&$expand=Location,Sector,RateFrequency";
					new LongOperationForPostWebservice().execute();
				}
			}
			else
			{
				// restore a saved search: keyword,sectorId,locationId,rate
				String [] clickedStringSplitted =clicked.split(",(?=([^,]*,){0,2}[^,]*$)");
				edit_search.setText(clickedStringSplitted[0]);
				String sectorId=clickedStringSplitted[1];
				ArrayAdapter<String> adapterForSector=(ArrayAdapter<String>) sp_sector.getAdapter(); //cast to an ArrayAdapter
				// Starts at 1 to skip the "Sector" placeholder. getKeysByValue returns a set whose
				// text is like "[12]", so the brackets are stripped before comparing with the
				// saved id; a name mapped to two ids gives "12, 13", which matches nothing.
				for (int i=1;i<adapterForSector.getCount();i++){
					String sectorIdInSpinner =  getKeysByValue(sectors_map, adapterForSector.getItem(i)).toString();
					sectorIdInSpinner =sectorIdInSpinner.replaceAll("\\[", "").replaceAll("\\]", "");
					if(sectorIdInSpinner.equals(sectorId)){
						sp_sector.setSelection(i);
						break;
					}
				}
				String locationId=clickedStringSplitted[2];
				ArrayAdapter<String> adapterForLocation=(ArrayAdapter<String>) sp_location.getAdapter(); 
				// Same bracket-stripping match as for sectors; item 0 of the location list is
				// never compared.
				for(int i=1;i<adapterForLocation.getCount();i++){
					String locationIdInSpinner =  getKeysByValue(location_map, adapterForLocation.getItem(i)).toString();
					locationIdInSpinner =locationIdInSpinner.replaceAll("\\[", "").replaceAll("\\]", "");
					if(locationIdInSpinner.equals(locationId)){
						sp_location.setSelection(i);
						break;
					}
				}

				edit_rate.setText(clickedStringSplitted[3]);

			}
		} catch (Exception e) {
			Log.v("", "Exception second : " + e);
		}

		sp_sector.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// Position 0 yields the "Sector" placeholder. Unless the map holds that name,
					// the key set is empty and selected_sector_id becomes "[]", which the later
					// bracket stripping turns into an empty sector id.
					selected_sector = sectors_list.get(position);
					selected_sector_id = getKeysByValue(sectors_map,
							selected_sector).toString();
				} catch (Exception e) {
					Log.v("", "Exception : " + e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		sp_location.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// Stored as the key set's text, for example "[7]"; the brackets are removed
					// only when the id goes into a URL or a saved search.
					selected_location = PrepareSpinners.GetLocationList().get(
							position);
					selected_location_id = getKeysByValue(location_map,
							selected_location).toString();
				} catch (Exception e) {
					Log.v("", "Exception : " + e);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Go to the job detail screen when any result is clicked;
		// SearchDetailScreen reads the job data by its position.
		jobsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Intent i = new Intent(SearchScreen.this,
						SearchDetailScreen.class);
				// Only the row index is passed. It lines up with hashList because each task adds
				// one map per row in the same loop and swaps both lists in together.
				i.putExtra("pos", position);
				Log.v("", "check this hash list : " + String.valueOf(hashList));
				startActivity(i);
			}
		});

		// search button listener
		btn_search.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				Boolean isInternetPresent = false;
				ConnectionDetector cd = new ConnectionDetector(
						getApplicationContext()); //
				// Check if Internet present
				isInternetPresent = cd.isConnectingToInternet();	

					if (isInternetPresent) {
						relative_layout.setVisibility(View.INVISIBLE);
						// The button text doubles as the running state: onPreExecute sets "Cancel"
						// and onPostExecute sets "Search". cancel(false) does not interrupt the
						// request; the task checks isCancelled after reading the response and
						// stops before saving or showing anything. AsyncTask skips onPostExecute
						// for a cancelled task, so this branch resets the label and hides the
						// progress bar itself.
						if ((btn_search.getText().toString()).equals("Cancel")) {
							relative_layout.setVisibility(View.INVISIBLE);
							jobsListView.setVisibility(View.INVISIBLE);
							progressBar.setVisibility(View.INVISIBLE);
							btn_search.setText("Search");
							if (search_task != null) search_task.cancel(false);

						} else {
							// Encoded before the emptiness check below, which tests the raw text
							// instead.
							inputted = encodeKeyword(edit_search.getText().toString().trim());
							jobsListView.setVisibility(View.VISIBLE);
							Log.v("", "This is inputted : " + inputted);

							InputMethodManager mgr = (InputMethodManager) SearchScreen.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(
									edit_search.getWindowToken(), 0);

							if (edit_search.getText().toString().trim()
									.equals("")) {

								Utility.makeAlert("Search",getString(R.string.er_search),
										SearchScreen.this).show();
							} else {

								jobsListView.invalidateViews();
								// Clears the list the current adapter holds, which after a
								// finished search is that search's own found list.
								job_List.clear();
								if (location_id_comes_from_rate != null) {

									URL = "http://ds.jobsearch.example/DataServices/JobDataService.svc/GetRateJobs?sectorId="
											+ sector_id_comes_from_rate + "&locationId="
											+ location_id_comes_from_rate + "&keyword='"
											+ inputted
											+ "'&$format=JSON&$expand=Location,Sector,RateFrequency";
									new LongOperationForPostWebservice().execute();
								} else {

									// Spinner ids are kept in key-set form such as "[12]", so the
									// brackets are stripped here; the trimmed rate text is
									// appended as it stands.
									String sector_id=selected_sector_id.replaceAll("\\[","").replaceAll("\\]","");
									String location_id=selected_location_id.replaceAll("\\[","").replaceAll("\\]","");
									URL = "http://ds.jobsearch.example/DataServices/JobDataService.svc/SearchJobsWithDetails?keyword='"
											+ inputted + "'&sectorId=" + sector_id + "&locationId="
											+ location_id + "&minHourlyRate="
											+ edit_rate.getText().toString().trim()
											+ "&$format=JSON&$expand=Location,Sector,RateFrequency";
									new LongOperationForPostWebservice().execute();
								}
							}

						}
					} else {
						// Shown when ConnectionDetector reports no connection; the keyboard is
						// hidden below in either case.
						Utility.makeAlert("","Application Can Not Connect With Internet. Please Check Your Connection.",SearchScreen.this).show();
					}
				
				InputMethodManager mgr = (InputMethodManager) SearchScreen.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);

			}
		});

		// go back to the home screen and finish the activity
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a new HomeScreen and then finishes, so this screen leaves the back stack.
				startActivity(new Intent(SearchScreen.this, HomeScreen.class));
				finish();
			}
		});

	}

	// quote a keyword as an OData string literal and encode it for the query string
	private static String encodeKeyword(String keyword) {
		try {
			// Single quotes are doubled because the keyword sits inside a quoted '...' literal,
			// and URLEncoder writes spaces as "+", which is turned into "%20". Example: "o'neil
			// dev" becomes "o''neil dev", then "o%27%27neil+dev", then "o%27%27neil%20dev". A
			// literal plus is already "%2B", so it is unaffected.
			return URLEncoder.encode(keyword.replace("'", "''"), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	// get key value from the hash map for sectors and locations
	public static <T, E> Set<T> getKeysByValue(Map<T, E> map, E value) {
		// Linear reverse lookup over all entries. Several keys sharing the value all land in the
		// set, an unmatched value gives an empty set, and a null value throws because equals is
		// called on it.
		Set<T> keys = new HashSet<T>();
		for (Entry<T, E> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				keys.add(entry.getKey());
			}
		}
		return keys;
	}

	// method use to change the json date formate
	public static Date JsonDateToDate(String jsondate) {
		// Takes the text between the first "(" and ")" of a value like "/Date(1234)/", giving 1234
		// milliseconds after the epoch. Extra text inside the parentheses, such as an offset,
		// makes Long.valueOf throw; text without parentheses makes substring throw.
		int idx1 = jsondate.indexOf("(");
		int idx2 = jsondate.indexOf(")");
		String s = jsondate.substring(idx1 + 1, idx2);
		long l = Long.valueOf(s);
		return new Date(l);
	}

	// back to the home screen on the back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys go straight to the default handling; the back key also still reaches super
		// after finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, HomeScreen.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Initialize all views and compounds
	public void initViewsAndComs() {
		// initial views and components

		btn_search = (Button) findViewById(R.id.btn_search_w);
		edit_search = (EditText) findViewById(R.id.edit_search_w);
		edit_rate = (EditText) findViewById(R.id.edit_rate);
		btn_back = (ImageButton) findViewById(R.id.header_search_checker);
		// The database helper is opened and closed only around the recent-search update in the
		// search task.
		db = new DBAdapter(this);
		job_List = new ArrayList<ItemDetails>();
		sp_sector = (Spinner) findViewById(R.id.sp_selector);
		// These fresh maps are replaced below by the PrepareSpinners data, which the spinners and
		// the reverse lookups use.
		sectors_map = new HashMap<String, String>();
		sp_location = (Spinner) findViewById(R.id.sp_location);
		location_map = new HashMap<String, String>();
		empty = (TextView) findViewById(R.id.empty1);
		progressBar = (ProgressBar) findViewById(R.id.progressBarCall);
		edit_search.setTextColor(Color.parseColor("#FFFFFF"));



		prepareSpinner = new PrepareSpinners(getApplicationContext());
		sectors_map = new HashMap<String, String>();
		location_map = new HashMap<String, String>();
		sectors_map = prepareSpinner.sectorData();
		location_map = prepareSpinner.locationData();
		// Built from the map's values, so it holds sector names only; onCreate sorts it and adds
		// the placeholder.
		sectors_list = new ArrayList<String>(sectors_map.values());
		// Resets the static list, so a detail screen opened from a new instance sees nothing until
		// a search finishes.
		hashList = new ArrayList<HashMap<String, Object>>();
		relative_layout = (LinearLayout) findViewById(R.id.layout1);
		rl = (RelativeLayout) findViewById(R.id.first_rela);
		jobsListView = (ListView) findViewById(R.id.search_list);
		advertImageUrls = new ArrayList<String>();
		advertImageClickUrls = new ArrayList<String>();
		advertImage =(UrlImageView)findViewById(R.id.iad_img_cal);
	}

		private class LongOperationForPostWebservice extends AsyncTask<String, Void, String> {

		HttpResponse httpResponse;
		// this search's results; the list shown takes them on the UI thread
		final ArrayList<ItemDetails> found = new ArrayList<ItemDetails>();
		final ArrayList<HashMap<String, Object>> found_maps = new ArrayList<HashMap<String, Object>>();

		@Override
		protected String doInBackground(String... aurl) {

			try {
				// Now perform the get request
				DefaultHttpClient httpClient = new DefaultHttpClient();

				// send the request
				HttpGet httpGet = new HttpGet(URL);

				httpGet.addHeader("ClientUserName","YOUR_CLIENT_USERNAME");
				httpGet.addHeader("ClientPassword","YOUR_CLIENT_PASSWORD");

				httpResponse = httpClient.execute(httpGet);

				// read the response into a string
				HttpEntity httpEntity = httpResponse.getEntity();

				
				InputStream inputStream = null;
				try {
					inputStream = httpEntity.getContent();
					// The body is decoded as ISO-8859-1 and rebuilt line by line, with "\n" after
					// each line, before JSON parsing.
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");

					}
					if(sb.toString()==null&&sb.toString().equals(""))
					{
						jobsListView.setEmptyView(empty);
					}
					// process response into JSON objec
					JSONObject jsons = new JSONObject(sb.toString());

					// the list of job results
					JSONArray searchJobsResultsArray = jsons.getJSONArray("d");
					
					// An empty "d" array shows the empty message; the list is still replaced with
					// the empty results further down.
					if (searchJobsResultsArray.length() == 0) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								empty.setVisibility(View.VISIBLE);

							}
						});

					}
					found_maps.clear();
					// starting parsing the JSON and store all the data in
					// ItemDetails class item_details
					for (int i = 0; i < searchJobsResultsArray.length(); i++) {
						JSONObject c = searchJobsResultsArray.getJSONObject(i);

						String job_contact_number = c.getString("ContactNumber");
						// The map's ContactEmail and ApplicationEmail both come from the
						// ApplicationEmail field.
						String job_email_address = c.getString("ApplicationEmail");
						String job_title = c.getString("Title");
						String job_date = c.getString("DateOfPosting");
						String job_min_rate = c.getString("MinRate");
						String job_app_email = c.getString("ApplicationEmail");
						String job_max_rate = c.getString("MaxRate");
						String job_description = c.getString("Description");
						String job_id = c.getString("JobId");
						String job_Url = c.getString("JobDetailsUrl");
						String reference = c.getString("ExternalJobReference");
						Log.v("", "============= This is job Id : " + job_id);

						JSONObject rate_frequency = c.getJSONObject("RateFrequency");
						// unit variable from JSON inside "rate_frequency"				
						String unit = rate_frequency.getString("RateFrequencyName");

						// location details of the job
						JSONObject loc_obj = c.getJSONObject("Location");
						// sector details of the job
						JSONObject sector = c.getJSONObject("Sector");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("job_title", job_title);
						map
						.put("job_id", job_id);
						map
						.put(
								"job_date",
								JosnManipulator
								.changeFormateDateForList(JsonDateToDate(
										job_date).toString()));
						map.put("job_min_rate", job_min_rate);
						map.put("job_max_rate", job_max_rate);
						map.put("job_description", job_description);
						map.put("unit", unit);
						// Records the result's index in the response, which is also its row
						// position in the list.
						map.put("pos", i);
						map.put("reference", reference);
						map.put("job_Url", job_Url);						
						map.put("LocationName", loc_obj.getString("LocationName"));
						map.put("SectorName", sector.getString("SectorName"));
						map.put("ContactNumber", job_contact_number);
						map.put("ContactEmail", job_email_address);
						map.put("ApplicationEmail", job_app_email);

						// item_details is an activity field reused as the holder for the row being
						// built; each row gets a new ItemDetails.
						item_details = new ItemDetails();

						item_details.setSearch_job_title(job_title);
						item_details.setSearch_max_rate(job_max_rate);
						item_details.setSearch_location_name(loc_obj
								.getString("LocationName"));
						item_details.setSearch_sector_name(sector
								.getString("SectorName"));
						item_details.setSearch_job_date(JosnManipulator
								.changeFormateDateForList(JsonDateToDate(
										job_date).toString()));
						item_details.setSearch_min_rate(job_min_rate);
						item_details.setUnit(unit);
						item_details.setSearch_job_Url(job_Url);
						item_details.setSearch_reference(reference);
						item_details.setSearch_job_description(job_description);
						found.add(item_details);
						found_maps.add(map);

					}
				} catch (Exception e) {
					// The dialog is only queued on the UI thread and this method carries on, so
					// rows parsed before a failure are still shown and the search is still saved
					// below.
					showFatalErrorDialog();

				} finally {
					if (inputStream != null) inputStream.close();
				}
				httpClient.getConnectionManager().shutdown();
				// a cancelled search neither fills the list nor keeps its keyword
				if (isCancelled()) return null;
				// Update the database
				try {
					db.open();

					String keywordIntextBox = edit_search.getText().toString().trim();
					// Any previous entry for the trimmed keyword text is deleted first; the new
					// entry is then inserted only for a non-empty keyword.
					if(db.KeyWordExists(keywordIntextBox)==true){
						db.deleteKeyword(keywordIntextBox);
					}
					if (!edit_search.getText().toString().trim().equals("") && edit_search.getText().toString().trim()!=null){

						// saved as keyword,sectorId,locationId,rate
						String keywordToInsert = edit_search.getText().toString().trim();
						String sector_id=selected_sector_id.replaceAll("\\[","").replaceAll("\\]","");
						String location_id=selected_location_id.replaceAll("\\[","").replaceAll("\\]","");
						String RateToInsert =edit_rate.getText().toString().trim();
						// Example: keyword "java", sector "[12]", location "[34]" and rate "50"
						// give "java,12,34,50", which the split in onCreate reads back.
						keywordToInsert=keywordToInsert+","+sector_id;
						keywordToInsert=keywordToInsert+","+location_id;
						keywordToInsert=keywordToInsert+","+RateToInsert;
						db.insertKeyword(keywordToInsert);
					}
				} finally {
					// Closed in finally so the database is released even when a lookup or insert
					// throws; that exception then reaches the outer catch and the fatal dialog.
					db.close();
				}

			} catch (Exception e) {
				// Network or database failures land here, and the result swap below still runs, so
				// the list then shows whatever was parsed, possibly nothing.
				showFatalErrorDialog();
			}
			//run on Ui Thread control UI process here
			runOnUiThread(new Runnable() {

				public void run() {
					// Runs on the UI thread so the adapter, job_List and the static hashList
					// change together; the results area becomes visible only when there is at
					// least one row.
					job_List = found;
					hashList = found_maps;
					adapter = new AdapterClassForListViewSearchResult(
							SearchScreen.this, job_List);
					if (adapter.getCount() != 0) {
						relative_layout.setVisibility(View.VISIBLE);
					}

					jobsListView.setAdapter(adapter);
				}
			});
			return null;
		}

		/**
		 * Its Ok button opens HomeScreen and finishes this activity. It can be called from the
		 * background thread because all of its work is posted with runOnUiThread.
		 */
		private void showFatalErrorDialog(){
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog errorMessage = new AlertDialog.Builder(SearchScreen.this).create();
					errorMessage.setMessage("Fatal Error while searching. Redirecting to Home Screen.");
					errorMessage.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {				
							startActivity(new Intent(SearchScreen.this,HomeScreen.class));
							finish();				
						}
					});
					errorMessage.show();
				}
			});
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and registers this task as the one the
			// Cancel button stops.
			search_task = this;
			btn_search.setBackgroundResource(R.drawable.button_9_patch);
			btn_search.setText("Cancel");
			progressBar.setVisibility(View.VISIBLE);
			empty.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPostExecute(String unused) {
			// Not called for a cancelled task, so the Cancel branch of the search button resets
			// these views itself.
			btn_search.setBackgroundResource(R.drawable.button_9_patch);
			btn_search.setText("Search");
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only requests a garbage collection after the activity is torn down.
		System.gc();
	}

}
