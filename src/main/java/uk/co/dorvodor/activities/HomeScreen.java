/*
 * The app's hub screen: it picks a layout by screen width, starts analytics and a server data
 * fetch when a connection is found, lists recent search keywords from the local database, and
 * sends each button to another screen. initDataAndViews must follow setContentView; it looks up
 * the views and checks connectivity once, and that result decides the analytics branch. The lock
 * button reads the "LoggedIn" flag in "RegAndLoginPref": a signed-in user may sign out, anyone
 * else goes to the login screen, and onResume shows the unlock icon while signed in. The back key
 * ends the process.
 */
package uk.co.dorvodor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.testflightapp.lib.TestFlight;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.dorvodor.R;
import uk.co.dorvodor.adapters.DBAdapter;
import uk.co.dorvodor.authentication.activities.LoginAndRegisterActivity;
import uk.co.dorvodor.util.ConnectionDetector;
import uk.co.dorvodor.util.ServerDataCollectorEveryTime;

@SuppressLint("NewApi")
public class HomeScreen extends Activity {
	private ImageButton btn_calendar, btn_news, btn_offers, btn_calculator,
			btn_search, btn_searchbutton, btn_ratechecker;
	private Button btn_lock, btn_profile, btn_info;
	private SharedPreferences prefs ;
	private final String prefName = "RegAndLoginPref" ;
	private ConnectionDetector cd ; 
	/**
	 * Set once in initDataAndViews and not refreshed if connectivity changes later.
	 */
	private Boolean isInternetPresent = false;

	private ListView listView;
	ArrayList<String> arr;
	/**
	 * Maps each shown keyword to the full stored search string; it also filters out duplicate
	 * keywords.
	 */
	private HashMap<String, String> _keywordMap = null;
	private DBAdapter db ;

	Display display;
	/**
	 * Screen width in pixels. Only the exact values 240 and 800 select the other layout or icon
	 * drawables; any other width uses the defaults.
	 */
	int width;
	boolean isLoggedIn ;

	@Override 
	public void onStart() { 
		super.onStart(); 
		// Pairs with activityStop in onStop, so tracking follows the visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	} 

	@Override
	public void onStop() { 
		super.onStop(); 
		EasyTracker.getInstance(this).activityStop(this);
	} 

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		display = getWindowManager().getDefaultDisplay();

		// Display.getSize exists from HONEYCOMB_MR2 (API 13); older releases fall back to
		// getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth(); // deprecated
		}
		// Only a width of exactly 240 uses the small-screen layout; 239 or 320 get the normal one.
		if(width == 240 ){
			setContentView(R.layout.home_screen_layout_file_for_small_scren);
		}else{
			setContentView(R.layout.home_screen);		
		}

		Log.v("", "============== check width ::: " +width);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// permitAll lets the main thread do network and disk work without the thread policy
			// throwing or logging.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Must follow setContentView, because findViewById returns null before the layout exists.
		// It must also come before the width == 800 and isInternetPresent checks, which use its
		// results.
		initDataAndViews();

		if(width == 800){

			btn_profile.setBackgroundResource(R.drawable.icon_user_800);
			btn_lock.setBackgroundResource(R.drawable.icon_lock_800);
			btn_info.setBackgroundResource(R.drawable.icon_info_800);
		}

		// Analytics and the server data fetch run only if a connection was found at creation;
		// otherwise a toast is shown and nothing is retried.
		if (isInternetPresent) {
			TestFlight.takeOff(this.getApplication(), "YOUR_TESTFLIGHT_APP_TOKEN"); 

			// activityStart is also called from onStart, so when online it runs twice during a
			// launch.
			EasyTracker.getInstance(this).activityStart(this);

			// This is to send data automatically to GA
			Tracker v3Tracker = 
					GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
			GoogleAnalytics.getInstance(this).getLogger()
			.setLogLevel(Logger.LogLevel.VERBOSE);
			v3Tracker.send(MapBuilder.createAppView().build());

			//Get the Tracker.
			Tracker v3EasyTracker = EasyTracker.getInstance(this);
			// Send a screen view.
			v3EasyTracker.set("&cd", "Home Screen");
			v3EasyTracker.send(MapBuilder.createAppView().build()); 

			new ServerDataCollectorEveryTime(this).execute();


		} else {
			Toast.makeText(this, "Application Can Not Connect With Internet. Please Check Your Connection." , Toast.LENGTH_LONG).show();
		}


		arr = new ArrayList<String>();
		_keywordMap = new HashMap<String, String>();


		// Open Database for use
		db = new DBAdapter(getApplicationContext());
		db.open();
		Cursor c = db.getAllDataForRecent();

		if (c != null ) {
			if (c.moveToFirst()) {
				do {
					// fetch all search data from database and stored in a hashMap
					// getting keyword String e.g. "TGM,church,listed" and splitting it into keyword(TGM) and DescriptionString(church,listed)
					String completeKeywordString = c.getString(1);

					// splitting off the last three fields, so that a keyword may hold commas
					String keyword = (completeKeywordString.split(",(?=([^,]*,){0,2}[^,]*$)"))[0];
					// add to hashMap and ArrayList
					if (!_keywordMap.containsKey(keyword)) {
						_keywordMap.put(keyword,completeKeywordString);
						arr.add(keyword);
					}
				} while (c.moveToNext());
			}
		}else{
			Log.v("", "Cursor is null");
		}

