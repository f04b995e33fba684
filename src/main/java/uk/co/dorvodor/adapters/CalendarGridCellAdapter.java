package uk.co.dorvodor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import uk.co.dorvodor.R;
import uk.co.dorvodor.activities.CalendarScreen;
import uk.co.dorvodor.util.Utility;

/**
 * Month grid of CalendarScreen. Rows are weeks from Sunday to Saturday; the days of the
 * previous and next months fill the first and last rows and are shown greyed. Each cell shows
 * up to four events of its day from event_table. A tap on a cell adds the job selected in
 * CalendarScreen (preferences "MyPref") to that day, or removes it when the day already has it.
 */
public class CalendarGridCellAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * One text form of a day, used for the cell tags and for both event_date and date of
	 * event_table. Locale.US keeps the month names, and so the stored keys, the same whatever the
	 * device language.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d-MMMM-yyyy", Locale.US);

	private static final int[] PLACES = { R.id.rele_i, R.id.rele_j, R.id.rele_k, R.id.rele_m };
	private static final int[] IMAGES = { R.id.btn_plus_green_i, R.id.btn_plus_green_j,
			R.id.btn_plus_green_k, R.id.btn_plus_green_m };
	private static final int[] TEXTS = { R.id.txt_plus_green_i, R.id.txt_plus_green_j,
			R.id.txt_plus_green_k, R.id.txt_plus_green_m };

	// Shapes as local_jobs stores them (job_icon) and colours as job_color, lower case.
	private static final List<String> SHAPES = Arrays.asList("circle", "square", "triangle");
	private static final List<String> COLORS = Arrays.asList("black", "blue", "gray", "green",
			"orange", "pink", "red", "yellow");
	// The square drawables are named "squre".
	private static final int[][] SHAPE_DRAWABLES = {
			{ R.drawable.s_circle_black, R.drawable.s_circle_blue, R.drawable.s_circle_gray,
					R.drawable.s_circle_green, R.drawable.s_circle_orange, R.drawable.s_circle_pink,
					R.drawable.s_circle_red, R.drawable.s_circle_yellow },
			{ R.drawable.s_squre_black, R.drawable.s_squre_blue, R.drawable.s_squre_gray,
					R.drawable.s_squre_green, R.drawable.s_squre_orange, R.drawable.s_squre_pink,
					R.drawable.s_squre_red, R.drawable.s_squre_yellow },
			{ R.drawable.s_triangle_black, R.drawable.s_triangle_blue, R.drawable.s_triangle_gray,
					R.drawable.s_triangle_green, R.drawable.s_triangle_orange,
					R.drawable.s_triangle_pink, R.drawable.s_triangle_red,
					R.drawable.s_triangle_yellow } };

	private final Context context;
	private final Activity activity;
	private final int month, year, currentMonth;
	private final DBAdapter db;

	/** The dates of the grid's cells ("d-MMMM-yyyy"), a multiple of seven. */
	private final List<String> cells = new ArrayList<String>();
	/** Whether the cell at the same index belongs to the shown month. */
	private final List<Boolean> inMonth = new ArrayList<Boolean>();
	/** Events per date: {event_image (job short name), event_shap, event_color}. */
	private final HashMap<String, List<String[]>> events = new HashMap<String, List<String[]>>();

	/**
	 * @param month the month shown, 1-12
	 * @param title the "MMMM yyyy" text of CalendarScreen's title
	 * @param currentMonth today's month, 1-12, so that today can be marked
	 */
	public CalendarGridCellAdapter(Context context, int month, int year, Activity activity,
			String title, int currentMonth) {
		this.context = context;
		this.activity = activity;
		this.month = month;
		this.year = year;
		this.currentMonth = currentMonth;
		db = new DBAdapter(context);
		Log.v("", "Calendar grid for : " + month + "/" + year + " title : " + title);

		Calendar cal = new GregorianCalendar(year, month - 1, 1);
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Days of the previous month before the first, Sunday being the first day of a row.
		int leading = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int total = (leading + daysInMonth + 6) / 7 * 7;
		cal.add(Calendar.DAY_OF_MONTH, -leading);
		for (int i = 0; i < total; i++) {
			cells.add(DATE_FORMAT.format(cal.getTime()));
			inMonth.add(i >= leading && i < leading + daysInMonth);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		loadEvents();
	}

	/** Reads all events of event_table into the per-date map. */
	private void loadEvents() {
		events.clear();
		db.open();
		Cursor c = db.getAllData();
		while (c.moveToNext()) {
			List<String[]> dayEvents = events.get(c.getString(1));
			if (dayEvents == null) {
				dayEvents = new ArrayList<String[]>();
				events.put(c.getString(1), dayEvents);
			}
			dayEvents.add(new String[] { c.getString(2), c.getString(3), c.getString(4) });
		}
		c.close();
		db.close();
	}

	/** The s_* drawable of a job's shape and colour; 0 (no image) for a value not listed. */
	private static int shapeDrawable(String shap, String color) {
		int s = SHAPES.indexOf(shap), c = COLORS.indexOf(color);
		return (s < 0 || c < 0) ? 0 : SHAPE_DRAWABLES[s][c];
	}

	public int getCount() {
		return cells.size();
	}

	public Object getItem(int position) {
		return cells.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.calendar_day_gridcell,
					parent, false);
		}
		String date = cells.get(position);
		String[] parts = date.split("-");

		Button day = (Button) convertView.findViewById(R.id.calendar_day_gridcell);
		day.setText(parts[0]);
		day.setTag(date);
		day.setOnClickListener(this);
		Calendar today = Calendar.getInstance();
		if (!inMonth.get(position)) {
			day.setTextColor(Color.GRAY);
		} else if (month == currentMonth && year == today.get(Calendar.YEAR)
				&& Integer.parseInt(parts[0]) == today.get(Calendar.DAY_OF_MONTH)) {
			day.setTextColor(Color.BLUE);
		} else {
			day.setTextColor(Color.BLACK);
		}

		List<String[]> dayEvents = events.get(date);
		for (int i = 0; i < PLACES.length; i++) {
			View place = convertView.findViewById(PLACES[i]);
			if (dayEvents != null && i < dayEvents.size()) {
				String[] event = dayEvents.get(i);
				((ImageView) convertView.findViewById(IMAGES[i]))
						.setImageResource(shapeDrawable(event[1], event[2]));
				((TextView) convertView.findViewById(TEXTS[i])).setText(event[0]);
				place.setVisibility(View.VISIBLE);
			} else {
				place.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/** A tap on a day: adds the selected job's event to it, or removes it if it is there. */
	public void onClick(View v) {
		String date = (String) v.getTag();
		SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		String name = prefs.getString(CalendarScreen.TEXT_VALUE_KEY, "");
		String shap = prefs.getString("shap", "");
		String color = prefs.getString("color", "");
		Log.v("", "Tapped date : " + date + " job : " + name);

		if (name.equals("")) {
			Utility.makeAlert("", context.getString(R.string.er_cal_tap_job), activity).show();
			return;
		}
		db.open();
		if (db.ExistsShapAndColer(name, shap, color, date)) {
			db.deleteEventFromDB(date, name, shap, color);
		} else {
			db.insert_event(date, name, shap, color, date);
		}
		db.close();
		loadEvents();
		notifyDataSetChanged();
	}
}
