/*
 * Shows a form for creating a new job or editing an existing one, with a name, short name and
 * description, plus a shape and a colour. The shape and colour are picked from two spinners, and
 * together they choose the preview drawable. onCreate wires the views through initViewsAndComs and
 * fills both spinners from string-array resources. When the launching Intent carries extras, it
 * pre-fills the fields and selects the matching spinner entries. The spinner listeners keep the
 * job_icon and job_color fields in step with the selections and redraw the preview. The create
 * button validates the input and checks DBAdapter for an existing job with the same short name,
 * colour and shape, then runs LongOperation, which writes the job and returns to
 * ListOfCurrentJobsScreen.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import uk.co.dorvodor.R;
import uk.co.dorvodor.adapters.DBAdapter;
import uk.co.dorvodor.util.Utility;

/**
 * Form state lives in fields so the anonymous listeners created in onCreate and the inner
 * LongOperation task can share it.
 */
public class CreateJobsSettingScreen extends Activity {

	private Spinner spinner_color, spinner_icon;
	private ArrayAdapter<String> sp_shap_adapter, sp_color_adapter;
	private ImageView img;
	private EditText edit_job_desc, edit_job_name, edit_job_sh_name;
	private Button btn_create;
	private ImageButton btn_back;
	/**
	 * job_color starts as "blue" so the preview lookups have a colour before the colour spinner
	 * first reports one; job_icon has no default and stays null until the icon spinner's listener
	 * assigns it.
	 */
	private String job_icon, job_color = "blue";
	private DBAdapter db;
	/**
	 * Filled from the Intent extras in edit mode; sh_name, color and shap keep the job's original
	 * key so the save path can see whether the user changed it, and LongOperation can find event
	 * rows still stored under the old values.
	 */
	private String job_id,sh_name, color, shap, token;
	/**
	 * Non-null extras marks edit mode: it changes the button text, and LongOperation uses it to
	 * choose between update and insert.
	 */
	Bundle extras;
	RelativeLayout rl;
	String f_edit_job_name,f_edit_job_s_name, f_color, f_shap;
	String TAG = "CreateJobsSettingActivity";
	
