/*
 * Lists the jobs stored locally, shows a random ad banner, and lets the user open the calendar or
 * the job-creation screen. onCreate must call initViewsAndComs first, because that creates the
 * view references, the database adapter and the empty lists that the rest of onCreate fills. Jobs
 * are read through DBAdapter into ItemDetails objects and handed to the list adapter. The calendar
 * button, the header back button and the hardware back key all go through LongOperation, which
 * opens CalendarScreen and finishes this activity.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.adapters.AdapterClassForLocalJobsListview;
import uk.co.dorvodor.adapters.DBAdapter;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.UrlImageView;

/*
 * ON this screen user can view already created jobs, user can also create a
 * new job or open the calendar.
 */

public class ListOfCurrentJobsScreen extends Activity {
	private DBAdapter db;
	private AdapterClassForLocalJobsListview adapter;
	private Button btn_calender, btn_create_job;
	// create object for item detail class
	private ItemDetails itemDetail;
	private ArrayList<ItemDetails> arrayList;
	private ListView mainListView;
	private ImageButton btn_back;
	ArrayList<String> advertImageUrls;
	ArrayList<String> advertImageClickUrls;
	int advertIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_of_jobs_calender_screen);

		initViewsAndComs();

		UrlImageView thumb = (UrlImageView) findViewById(R.id.iad_img_cal);
		JSONObject jobj = ItemDetails.getIads();
		Random random = new Random();
		try {

			JSONArray jArr = jobj.getJSONArray("d");
			// Chosen before the loop; an empty "d" array makes nextInt throw, and the catch then
			// leaves the banner unset.
			advertIndex = random.nextInt(jArr.length());

			for (int i = 0; i < jArr.length(); i++) {
				JSONObject c = jArr.getJSONObject(i);
				// Storing each json item in variable
				String img_url = c.getString("ImageUrl");
				String click_url = c.getString("ClickUrl");
				// Filled in the same order so advertIndex picks a matching image and click URL.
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
			Log.v("", "Exception : " + e1);
		}

		// LOCAL JOB MODULE
		db.open();
		Cursor c = db.getAllLocal_Job_Data();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					itemDetail = new ItemDetails();
					// Column 1 of each row is read as the job name and column 0 as its id.
					itemDetail.setLocal_job_name(c.getString(1));
					itemDetail.setLocal_job_id(c.getString(0));
					arrayList.add(itemDetail);
				} while (c.moveToNext());
			}
		}
		adapter = new AdapterClassForLocalJobsListview(
				ListOfCurrentJobsScreen.this, arrayList);
		mainListView.setAdapter(adapter);
		btn_calender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the calendar through LongOperation, which shows a progress dialog and then
				// replaces this screen with CalendarScreen.
				new LongOperation().execute();
			}
		});
		btn_create_job.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// LAUNCH NEW JOB CREATION SCREEN
				startActivity(new Intent(ListOfCurrentJobsScreen.this,
						CreateJobsSettingScreen.class));
				// Finishing here removes this list from the back stack, so backing out of the
				// creation screen does not return to it.
				finish();
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new LongOperation().execute();
				// This finish runs right away, while the finish inside LongOperation runs later on
				// the UI thread; both end this activity.
				finish();

			}
		});

		c.close();
		db.close();
	}

	/**
	 * Must run before anything else in onCreate touches these fields, or they are still null.
	 */
	public void initViewsAndComs() {
		mainListView = (ListView) findViewById(R.id.jobList_existing);
		btn_calender = (Button) findViewById(R.id.btn_job_calender);
		btn_create_job = (Button) findViewById(R.id.btn_create_job);
		db = new DBAdapter(this);
		arrayList = new ArrayList<ItemDetails>();
		btn_back = (ImageButton) findViewById(R.id.btn_back_existing_job_list);

		advertImageUrls = new ArrayList<String>();
		advertImageClickUrls = new ArrayList<String>();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	// ON HARDWARE BACK BUTTON PRESSED
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The key event still goes on to super.onKeyDown, so the default back handling also
			// runs after the task is started.
			new LongOperation().execute();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		System.gc();
	}

	/*
	 * Async task class that shows a progress dialog and opens the calendar
	 * screen
	 */
	class LongOperation extends AsyncTask<String, Void, String> {

		private final ProgressDialog progressDialog = new ProgressDialog(ListOfCurrentJobsScreen.this);
		// can use UI thread here
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
		// automatically done on worker thread (separate from UI thread)
		@Override
		protected String doInBackground(String... aurl) {

			// Posts the screen change to the UI thread; doInBackground does no other work and
			// returns null, so onPostExecute only dismisses the dialog.
			runOnUiThread(new Runnable() {
				public void run() {
					// call calendar screen
					startActivity(new Intent(ListOfCurrentJobsScreen.this,
							CalendarScreen.class));
					finish();
				}
			});
			return null;
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(String resultGot) {

			progressDialog.dismiss();
		}
	}
}