		String[] mStringArray = new String[arr.size()];
		// toArray fills the presized array and returns it.
		mStringArray = arr.toArray(mStringArray);

		// Find Listview by its id from xml file
		listView = (ListView) findViewById(R.id.list);

		// creating an ArrayAdapter from the row layout, the id of its text
		// view and the array of keywords to be shown in the ListView
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.listview_row_recent_home, R.id.list_row_text, mStringArray);
		listView.setAdapter(adapter1);

		// adding OnItemClickListener as a method to handle user events
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				// get items clicked by user. setting value according to its position in listView
				String itemValue = (String) listView.getItemAtPosition(i);

				// calling Search Activity  
				Intent i_search = new Intent(HomeScreen.this, SearchScreen.class);
				// passing search keyword clicked by user  
				i_search.putExtra("clicked", _keywordMap.get(itemValue));
				// start Activity
				startActivity(i_search);
				finish() ;
			}
		});
		// The list adapter holds the array copied out of the cursor, so the cursor is no longer
		// needed once the list is set up.
		if (c != null) c.close();
		db.close();

		// Click event for button
		btn_searchbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this, SearchScreen.class);
				startActivity(i);
				finish();
			}
		});

		// Click event for single button
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this, SearchScreen.class);
				startActivity(i);
				finish();
			}
		});

		// Click event for single button
		btn_calendar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this, CalendarScreen.class);
				startActivity(i);
				finish();
			}
		});

		// Click event for single button
		btn_ratechecker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(HomeScreen.this,
						RateCheckerScreen.class);
				startActivity(i);

			}
		});
		// Click event for single button
		btn_lock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is stored as the string "true"; any other value, or no value at all,
				// opens the login screen.
				if (prefs.getString("LoggedIn", "").equals("true")) {
					new AlertDialog.Builder(HomeScreen.this)
					.setTitle("Sign Out")
					.setMessage("Do you want to Sign Out ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Signing out restores the lock icon for this width, then removes
							// LoggedIn and UserId in one commit.
							if(width == 800 ){

								btn_lock.setBackgroundResource(R.drawable.icon_lock_800);
							}else{
								btn_lock.setBackgroundResource(R.drawable.icon_lock);
							}

							SharedPreferences.Editor editor = prefs.edit();
							editor.remove("LoggedIn");
							editor.remove("UserId");
							editor.commit();
						}

					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				}else{
					Intent i = new Intent(HomeScreen.this, LoginAndRegisterActivity.class);
					startActivity(i);
				}
			}
		});
		// Click event for single button
		btn_profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this,ProfileScreen.class);
				startActivity(i);
			}
		});

		// Click event for single button
		btn_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this, InfoScreen.class);
				startActivity(i);
			}
		});

		// Click event for single button
		btn_news.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this, NewsScreen.class);
				startActivity(i);
			}
		});

		// Click event for single button
		btn_offers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this, OffersScreen.class);
				startActivity(i);
			}
		});

		// Click event for single button
		btn_calculator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this,
						CalculatorScreen.class);
				startActivity(i);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only switches to the unlock icon; the lock icon is put back by the sign-out handler, not
		// here.
		if (prefs.getString("LoggedIn", "").equals("true")) {
			Log.v("", "User logged in");

			if(width == 800 ){
				btn_lock.setBackgroundResource(R.drawable.icon_unlock_800);
			}else{
				btn_lock.setBackgroundResource(R.drawable.icon_unlock);
			}
		} else {
			Log.v("", "User not logged in");
		}
	}

	/**
	 * Public and called once from onCreate. It reads connectivity a single time into
	 * isInternetPresent.
	 */
	public void initDataAndViews() {
		btn_lock = (Button) findViewById(R.id.btn_lock);
		btn_profile = (Button) findViewById(R.id.btn_profile);
		btn_info = (Button) findViewById(R.id.btn_info);
		btn_calendar = (ImageButton) findViewById(R.id.btn_calender);
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_searchbutton = (ImageButton) findViewById(R.id.btn_searchbutton);
		btn_ratechecker = (ImageButton) findViewById(R.id.btn_rate_cheker);
		listView = (ListView) findViewById(R.id.list);
		btn_news = (ImageButton) findViewById(R.id.btn_news);
		btn_offers = (ImageButton) findViewById(R.id.btn_offers);
		db = new DBAdapter(HomeScreen.this);
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);
		btn_calculator = (ImageButton) findViewById(R.id.btn_calculator);
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet(); 

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// The first back press (repeat count 0) ends the whole process with System.exit(0).
		// Repeats from holding the key go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			System.exit(0);
			result = true;
		} else { 
			result = super.onKeyDown(keyCode, event);
		}
		return result; 
	}
	@Override 
	public void onDestroy() { 
		super.onDestroy(); 
		System.gc() ;
	}
}
