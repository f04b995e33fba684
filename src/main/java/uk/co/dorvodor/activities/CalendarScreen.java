/*
 * Shows a month calendar grid with previous and next arrows, and below it a row of job buttons
 * built from local database rows whose shape and colour pick each button's drawable. onCreate
 * calls initViewsAndComs, builds the job row with no job picked, and attaches the listeners. The
 * month arrows go through onClick to setGridCellAdapterToDate, which replaces the grid's adapter.
 * Tapping a job rebuilds the row with that job highlighted and saves its text, colour and shape to
 * the "MyPref" preferences, which onDestroy removes again. The back key and the header back button
 * both open HomeScreen and finish this screen.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import uk.co.dorvodor.R;
import uk.co.dorvodor.adapters.CalendarGridCellAdapter;
import uk.co.dorvodor.adapters.DBAdapter;
import uk.co.dorvodor.util.ItemDetails;

public class CalendarScreen extends Activity implements OnClickListener {

	/**
	 * Pattern given to DateFormat.format for the header and the adapter: the full month name
	 * followed by the four-digit year.
	 */
	private static final String dateTemplate = "MMMM yyyy";
	public static final String TEXT_VALUE_KEY = "textvalue";

	private Calendar _calendar;
	/**
	 * month is 1-based (January = 1), unlike Calendar.MONTH; together with year it tracks the
	 * month the grid shows.
	 */
	private int month, year;
	private final DateFormat dateFormatter = new DateFormat();
	private CalendarGridCellAdapter adapter;
	private ImageButton btn_back;

	View view;

	private ImageView nextMonth;
	private ImageView prevMonth;
	private Button btn_manage_event;
	private GridView calendarView;
	TextView currentMonth;
	private DBAdapter db;
	public ItemDetails itemDetail;
	/**
	 * The 1-based month at creation; it is passed unchanged to every adapter and never moved by
	 * navigation.
	 */
	int current_month;
	private SharedPreferences prefs;
	/**
	 * The same preferences file whose keys getOnClickSelectJob writes and onDestroy clears.
	 */
	private final String prefName = "MyPref";
	LinearLayout jobButtonsLayout;

	boolean token;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.calendar_main_screen);

		// Must run before the listeners and makeEventUIDynamically, because it assigns the views
		// and the database adapter they use.
		initViewsAndComs();
		btn_manage_event.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CalendarScreen.this,
						ListOfCurrentJobsScreen.class));
				finish();
			}
		});

		// With selectedId 0, an overlay is shown only for a row whose id column parses to 0.
		makeEventUIDynamically(0);

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CalendarScreen.this, HomeScreen.class));
				finish();
			}
		});

		// Setting and Initialising calendar button events and overall calendar
		// grid adapter
		prevMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
		calendarView.setAdapter(adapter);
	}

	private void initViewsAndComs() {

		jobButtonsLayout = (LinearLayout) findViewById(R.id.inner_relativeLayout2_making_dynamically);
		itemDetail = new ItemDetails();
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);
		_calendar = Calendar.getInstance(Locale.getDefault());
		// Adding 1 turns Calendar's 0-based month into the 1-based value that the adapter and
		// onClick use; for example Calendar.MONTH 0 (January) gives 1.
		month = _calendar.get(Calendar.MONTH) + 1;
		current_month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get(Calendar.YEAR);

		prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
		nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
		calendarView = (GridView) this.findViewById(R.id.calendar);

		// Initialised
		adapter = new CalendarGridCellAdapter(getApplicationContext(), month,
				year, CalendarScreen.this, dateFormatter.format(dateTemplate,
						_calendar.getTime()).toString(), current_month);

		btn_back = (ImageButton) findViewById(R.id.cal_header_back_calender);
		db = new DBAdapter(CalendarScreen.this);
		btn_manage_event = (Button) findViewById(R.id.manage_event_button);
		currentMonth = (TextView) this.findViewById(R.id.currentMonth);
		currentMonth.setText(dateFormatter.format(dateTemplate,
				_calendar.getTime()));
		view = new View(CalendarScreen.this);
	}

	private void setGridCellAdapterToDate(int month, int year) {

		// Each navigation builds a new adapter. Its header string is formatted from _calendar
		// before the next line moves _calendar to the new month.
		adapter = new CalendarGridCellAdapter(getApplicationContext(), month,
				year, CalendarScreen.this, dateFormatter.format(dateTemplate,
						_calendar.getTime()).toString(), current_month);
		// Calendar takes 0-based months, hence month - 1. Fixing the day at 1 keeps the date valid
		// in every month, whereas a day such as 31 set into a shorter month would roll into the
		// following month.
		_calendar.set(year, month - 1, 1);
		currentMonth.setText(dateFormatter.format(dateTemplate,
				_calendar.getTime()));
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Each removal is committed on its own. Together they clear the job selection that
		// getOnClickSelectJob saved, so it does not outlive this activity.
		prefs.edit().remove(TEXT_VALUE_KEY).commit();
		prefs.edit().remove("shap").commit();
		prefs.edit().remove("color").commit();
		System.gc();
		// Runs after the removal, so getString returns its default argument.
		Log.v("", "preferences Deleted : " + prefs.getString(TEXT_VALUE_KEY, ""));
	}

	@Override
	public void onClick(View v) {

		// Moving back from month 1 wraps round: month 1 of year Y becomes month 12 of Y-1; any
		// other month just decrements, so 5 becomes 4.
		if (v == prevMonth) {
			if (month <= 1) {
				month = 12;
				year--;
			} else {
				month--;
			}
		}
		// Runs for any clicked view, including nextMonth, before the next-month branch below.
		setGridCellAdapterToDate(month, year);

		Log.v("", "OnClick Next Month : " + itemDetail.isToken());
		if (v == nextMonth) {
			// month > 11 can only mean 12, which wraps to month 1 of year+1; otherwise the month
			// increments, so 5 becomes 6. The grid is then rebuilt for the new month.
			if (month > 11) {
				month = 1;
				year++;
			} else {
				month++;
			}
			setGridCellAdapterToDate(month, year);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws the current grid when the user returns to this screen.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens HomeScreen and finishes explicitly; the event is still passed on to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			startActivity(new Intent(CalendarScreen.this, HomeScreen.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void makeEventUIDynamically(int selectedId) {

		// Clears the old buttons so that each call, one per job tap, rebuilds the row instead of
		// adding to it.
		jobButtonsLayout.removeAllViews();
		db.open();
		Cursor c = db.getAllLocal_Job_Data();
		if (c != null) {
			// Cursor columns read per row: 0 is the numeric id, 2 the label, 3 the shape and 4 the
			// colour.
			if (c.moveToFirst()) {
				do {
					Button imgBtn = new Button(this);
					Button imgBtn_square = new Button(this);

					// The comparisons are case-sensitive. A shape or colour outside these lists
					// leaves the button with its default background.
					if (c.getString(3).equals("triangle")) {
						if (c.getString(4).equals("orange")) {
							imgBtn.setBackgroundResource(R.drawable.s_triangle_orange);
						} else if (c.getString(4).equals("yellow")) {
							imgBtn.setBackgroundResource(R.drawable.s_triangle_yellow);
						} else if (c.getString(4).equals("red")) {
							imgBtn.setBackgroundResource(R.drawable.s_triangle_red);
						} else if (c.getString(4).equals("pink")) {
							imgBtn.setBackgroundResource(R.drawable.s_triangle_pink);
						} else if (c.getString(4).equals("blue")) {
							imgBtn.setBackgroundResource(R.drawable.s_triangle_blue);
						} else if (c.getString(4).equals("black")) {
							imgBtn.setBackgroundResource(R.drawable.s_triangle_black);
						} else if (c.getString(4).equals("green")) {
							imgBtn.setBackgroundResource(R.drawable.s_triangle_green);
						} else if (c.getString(4).equals("gray")) {
							imgBtn.setBackgroundResource(R.drawable.s_triangle_gray);
						}
					} else if (c.getString(3).equals("circle")) {
						if (c.getString(4).equals("orange")) {
							imgBtn.setBackgroundResource(R.drawable.s_circle_orange);
						} else if (c.getString(4).equals("yellow")) {
							imgBtn.setBackgroundResource(R.drawable.s_circle_yellow);
						} else if (c.getString(4).equals("red")) {
							imgBtn.setBackgroundResource(R.drawable.s_circle_red);
						} else if (c.getString(4).equals("pink")) {
							imgBtn.setBackgroundResource(R.drawable.s_circle_pink);
						} else if (c.getString(4).equals("blue")) {
							imgBtn.setBackgroundResource(R.drawable.s_circle_blue);
						} else if (c.getString(4).equals("black")) {
							imgBtn.setBackgroundResource(R.drawable.s_circle_black);
						} else if (c.getString(4).equals("green")) {
							imgBtn.setBackgroundResource(R.drawable.s_circle_green);
						} else if (c.getString(4).equals("gray")) {
							imgBtn.setBackgroundResource(R.drawable.s_circle_gray);
						}
					} else if (c.getString(3).equals("square")) {
						if (c.getString(4).equals("orange")) {
							imgBtn.setBackgroundResource(R.drawable.s_squre_orange);
						} else if (c.getString(4).equals("yellow")) {
							imgBtn.setBackgroundResource(R.drawable.s_squre_yellow);
						} else if (c.getString(4).equals("red")) {
							imgBtn.setBackgroundResource(R.drawable.s_squre_red);
						} else if (c.getString(4).equals("pink")) {
							imgBtn.setBackgroundResource(R.drawable.s_squre_pink);
						} else if (c.getString(4).equals("blue")) {
							imgBtn.setBackgroundResource(R.drawable.s_squre_blue);
						} else if (c.getString(4).equals("black")) {
							imgBtn.setBackgroundResource(R.drawable.s_squre_black);
						} else if (c.getString(4).equals("green")) {
							imgBtn.setBackgroundResource(R.drawable.s_squre_green);
						} else if (c.getString(4).equals("gray")) {
							imgBtn.setBackgroundResource(R.drawable.s_squre_gray);
						}

					}

					imgBtn.setText(c.getString(2));
					imgBtn.setTextColor(Color.WHITE);
					// Integer.parseInt throws NumberFormatException if column 0 is not an integer
					// string.
					imgBtn.setId(Integer.parseInt(c.getString(0)));
					// The overlay shares the button's id, so the click listener can pass the
					// overlay's id as the job to select when it rebuilds the row.
					imgBtn_square.setId(Integer.parseInt(c.getString(0)));
					// The overlay is added after imgBtn, so it draws on top. Because it is not
					// clickable it does not consume a tap, which reaches the button beneath.
					imgBtn_square.setBackgroundResource(R.drawable.hightlighter);
					imgBtn_square.setClickable(false);

					if (imgBtn_square.getId() == selectedId) {
						imgBtn_square.setVisibility(View.VISIBLE);
					} else {
						imgBtn_square.setVisibility(View.INVISIBLE);
					}

					LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT);
					// Left margin 0 and 10 on the other sides space the job cells apart in the
					// row.
					imageViewParams.setMargins(0, 10, 10, 10);

					RelativeLayout rl = new RelativeLayout(this);
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					rl.addView(imgBtn, rlp);
					rl.addView(imgBtn_square, rlp);

					jobButtonsLayout.addView(rl, imageViewParams);

					// The row's values are read now and captured by the listener. The loop then
					// moves the cursor, so reading them later would give another row.
					imgBtn.setOnClickListener(getOnClickSelectJob(imgBtn_square,
							c.getString(2), c.getString(3),
							c.getString(4), CalendarScreen.this,
							jobButtonsLayout));

				} while (c.moveToNext());
			}
		}
		c.close();
		// Pairs with db.open() above; the database is open only while the row is being built.
		db.close();
	}

	/**
	 * Builds a job button's listener. button is that row's highlight overlay, whose id equals the
	 * job's id.
	 */
	View.OnClickListener getOnClickSelectJob(final Button button,
			final String textValue, final String shape, final String color,
			final Context context, final LinearLayout layout) {

		return new View.OnClickListener() {
			public void onClick(View v) {

				// Rebuilds the whole row with this id selected, which moves the highlight to this
				// job in the new views.
				makeEventUIDynamically(button.getId());
				Log.v("", "From getOnClickSelectJob() Method : " + button.getId());

				// A single commit stores all three values under TEXT_VALUE_KEY, "color" and
				// "shap", the keys onDestroy removes.
				prefs = getSharedPreferences(prefName, MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(TEXT_VALUE_KEY, textValue);
				editor.putString("color", color);
				editor.putString("shap", shape);
				editor.commit();
				button.setVisibility(View.VISIBLE);
			}
		};
	}
}
