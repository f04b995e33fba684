/*
 * Exercises CalendarScreen with one job seeded in the database. Selecting the job's button and
 * then tapping a day writes an event row and marks that day's cell, and a second tap removes both.
 * Tapping a day with no job selected only alerts, and the next and previous buttons move the month
 * title. Events are read back through rows(true) from CreateJobsSettingScreenTest. The day-10 cell
 * is looked up again after each change, because day10 idles the looper and then scans the grid
 * afresh.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dorvodor.activities.CreateJobsSettingScreenTest.rows;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.dorvodor.R;
import uk.co.dorvodor.adapters.DBAdapter;

@RunWith(RobolectricTestRunner.class)
public class CalendarScreenTest {

	/** The grid cell of the shown month's day 10 (the only cell with that number). */
	private static View day10(CalendarScreen s) {
		// Idling first lets pending updates reach the grid before its children are scanned.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) s.findViewById(R.id.calendar);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (((TextView) cell.findViewById(R.id.calendar_day_gridcell)).getText().toString().equals("10")) return cell;
		}
		throw new AssertionError("no day 10 in the grid");
	}

	private static CalendarScreen open() {
		// Seeds one job so the screen builds exactly one job button; setup() then takes the
		// activity through create, start, resume and visible.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.insert("Acme Ltd", "ACM", "triangle", "red", "desc");
		db.close();
		return Robolectric.buildActivity(CalendarScreen.class).setup().get();
	}

	@Test
	public void selectedJobTappedOnADayIsAddedAndShownThenRemoved() {
		CalendarScreen s = open();
		ViewGroup jobs = (ViewGroup) s.findViewById(R.id.inner_relativeLayout2_making_dynamically);
		// The job buttons sit inside the first child of the container, and each is labelled with a
		// job's short name.
		TextView jobButton = (TextView) ((ViewGroup) jobs.getChildAt(0)).getChildAt(0);
		assertEquals("ACM", jobButton.getText().toString());
		// This click selects the job that the following day tap uses.
		jobButton.performClick();

		day10(s).findViewById(R.id.calendar_day_gridcell).performClick();
		assertEquals(1, rows(true).size());
		// An event row reads date|short name|shape|colour, with the date written as day, month
		// name and year joined by dashes.
		assertTrue(rows(true).get(0).matches("10-\\w+-\\d{4}\\|ACM\\|triangle\\|red"));
		View cell = day10(s);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.rele_i).getVisibility());
		assertEquals("ACM", ((TextView) cell.findViewById(R.id.txt_plus_green_i)).getText().toString());

		// The job is still selected, so a tap on a day that already has its event removes the
		// event rather than adding a second one.
		cell.findViewById(R.id.calendar_day_gridcell).performClick();
		assertEquals(0, rows(true).size());
		assertEquals(View.GONE, day10(s).findViewById(R.id.rele_i).getVisibility());
	}

	@Test
	public void tapOnADayWithNoJobSelectedAlerts() {
		CalendarScreen s = open();
		day10(s).findViewById(R.id.calendar_day_gridcell).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(s.getString(R.string.er_cal_tap_job),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The alert path writes nothing to the events table.
		assertEquals(0, rows(true).size());
	}

	@Test
	public void nextAndPreviousChangeTheMonthTitle() {
		CalendarScreen s = open();
		TextView title = (TextView) s.findViewById(R.id.currentMonth);
		SimpleDateFormat f = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		// Starts from the first of the current month, the month the screen opens on.
		c.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(f.format(c.getTime()), title.getText().toString());
		// Thirteen steps forward always cross a year end, so the year part of the title is checked
		// as well as the month.
		for (int i = 0; i < 13; i++) {
			s.findViewById(R.id.nextMonth).performClick();
			c.add(Calendar.MONTH, 1);
			assertEquals(f.format(c.getTime()), title.getText().toString());
		}
		s.findViewById(R.id.prevMonth).performClick();
		s.findViewById(R.id.prevMonth).performClick();
		c.add(Calendar.MONTH, -2);
		assertEquals(f.format(c.getTime()), title.getText().toString());
	}
}