	String[] myShapsArray, myColorsArray;
	/**
	 * These list fields are assigned only in the edit branch of onCreate.
	 */
	List<String> myShapsArrayList, myColorsArrayList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_job_setting_screen);
			// Must run first, since every later step uses the view fields and the db adapter it
			// assigns.
			initViewsAndComs();
			 // These locals shadow the fields of the same name, so the fields stay unset; the edit
			 // branch below assigns the locals again.
			 String[] myShapsArray=getResources().getStringArray(R.array.shaps_array);
			 List<String> myShapsArrayList=Arrays.asList(myShapsArray);
			 // The position-to-value mapping in the listeners below depends on the order of
			 // entries in shaps_array and colors_array, so those resources and the listeners must
			 // change together.
			 sp_shap_adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, myShapsArrayList);
			 sp_shap_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 spinner_icon.setAdapter(sp_shap_adapter);
			 
			 String[] myColorsArray=getResources().getStringArray(R.array.colors_array);
			 List<String> myColorsArrayList=Arrays.asList(myColorsArray);
			 sp_color_adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, myColorsArrayList);
			 sp_color_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 spinner_color.setAdapter(sp_color_adapter);
		 
			// Tapping the background layout dismisses the soft keyboard.
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});
				
				 // Extras are present only when this screen is opened for an existing job.
				 extras = getIntent().getExtras();
				if (extras != null) {
					btn_create.setText("Save");
					sh_name = extras.getString("job_sh_name");
					color = extras.getString("job_color");
					shap = extras.getString("job_shap");
					token = extras.getString("token");
					Log.v(TAG, "Extras not null");
					edit_job_name.setText(extras.getString("job_name"));
					edit_job_sh_name.setText(extras.getString("job_sh_name"));
					edit_job_desc.setText(extras.getString("job_desc"));
					String job_shap = extras.getString("job_shap");
					String job_color = extras.getString("job_color");
					job_id =extras.getString("job_id");
					
					 // Rebuilds both adapters from the same resources and replaces the ones set
					 // just above, this time storing the lists in the fields.
					 myShapsArrayList=Arrays.asList(getResources().getStringArray(R.array.shaps_array));
					 sp_shap_adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, myShapsArrayList);
					 sp_shap_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					 spinner_icon.setAdapter(sp_shap_adapter);
					 
					 myColorsArrayList=Arrays.asList(getResources().getStringArray(R.array.colors_array));
					 sp_color_adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, myColorsArrayList);
					 sp_color_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					 spinner_color.setAdapter(sp_color_adapter);
					 
					 
					 // Upper-cases the first letter so the stored lowercase value matches the
					 // spinner's entry text, e.g. "square" becomes "Square"; a null or empty value
					 // would throw here, and getPosition returns -1 when no entry matches.
					 job_shap = job_shap.substring(0, 1).toUpperCase() + job_shap.substring(1);
					 // The cast holds because the adapter set on this spinner a few lines above is
					 // an ArrayAdapter<String>.
					 ArrayAdapter<String> adapter_sp_icon = (ArrayAdapter<String>) spinner_icon.getAdapter(); //cast to an ArrayAdapter
					 int spinnerPosition_sp_icon = adapter_sp_icon.getPosition(job_shap);
					 // The listeners attached below receive this selection once the spinner
					 // reports it, so job_icon and job_color get their edit-mode values from the
					 // position mappings rather than directly from the extras.
					 spinner_icon.setSelection(spinnerPosition_sp_icon);
					 
					 
					 job_color = job_color.substring(0, 1).toUpperCase() + job_color.substring(1);
					 ArrayAdapter<String> adapter_sp_color = (ArrayAdapter<String>) spinner_color.getAdapter(); //cast to an ArrayAdapter
					 int spinnerPosition_sp_color = adapter_sp_color.getPosition(job_color);
					 spinner_color.setSelection(spinnerPosition_sp_color);
				}
			   else{
					Log.v(TAG, "Extras null");
				}
				// Touching either spinner hides the keyboard; returning false leaves the touch
				// unconsumed, so the spinner still opens its dropdown.
				spinner_color.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						return false;
					}
				});
				
				spinner_icon.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						return false;
					}
				});
		// ICon spinner selecting Event
				spinner_icon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// Positions 0, 1 and 2 map to circle, square and triangle, so shaps_array
						// must list the shapes in that order; any other position leaves job_icon
						// unchanged.
						if (position == 0) {
							Log.v("", "Checle this value 0: " + position);
							job_icon = "circle";
						} else if (position == 1) {
							Log.v("", "Checle this value 1: " + position);
							job_icon = "square";
						} else if (position == 2) {
							Log.v("", "Checle this value 2: " + position);
							job_icon = "triangle";
						}
						// Three separate if-chains, one per shape, pick the drawable for the
						// current shape and colour pair. For example, job_icon "circle" with
						// job_color "red" matches nothing in the first two chains and sets
						// b_circle_red. A pair with no match leaves the preview as it was.
						if (job_icon.equals("triangle")
								&& job_color.equals("orange")) {
							img.setBackgroundResource(R.drawable.b_triangle_orange);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("yellow")) {
							img.setBackgroundResource(R.drawable.b_triangle_yellow);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("red")) {
							img.setBackgroundResource(R.drawable.b_triangle_red);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("pink")) {
							img.setBackgroundResource(R.drawable.b_triangle_pink);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("blue")) {
							img.setBackgroundResource(R.drawable.b_triangle_blue);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("black")) {
							img.setBackgroundResource(R.drawable.b_triangle_black);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("green")) {
							img.setBackgroundResource(R.drawable.b_triangle_green);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("gray")) {
							img.setBackgroundResource(R.drawable.b_triangle_gray);
						}
						if (job_icon.equals("square")
								&& job_color.equals("orange")) {
							img.setBackgroundResource(R.drawable.b_squre_orange);
						} else if (job_icon.equals("square")
								&& job_color.equals("yellow")) {
							img.setBackgroundResource(R.drawable.b_squre_yellow);
						} else if (job_icon.equals("square")
								&& job_color.equals("red")) {
							img.setBackgroundResource(R.drawable.b_squre_red);
						} else if (job_icon.equals("square")
								&& job_color.equals("pink")) {
							img.setBackgroundResource(R.drawable.b_squre_pink);
						} else if (job_icon.equals("square")
								&& job_color.equals("blue")) {
							img.setBackgroundResource(R.drawable.b_squre_blue);
						} else if (job_icon.equals("square")
								&& job_color.equals("black")) {
							img.setBackgroundResource(R.drawable.b_squre_black);
						} else if (job_icon.equals("square")
								&& job_color.equals("green")) {
							img.setBackgroundResource(R.drawable.b_squre_green);
						} else if (job_icon.equals("square")
								&& job_color.equals("gray")) {
							img.setBackgroundResource(R.drawable.b_squre_gray);
						}
						if (job_icon.equals("circle")
								&& job_color.equals("orange")) {
							img.setBackgroundResource(R.drawable.b_circle_orange);
						} else if (job_icon.equals("circle")
								&& job_color.equals("yellow")) {
							img.setBackgroundResource(R.drawable.b_circle_yellow);
						} else if (job_icon.equals("circle")
								&& job_color.equals("red")) {
							img.setBackgroundResource(R.drawable.b_circle_red);
						} else if (job_icon.equals("circle")
								&& job_color.equals("pink")) {
							img.setBackgroundResource(R.drawable.b_circle_pink);
						} else if (job_icon.equals("circle")
								&& job_color.equals("blue")) {
							img.setBackgroundResource(R.drawable.b_circle_blue);
						} else if (job_icon.equals("circle")
								&& job_color.equals("black")) {
							img.setBackgroundResource(R.drawable.b_circle_black);
						} else if (job_icon.equals("circle")
								&& job_color.equals("green")) {
							img.setBackgroundResource(R.drawable.b_circle_green);
						} else if (job_icon.equals("circle")
								&& job_color.equals("gray")) {
							img.setBackgroundResource(R.drawable.b_circle_gray);
						}
					}

					// Job icon spinner if not selecting anything.
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
				});
				
				
				spinner_color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// Positions 0 to 7 map to black, blue, green, gray, orange, pink, red and
						// yellow, so colors_array must use this order; for example, position 4
						// sets "orange".
						if (position == 0) {
							job_color = "black";
						}
						if (position == 1) {
							job_color = "blue";
						}
						if (position == 2) {
							job_color = "green";
						}
						if (position == 3) {
							job_color = "gray";
						}
						if (position == 4) {
							job_color = "orange";
						}
						if (position == 5) {
							job_color = "pink";
						}
						if (position == 6) {
							job_color = "red";
						}
						if (position == 7) {
							job_color = "yellow";
						}
						// The same shape and colour lookup as in the icon listener; adding a shape
						// or colour means updating both copies and the drawables.
						if (job_icon.equals("triangle")
								&& job_color.equals("orange")) {
							img.setBackgroundResource(R.drawable.b_triangle_orange);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("yellow")) {
							img.setBackgroundResource(R.drawable.b_triangle_yellow);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("red")) {
							img.setBackgroundResource(R.drawable.b_triangle_red);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("pink")) {
							img.setBackgroundResource(R.drawable.b_triangle_pink);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("blue")) {
							img.setBackgroundResource(R.drawable.b_triangle_blue);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("black")) {
							img.setBackgroundResource(R.drawable.b_triangle_black);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("green")) {
							img.setBackgroundResource(R.drawable.b_triangle_green);
						} else if (job_icon.equals("triangle")
								&& job_color.equals("gray")) {
							img.setBackgroundResource(R.drawable.b_triangle_gray);
						}
						if (job_icon.equals("square")
								&& job_color.equals("orange")) {
							img.setBackgroundResource(R.drawable.b_squre_orange);
						} else if (job_icon.equals("square")
								&& job_color.equals("yellow")) {
							img.setBackgroundResource(R.drawable.b_squre_yellow);
						} else if (job_icon.equals("square")
								&& job_color.equals("red")) {
							img.setBackgroundResource(R.drawable.b_squre_red);
						} else if (job_icon.equals("square")
								&& job_color.equals("pink")) {
							img.setBackgroundResource(R.drawable.b_squre_pink);
						} else if (job_icon.equals("square")
								&& job_color.equals("blue")) {
							img.setBackgroundResource(R.drawable.b_squre_blue);
						} else if (job_icon.equals("square")
								&& job_color.equals("black")) {
							img.setBackgroundResource(R.drawable.b_squre_black);
						} else if (job_icon.equals("square")
								&& job_color.equals("green")) {
							img.setBackgroundResource(R.drawable.b_squre_green);
						} else if (job_icon.equals("square")
								&& job_color.equals("gray")) {
							img.setBackgroundResource(R.drawable.b_squre_gray);
						}
						if (job_icon.equals("circle")
								&& job_color.equals("orange")) {
							img.setBackgroundResource(R.drawable.b_circle_orange);
						} else if (job_icon.equals("circle")
								&& job_color.equals("yellow")) {
							img.setBackgroundResource(R.drawable.b_circle_yellow);
						} else if (job_icon.equals("circle")
								&& job_color.equals("red")) {
							img.setBackgroundResource(R.drawable.b_circle_red);
						} else if (job_icon.equals("circle")
								&& job_color.equals("pink")) {
							img.setBackgroundResource(R.drawable.b_circle_pink);
						} else if (job_icon.equals("circle")
								&& job_color.equals("blue")) {
							img.setBackgroundResource(R.drawable.b_circle_blue);
						} else if (job_icon.equals("circle")
								&& job_color.equals("black")) {
							img.setBackgroundResource(R.drawable.b_circle_black);
						} else if (job_icon.equals("circle")
								&& job_color.equals("green")) {
							img.setBackgroundResource(R.drawable.b_circle_green);
						} else if (job_icon.equals("circle")
								&& job_color.equals("gray")) {
							img.setBackgroundResource(R.drawable.b_circle_gray);
						}

					}

					// Job color spinner if not selecting anything.
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

					}
				});

				// On click listener for Crete Button.
				btn_create.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The adapter is opened for the duplicate checks and closed at the end of
						// the handler; any exception in between is only logged.
						try {
							db.open();
							// Edit rules apply only when the extras carried token "edit";
							// otherwise the create rules below apply.
							if (token != null && token.equals("edit")) {
								// Both fields are checked together first so the user gets one
								// combined message instead of learning about the second missing
								// field later.
								if (edit_job_name.getText().toString().equals("") && edit_job_sh_name.getText().toString().equals("")) {
									Utility.makeAlert("Create Job", getString(R.string.er_cal_job_name_and_sh_name), CreateJobsSettingScreen.this).show();
								} else if (edit_job_name.getText().toString().equals("")) {
									Utility.makeAlert("Login", getString(R.string.er_cal_job_name), CreateJobsSettingScreen.this).show();
								} else if (edit_job_sh_name.getText().toString().equals("")) {
									Utility.makeAlert("Login", getString(R.string.er_cal_job_sh_name), CreateJobsSettingScreen.this).show();
								} else {
									// If the short name, colour and shape all match the values
									// from the extras, the job would find itself in job_Exists, so
									// the duplicate check is skipped; for example, editing only
									// the description saves straight away.
									if (sh_name.equals(edit_job_sh_name.getText().toString()) && color.equals(job_color) && shap.equals(job_icon)) {
										new LongOperation().execute();
									} else {
										// A changed short name, colour or shape must not match any
										// stored job.
										if (db.job_Exists(edit_job_sh_name.getText().toString(),job_color, job_icon)) {

											Utility.makeAlert("Login","Job Already Exist",CreateJobsSettingScreen.this).show();
										} else {
											new LongOperation().execute();
										}
									}
								}
							} else {

								// On the create path the duplicate check comes before the
								// empty-field checks, so an existing matching job reports "Job
								// Already Exist" first.
								if (!db.job_Exists(edit_job_sh_name.getText().toString(),job_color, job_icon)) {
									if (edit_job_name.getText().toString().equals("") && edit_job_sh_name.getText().toString().equals("")) {

										Utility.makeAlert("Login", getString(R.string.er_cal_job_name_and_sh_name), CreateJobsSettingScreen.this).show();
									} else if (edit_job_name.getText().toString().equals("")) {
										Utility.makeAlert("Login", getString(R.string.er_cal_job_name), CreateJobsSettingScreen.this).show();
									} else if (edit_job_sh_name.getText().toString().equals("")) {
										Utility.makeAlert("Login", getString(R.string.er_cal_job_sh_name), CreateJobsSettingScreen.this).show();
									} else {
										// LongOperation calls db.open() again before writing, so
										// the close after this block does not stop the save.
										new LongOperation().execute();
									}
								} else {
									Utility.makeAlert("Login","Job Already Exist",CreateJobsSettingScreen.this).show();
								}
							}
							db.close();
						} catch (Exception e) {
							Log.v("", "Exceptiong : " + e);
						}
					}
				});

				// On Click Listener for Back Button.
				btn_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Finishes without starting the job list, unlike the hardware back key
						// handled in onKeyDown.
						finish();
					}
				});
	}

	private void initViewsAndComs() {
		// Spinner for job Color
		spinner_color = (Spinner) findViewById(R.id.color_spinner);
		// Spinner for job icon
		spinner_icon = (Spinner) findViewById(R.id.icon_spinner_c_job);
		// Image used for displaying job logo
		img =  (ImageView) findViewById(R.id.img);
		// Edittext for description
		edit_job_desc =  (EditText) findViewById(R.id.edit_c_job_desc);
		// Edittext for job Name
		edit_job_name = (EditText) findViewById(R.id.edit_c_job_name);
		// Edittext for job short name
		edit_job_sh_name = (EditText) findViewById(R.id.edit_c_job_sh_name);
		// Main layout, tapping it hides the keyboard
	    rl = (RelativeLayout) findViewById(R.id.main_layout);
		
		// Button for creating job
		btn_create =  (Button) findViewById(R.id.btn_create_job);
		// Button for back
		btn_back = (ImageButton) findViewById(R.id.btn_back_crete_job_list);
		
		// Sets the three input fields' text to white in code.
		edit_job_desc.setTextColor(Color.parseColor("#FFFFFF"));
		edit_job_name.setTextColor(Color.parseColor("#FFFFFF"));
		edit_job_sh_name.setTextColor(Color.parseColor("#FFFFFF"));
		
		// Database adapter class Object.
		db = new DBAdapter(this);
	}
	
	/**
	 * The first press of the back key (not an auto-repeat) opens ListOfCurrentJobsScreen and
	 * finishes this screen; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent list_of_cjs = new Intent(this,ListOfCurrentJobsScreen.class);
			startActivity(list_of_cjs);
			finish();
			b= true;
		}else{
			b= super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Runs the normal teardown, then asks the VM for a garbage collection, which the VM may
	 * ignore.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Saves the form, either as an update of the edited job and its event rows or as a new job,
	 * and then moves to the job list.
	 */
	class LongOperation extends AsyncTask<String, Void, String> {
		/**
		 * Holds the id of the last event row handled in the cursor loop; it is used there and
		 * logged afterwards.
		 */
		private String id;
		/**
		 * The initializer runs when the task is constructed in the click handler on the UI thread,
		 * so findViewById is called there.
		 */
		private final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBarCall); 
		@Override
		protected String doInBackground(String... aurl) {
			
			// The view reads and database writes are posted to the UI thread, which is where views
			// must be touched; doInBackground returns null right after posting, and onPostExecute
			// ignores that result.
			runOnUiThread(new Runnable() {
				public void run() {
					
					// When the fields tested here are empty, a toast is shown and nothing is
					// written, yet the code after this block still opens the job list.
					if (edit_job_desc.getText().toString().equals("")
							&& edit_job_name.getText().toString().equals("")
							&& edit_job_desc.getText().toString().equals("")) {
						Toast toast = Toast.makeText(
								getApplicationContext(),
								"All field are mendatory",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// Chooses update versus insert from whether extras exist, not from the
						// token that the click handler checks.
						if (extras != null) {
							Log.v("", "Edit Operation");
							db.open();
							// Updates the job row identified by job_id with the current form
							// values.
							db.update_job_event(
									job_id,															
									edit_job_name.getText()
											.toString(),
									edit_job_sh_name.getText()
											.toString(), job_icon,
									job_color, edit_job_desc
											.getText().toString());
							// Event rows are found by the original short name, colour and shape
							// from the extras, since those values are still stored on them. Each
							// match is rewritten with the new short name, icon and colour, e.g.
							// events under the key of sh_name "AB", red and circle move to the new
							// values.
							Cursor c = db.getEventID(sh_name, color, shap);
							if (c != null) {
								
								if (c.moveToFirst()) {
									
									do {
										
										Log.v("","========Cursor id : "
														+ c.getString(0));
										id = c.getString(0);
										db.update_job_event_in_event_table(
												id,
												edit_job_sh_name.getText().toString(),
												job_icon,
												job_color);
									} while (c.moveToNext());
								}
							} else {
								Log.v("", "Cursor is null");
							}
							// The cursor is closed before the adapter it came from.
							if (c != null) c.close();
							db.close();
							Log.v("","============ id ======== :::: " + id);
						} else {
							Log.v("", "Insert Operation");
							db.open();
							db.insert(edit_job_name
									.getText().toString(),
									edit_job_sh_name
											.getText().toString(),
									job_icon, job_color,
									edit_job_desc.getText()
											.toString());
							db.close();
						}
					}
					// Every branch, including the empty-field toast, ends by opening the job list
					// and finishing this screen.
					Intent list_of_cjs = new Intent(
							CreateJobsSettingScreen.this,
							ListOfCurrentJobsScreen.class);
					startActivity(list_of_cjs);
					finish();
				}
			});
			return null;
		}
		@Override
        protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the progress bar
			// appears before the save is posted.
			progressBar.setVisibility(View.VISIBLE);
        }
		
		
		@Override
		protected void onPostExecute(String resultGot) {
			// Hides the progress bar once doInBackground has returned.
			progressBar.setVisibility(View.GONE);
			
		}
	}
}
