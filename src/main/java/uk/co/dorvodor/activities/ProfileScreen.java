/*
 * Shows and edits a signed-in user's profile: name, mobile, sector, location, rate amount and
 * frequency, and the sign-up and notification flags. onCreate binds everything through
 * initComsAndViews. If the "RegAndLoginPref" preferences hold a UserId other than "0" and the
 * device was online, LongOperationProfileData fetches the user's JSON record and fills the form on
 * the UI thread; otherwise the screen offers the login screen or closes. The spinners show names,
 * but the service uses numeric ids, so getKeysByValue maps a chosen name back to its id. Saving
 * runs LongOperation, which builds a JSON body, stores the notification flags locally and sends it
 * through postData as a MERGE; a 204 reply closes the screen.
 */
package uk.co.dorvodor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.authentication.activities.LoginAndRegisterActivity;
import uk.co.dorvodor.parshers.JSONParser;
import uk.co.dorvodor.util.ConnectionDetector;
import uk.co.dorvodor.util.NotificationClass;
import uk.co.dorvodor.util.PrepareSpinners;
import uk.co.dorvodor.util.Utility;

public class ProfileScreen extends Activity {

	private EditText fname, lname, mobile, edt_seeker_val;
	private CheckBox chk_sign_up_for_news_letter, chk_sign_up_for_offers;
	String chk_offer = "false";
	String chk_news_letter = "false";
	private RadioGroup radioTimeGroup;
	private RadioButton radioTimeButton;
	private Button btn_save, btn_cancel;
	private ImageButton btn_back;
	String selected_sector, selected_location;
	/**
	 * Maps a sector id to its display name, as returned by prepareSpinner.sectorData(); the
	 * profile loader looks names up with get(sector_id), so the keys are the server's ids.
	 */
	private HashMap<String, String> sectors_map;
	private HashMap<List<String>, List<String>> dictionary_sector;
	private HashMap<String, String> location_map;
	private ArrayAdapter<String> sector_adapter;
	private ArrayAdapter<String> location_adapter;
	PrepareSpinners prepareSpinner;
	private List<String> sectors_list;
	private List<String> sectors_list_key;
	private List<String> location_list_key;
	private SeekBar seek;
	private Spinner sp_sector, sp_location;
	private Boolean isInternetPresent = false;
	private ConnectionDetector cd;
	private SharedPreferences prefs;
	private String URL;
	private JSONObject profile_jsonobj;
	private TextView txt_rate_val;
	/**
	 * Holds the toString of a key set, for example "[12]" when sectors_map maps "12" to the chosen
	 * name, which is why LongOperation strips the brackets before parsing.
	 */
	String selected_sector_id, selected_location_id;
	private String radio_value;
	private ToggleButton t_news, t_offers, t_jobs;
	String noti_news = "false";
	String noti_offer = "false";
	String noti_jobs = "false";
	private SharedPreferences prefs_prfl;
	private final String prefName_prfl = "Profile_data"; // profile data
	RadioButton rb_hourly, rb_daily;
	RelativeLayout rl;
	boolean flag;
	/**
	 * Last number typed into the rate box; clearing the box keeps the previous value, so the seek
	 * bar stays where it was.
	 */
	int seek_val = 0;
	int length;
	String sector_name, location_name;
	/**
	 * Set from the fetched record's LocationId and SectorId by the background task; onCreate
	 * passes whatever they hold at that moment to setSelection.
	 */
	int default_selected_location, default_selected_sector;
	int rate;
	/**
	 * Status code of the most recent save request, written on the background thread in postData.
	 */
	private int res_code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_form_screen);
		// Must run before any listener setup and before the UserId check, since it assigns every
		// view, the preferences, the spinner maps and the request address used below.
		initComsAndViews();
		
		// Tapping the empty background hides the soft keyboard.
		rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		// A missing UserId falls back to "0", so an absent key and a stored "0" are both treated
		// as logged out.
		if (!prefs.getString("UserId", "0").equals("0"))// user already login
		{	
			// Uses the connectivity state read once in initComsAndViews.
			if (isInternetPresent) {
				new LongOperationProfileData().execute();
			} else {
				// Offline with no profile to show, the only choice closes the screen.
				AlertDialog alertDialog = new AlertDialog.Builder(ProfileScreen.this).create();
				alertDialog
						.setMessage("Application Can Not Connect With Internet. Please Check Your Connection.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						finish();
					}
				});
				alertDialog.show();
			}
		}
		else{
		 // Not cancellable, so the user must answer: both buttons finish this screen, and "Yes"
		 // first opens the login activity.
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileScreen.this);			                
         alertDialogBuilder.setTitle("Alert");			 
		// set dialog message
			 alertDialogBuilder
				.setMessage("You need to Login to access this functionality. Do you want to be redirected to the Login screen ?")
				.setCancelable(false)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						startActivity(new Intent(ProfileScreen.this, LoginAndRegisterActivity.class));
						finish();
					}
				  })
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						finish();
					}
				});
			 
			// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
			 
				// show it
				alertDialog.show();
		}
		// Hides the keyboard when the spinner is touched; getCurrentFocus can return null when
		// nothing has focus, and that exception is caught and logged. Returning false lets the
		// spinner still handle the touch and open its list.
		sp_location.setOnTouchListener(new View.OnTouchListener() {
			
			
			public boolean onTouch(View v, MotionEvent event) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					Log.v("", "Exception : " + e);
				}
				return false;
			}
		});
		// Same keyboard handling as the location spinner.
		sp_sector.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					Log.v("", "Exception : " + e);
				}
				return false;
			}
		});
       
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				
					finish();				
			}
		});

		// The list is sorted in place before the adapter wraps it, so spinner positions follow the
		// sorted order that both the selection listener and the profile loader's indexOf rely on.
		try {
			Collections.sort(sectors_list);
			
			sector_adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, sectors_list);
			sector_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			sp_sector.setAdapter(sector_adapter);

			// The location adapter uses GetLocationList(); the listener and the loader call it
			// again and assume the same order.
			location_adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, PrepareSpinners.GetLocationList());
			
			location_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			sp_location.setAdapter(location_adapter);

		} catch (Exception e) {
			Log.v("", "Exception in reading local files : " + e);
		}

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				 flag=true;
				// Cancel discards edits and returns to HomeScreen.
				startActivity(new Intent(ProfileScreen.this, HomeScreen.class));
 				finish();
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int selectedId = radioTimeGroup.getCheckedRadioButtonId();
				// find the radiobutton by returned id
				radioTimeButton = (RadioButton) findViewById(selectedId);

				// Compares the checked button's label: "Hourly" sends frequency id "1", and any
				// other checked button sends "2", the same ids the loader uses to check rb_hourly
				// or rb_daily.
				if (radioTimeButton.getText().toString().equals("Hourly")) {
					radio_value = "1";
				} else {
					radio_value = "2";
				}
                // Checked in the order first name, last name, mobile; only the first empty field
                // is reported, and nothing is sent until all three are non-empty. A field holding
                // only spaces counts as filled.
                if(fname.getText().toString().equals(""))
                {
                	Utility.makeAlert("Profile", getString(R.string.er_prfl_fname), ProfileScreen.this).show();

                }
                else if(lname.getText().toString().equals(""))
                {
                	Utility.makeAlert("Profile", getString(R.string.er_prfl_lname), ProfileScreen.this).show();
                }
                else if(mobile.getText().toString().equals(""))
                {
                	Utility.makeAlert("Profile", getString(R.string.er_prfl_mobno), ProfileScreen.this).show();

                }
                else
                {
                
				// Connectivity is read again at save time, shadowing the field set at startup, so
				// a connection lost after the screen opened is still detected.
				Boolean isInternetPresent = false;
				// get Internet status
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();

				// check for Internet status
				if (isInternetPresent) {
					new LongOperation().execute();
				} else {
					Utility.makeAlert("",
							"Application Can Not Connect With Internet. Please Check Your Connection.", ProfileScreen.this).show();
				}
				}
			}
		});
		
		sp_sector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// Position indexes sectors_list because the adapter wraps that exact list.
					selected_sector = sectors_list.get(position);
					// For example, choosing "Retail" when sectors_map holds "12" to "Retail" gives
					// "[12]"; if the lookup throws, the error is logged and the previous id stays.
					selected_sector_id = getKeysByValue(sectors_map,
							selected_sector).toString();
				} catch (Exception e) {
					Log.v("", "Exception sp_sector: " + e);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		sp_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				try {

					// Reads the name from a fresh GetLocationList() at the same position the
					// adapter reported, then maps it back to its id set as for sectors.
					selected_location = PrepareSpinners.GetLocationList().get(
							position);

					selected_location_id = getKeysByValue(location_map,
							selected_location).toString();
					Log.v("", "========== selected location id : "
							+ selected_location_id);
				} catch (Exception e) {
					Log.v("", "Exception sp_location : " + e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		sp_location.setSelection(default_selected_location);
		// Keeps the seek bar in step with the typed rate; the seek bar listener writes back into
		// this box, and the cycle stops once the progress is already equal to the value set.
		edt_seeker_val.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void afterTextChanged(Editable s) {

			  
				 Log.v("", "===========Value  :: "+s);
			
					  String g=s.toString();
					
					if(!s.toString().equals(""))
					{
				  // A value above the bar's maximum is clamped by setProgress, and the resulting
				  // change writes the clamped number back into this box.
				  seek_val = Integer.parseInt(g);

					}
				  try{
				  seek.setProgress(seek_val);
				  int textLength = edt_seeker_val.getText().length();
				  // Puts the cursor after the last digit, since the box may have just been
				  // rewritten by the seek bar listener.
				  edt_seeker_val.setSelection(textLength, textLength);
				  }catch(Exception e){
					  Log.v("", "Exception : "+e);
				  }
				  
			
			
			}
		});
		sp_sector.setSelection(default_selected_sector);
		// Every progress change rewrites the label and copies the value into the rate box, whether
		// it came from the user or from setProgress.
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progressChanged = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				progressChanged = progress;
                txt_rate_val.setText("Rate Value : \u00A3  ");
				edt_seeker_val.setText(String.valueOf(progressChanged));
			
					}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	/**
	 * Scans every entry and collects each key whose value equals the given one, so it returns an
	 * empty set when nothing matches and several keys when names repeat. The value must not be
	 * null, since equals is called on it.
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
	 * Builds the lists from the maps PrepareSpinners returns; sectors_list follows the map's value
	 * order here and is only sorted later in onCreate.
	 */
	public void initComsAndViews() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel_profile);
		btn_save = (Button) findViewById(R.id.btn_save_profile);
		btn_back = (ImageButton) findViewById(R.id.btn_profile_header_back);
		fname = (EditText) findViewById(R.id.edit_profile_fname);
		lname = (EditText) findViewById(R.id.edit_profile_lname);
		mobile = (EditText) findViewById(R.id.edit_profile_mobile);
		seek = (SeekBar) findViewById(R.id.seek_bar_prfile);
		 txt_rate_val = (TextView) findViewById(R.id.txt_lable_rate_value);
		prepareSpinner = new PrepareSpinners(getApplicationContext());
		radioTimeGroup = (RadioGroup) findViewById(R.id.radioTimingGroup);
		rb_daily = (RadioButton) findViewById(R.id.radio_daily_profile);
		rb_hourly = (RadioButton) findViewById(R.id.radio_hourly_profile);
		sp_sector = (Spinner) findViewById(R.id.sp_selector);
		prefs_prfl = getSharedPreferences(prefName_prfl, Context.MODE_PRIVATE);
		sp_location = (Spinner) findViewById(R.id.sp_location);
		chk_sign_up_for_news_letter = (CheckBox) findViewById(R.id.chk2_profile);
		chk_sign_up_for_offers = (CheckBox) findViewById(R.id.chk1_profile);
		prefs = getSharedPreferences("RegAndLoginPref",
				Context.MODE_PRIVATE);
		t_jobs = (ToggleButton) findViewById(R.id.toggleButton_jobs_profile);
		t_news = (ToggleButton) findViewById(R.id.toggleButton_news_profile);
		t_offers = (ToggleButton) findViewById(R.id.toggleButton_offers_profile);
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		sectors_map = new HashMap<String, String>();
		location_map = new HashMap<String, String>();
		sectors_map = prepareSpinner.sectorData();
		location_map = prepareSpinner.locationData();
		sectors_list = new ArrayList<String>(sectors_map.values());
		sectors_list_key = new ArrayList<String>(sectors_map.keySet());
		location_list_key = new ArrayList<String>(location_map.keySet());
		dictionary_sector = new HashMap<List<String>, List<String>>();
		dictionary_sector.put(sectors_list_key, sectors_list);
		rl = (RelativeLayout) findViewById(R.id.relw_main_container);
		// The user's record is addressed by the stored UserId in parentheses; the same address
		// serves the fetch in LongOperationProfileData and the save in postData, and it is fixed
		// at startup.
		URL = "https://dataservice.example/DataServices11/DataService.svc/Users("
				+ prefs.getString("UserId", "") + ")?$format=JSON";
		edt_seeker_val = (EditText) findViewById(R.id.edt_lable_rate_value);
	}

	/**
	 * Runs on LongOperation's background thread, so every UI step is posted with runOnUiThread.
	 * Connecting and reading each time out after 10 seconds.
	 */
	public void postData(String url, JSONObject obj) {
		// This is the response from a request
		HttpResponse response;
		HttpParams myParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(myParams, 10000);
		HttpConnectionParams.setSoTimeout(myParams, 10000);
		DefaultHttpClient httpclient = new DefaultHttpClient(myParams);
		try {
			HttpPost httppost = new HttpPost(url);
			// A POST with the X-HTTP-Method override asks the OData-style service to merge the
			// body into the existing record, so only the sent fields change.
			httppost.setHeader("X-HTTP-Method", "MERGE");
			httppost.setHeader("DataServiceVersion", "1.0;NetFx");
			httppost.setHeader("MaxDataServiceVersion", "2.0;NetFx");
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			httppost.setHeader("RequestingUserEmail", "user@mail.example");
			httppost.setHeader("ClientUserName", "mobile");
			httppost.setHeader("ClientPassword", "YOUR_CLIENT_PASSWORD");

			StringEntity se;

			se = new StringEntity(obj.toString());
			se.setContentEncoding(new BasicHeader("Content-Type",
					"application/json"));

			httppost.setEntity(se);
			response = httpclient.execute(httppost);
			StatusLine status = response.getStatusLine();
			res_code = status.getStatusCode();
			// 204 No Content is the success reply: it starts NotificationClass, shows a toast and
			// closes the screen; any other status shows an error toast and keeps the form open.
			if (res_code == 204) {
				runOnUiThread(new Runnable() {
					public void run() {
						new NotificationClass(ProfileScreen.this)
								.execute();
						Toast toast1 = Toast.makeText(ProfileScreen.this,
								"User successfully updated", Toast.LENGTH_SHORT);
						toast1.show();

						finish();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast toast1 = Toast.makeText(ProfileScreen.this,
								"Something goes Wrong", Toast.LENGTH_SHORT);
						toast1.show();
					}
				});

			}

		} catch (ClientProtocolException e1) {
		} catch (IOException e1) {
		} catch (Exception e1) {
			Log.v("", "Exception here: " + e1);
		}
		// Reached after success or any caught failure, so the client's connections are released
		// either way.
		httpclient.getConnectionManager().shutdown();

	}

	/**
	 * ArrayAdapter.getItemId returns the position itself, so this selects position value when it
	 * lies within the adapter's range and does nothing otherwise. The spinner's adapter must be an
	 * ArrayAdapter, or the cast throws.
	 */
	public static void SelectSpinnerItemByValue(Spinner spnr, long value) {
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spnr.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.getItemId(position) == value) {
				spnr.setSelection(position);
				return;
			}
		}
	}

	int countOccurences(List<String> l, int x) {
		return (l.isEmpty()) ? 0 : (l.get(0).equals(x) ? 1 : 0)
				+ countOccurences(l.subList(1, l.size()), x);
	}

	class LongOperation extends AsyncTask<String, Void, String> {
		/**
		 * Looked up when the task object is created, which happens on the UI thread inside the
		 * save click handler.
		 */
		private final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarCall);

		@Override
		protected String doInBackground(String... aurl) {

			JSONObject mParams = new JSONObject();

			try {

				// Turns the key-set text into a bare id, for example "[12]" into "12".
				String sector_id = selected_sector_id.replaceAll("\\[", "")
						.replaceAll("\\]", "");
				String location_id = selected_location_id.replaceAll("\\[", "")
						.replaceAll("\\]", "");

				// Each flag is set back to "false" on every save, then to "true" for each box checked.
				chk_offer = chk_news_letter = noti_news = noti_jobs = noti_offer = "false";
				if (chk_sign_up_for_offers.isChecked()) {
					chk_offer = "true";
				}
				if (chk_sign_up_for_news_letter.isChecked()) {
					chk_news_letter = "true";
				}

				if (t_news.isChecked()) {
					noti_news = "true";
				}
				if (t_jobs.isChecked()) {
					noti_jobs = "true";
				}
				if (t_offers.isChecked()) {
					noti_offer = "true";
				}

				// Flags go out as the strings "true" or "false", the rate as the seek bar's
				// integer progress, and the sector and location as integers.
				mParams.put("RateFrequencyId", radio_value);
				mParams.put("FirstName", fname.getText().toString());
				mParams.put("LastName", lname.getText().toString());
				mParams.put("Mobile", mobile.getText().toString());
				mParams.put("SignUpForOffers", chk_offer);
				mParams.put("SignUpForNewsLetter", chk_news_letter);
				mParams.put("NotificationForOffers", noti_offer);
				mParams.put("NotificationForNews", noti_news);
				mParams.put("NotificationForJobs", noti_jobs);
				mParams.put("Rate", seek.getProgress());
				mParams.put(
						"SectorId",
						Integer.parseInt(sector_id.replaceAll("\\[", "")
								.replaceAll("\\]", "")));
				mParams.put(
						"LocationId",
						Integer.parseInt(location_id.replaceAll("\\[", "")
								.replaceAll("\\]", "")));

				// The notification flags are committed to the "Profile_data" preferences before
				// the request is sent, so they are stored even if the save fails.
				SharedPreferences.Editor editor = prefs_prfl.edit();
				editor.putString("noty_jobs", noti_jobs);
				editor.putString("noty_news", noti_news);
				editor.putString("noty_offers", noti_offer);
				editor.commit();
				postData(URL, mParams);
			} catch (JSONException e) {
				Log.v("", "Expe1 : " + e);
			}

			return "dsd";
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * The result string is not used; finishing only hides the progress bar.
		 */
		@Override
		protected void onPostExecute(String resultGot) {

			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Parses the fetched record into its own fields on the background thread, then fills every
	 * view in one runnable on the UI thread.
	 */
	class LongOperationProfileData extends AsyncTask<String, Void, String> {
		private final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarCall);
		String first_name, last_name, mobile_txt, location_id, sector_id,
				rateFrequencyId;
		boolean signupforLetter, signupforOffers, notiForOffers, notiForNews,
				notiForJobs;
	

       @SuppressLint("WorldReadableFiles")
		@Override
		protected String doInBackground(String... aurl) {

			try {

				JSONParser jParser = new JSONParser();
				// Getting the JSON from URL
				JSONObject profileData = jParser.getJSONFromUrl(URL);

				// The record sits inside a "d" object, as OData-style JSON replies wrap a single
				// entity.
				profile_jsonobj = profileData.getJSONObject("d");
				// The result is discarded, but the call throws when the record has no "Location"
				// object, which skips the rest of the load.
				profile_jsonobj.getJSONObject("Location");
				first_name = profile_jsonobj.getString("FirstName");
				last_name = profile_jsonobj.getString("LastName");
				mobile_txt = profile_jsonobj.getString("Mobile");
				// Ids are parsed to ints for the default fields here and also kept as strings
				// below for map lookups.
				default_selected_location = Integer
						.parseInt(profile_jsonobj.getString("LocationId"));
				default_selected_sector = Integer
						.parseInt(profile_jsonobj.getString("SectorId"));
				signupforLetter = profile_jsonobj
						.getBoolean("SignUpForNewsLetter");
				signupforOffers = profile_jsonobj.getBoolean("SignUpForOffers");
				notiForOffers = profile_jsonobj
						.getBoolean("NotificationForOffers");
				notiForNews = profile_jsonobj.getBoolean("NotificationForNews");
				notiForJobs = profile_jsonobj.getBoolean("NotificationForJobs");

				rate = profile_jsonobj.getInt("Rate");
			
				sector_id = profile_jsonobj.getString("SectorId");
				location_id = profile_jsonobj.getString("LocationId");
				rateFrequencyId = profile_jsonobj.getString("RateFrequencyId");

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							
							fname.setText(first_name);
							lname.setText(last_name);
							mobile.setText(mobile_txt);
							// Maps the server id to its name, then finds that name's position in
							// the sorted list; for example SectorId "12" with "12" to "Retail"
							// selects the position of "Retail".
							int index_sector = sectors_list.indexOf(sectors_map
									.get(sector_id));
							int index_location = PrepareSpinners
									.GetLocationList().indexOf(
											location_map.get(location_id));
							sp_sector.setSelection(index_sector);
							sp_location.setSelection(index_location);
							// Only "1" and "2" are recognised; any other id leaves the radio group
							// as the layout set it.
							if (rateFrequencyId.equals("1")) {
								rb_hourly.setChecked(true);
							} else if (rateFrequencyId.equals("2")) {
								rb_daily.setChecked(true);
							}
							// Setting progress fires the seek bar listener, which also writes the
							// rate into the text box.
							seek.setProgress(rate);
							// Each flag only ever checks its box; a false value leaves the box in
							// its current state.
							if (signupforLetter) {
								chk_sign_up_for_news_letter.setChecked(true);
							}
							if (signupforOffers) {
								chk_sign_up_for_offers.setChecked(true);
							}
							if (notiForJobs) {
								t_jobs.setChecked(true);
							}
							if (notiForNews) {
								t_news.setChecked(true);
							}
							if (notiForOffers) {
								t_offers.setChecked(true);
							}
							
							    Log.v("", "===prfile toggle button ::: "+t_offers.isChecked());
							
						} catch (Exception e) {
							Log.v("Exep2", "Expe2 : " + e);
						}
					}
				});

			} catch (Exception e) {
				// Any failure before the runnable is posted, such as a missing field or bad reply,
				// leaves the whole form unfilled.
				e.printStackTrace();
			}

			return "dsd";
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String resultGot) {

			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	 @Override
		public void onDestroy() {
			 
			super.onDestroy();
			System.gc();
		 }

}
