/*
 * Drives CalculatorScreen in Robolectric: open builds the activity, gives it the focus its
 * keyboard-hiding code reads, and brings it to resumed and visible; the helpers then type into
 * fields, pick spinner positions and tap Calculate. One test checks the yearly totals each rate
 * interval produces and the results computed from the stub server's tax bands. The other checks
 * which alert each missing input, or a missing network, gives. Every spinner change is followed by
 * idling the main looper, so the selection listeners have run before any total is read.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;

@RunWith(RobolectricTestRunner.class)
public class CalculatorScreenTest {
	private CalculatorScreen screen;

	private CalculatorScreen open() {
		ActivityController<CalculatorScreen> c = Robolectric.buildActivity(CalculatorScreen.class).create();
		// screen must be assigned before the focus step, because field() looks its views up on
		// screen.
		screen = c.get();
		// Robolectric's getCurrentFocus() answers only what the test sets; on a device the window's first
		// focusable field holds the focus that the spinners' and Calculate's keyboard-hiding code reads.
		shadowOf(screen).setCurrentFocus(field(R.id.edit_input_rate));
		c.start().postCreate(null).resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private EditText field(int id) {
		return (EditText) screen.findViewById(id);
	}

	/**
	 * setSelection only queues the spinner's selection callback; idling the main looper runs it,
	 * so the yearly totals are current when the caller reads them.
	 */
	private void select(int spinnerId, int position) {
		((Spinner) screen.findViewById(spinnerId)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return field(id).getText().toString();
	}

	/**
	 * Runs pending main-looper work after the tap so the alert exists, then returns its message
	 * and dismisses it, which leaves the screen ready for the next tap.
	 */
	private String alertAfterCalculate() {
		screen.findViewById(R.id.btn_calculate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	@Test
	public void intervalsGiveYearlyFiguresAndCalculateShowsTheServiceResults() {
		open();
		field(R.id.edit_input_rate).setText("300");
		// The index is the spinner position, e.g. position 3 (Month) gives 300 × 12 = 3600, and
		// position 0 (Hour) gives 300 × 1920 = 576000.
		int[] perYear = { 1920, 240, 48, 12 }; // Hour, Day, Week, Month
		// Walking down from Month to Hour makes every setSelection a move to a different position.
		for (int pos = 3; pos >= 0; pos--) {
			select(R.id.sp_input_rate, pos);
			assertEquals(String.valueOf(300 * perYear[pos]), text(R.id.edit_tot_cntrct_income));
		}
		select(R.id.sp_input_rate, 1); // 300 a day
		field(R.id.edit_expense).setText("500"); // expenses default to Week
		// 500 a week × 48 weeks = 24000.
		assertEquals("24000", text(R.id.edit_tot_expenses));
		select(R.id.sp_exp, 3); // 500 a month
		// The income is unchanged by the expense spinner: 300 a day × 240 = 72000, while expenses
		// become 500 × 12 = 6000.
		assertEquals("72000", text(R.id.edit_tot_cntrct_income));
		assertEquals("6000", text(R.id.edit_tot_expenses));

		screen.findViewById(R.id.btn_calculate).performClick();
		// Calculate gets its figures from the server on another thread, so the test waits until
		// net pay is filled instead of idling once.
		Wait.until(() -> !text(R.id.edit_net_pay).isEmpty());
		// Stub bands on taxable 72000 - 6000 = 66000:
		// tax 20% of (50270 - 12570) + 40% of (66000 - 50270) = 7540 + 6292 = 13832
		// employee NI 12% of 37700 + 2% of 15730 = 4524 + 314.60 = 4838.60
		// employer NI 13.8% of (66000 - 9100) = 7852.20; net pay 72000 - 13832 - 4838.60 = 53329.40
		assertEquals("\u00A3 53329.40", text(R.id.edit_net_pay));
		assertEquals("\u00A3 13832.00", text(R.id.edit_tot_tax_due));
		assertEquals("\u00A3 4838.60", text(R.id.edit_nl_ded));
		assertEquals("\u00A3 7852.20", text(R.id.edit_emp_nl));

		field(R.id.edit_expense).setText("501"); // an edit clears the results
		assertEquals("", text(R.id.edit_net_pay));
	}

	@Test
	public void calculateAlertsOnEmptyRateEmptyExpensesAndOffline() {
		open();
		// The rate is checked before the expenses, so with both fields empty the rate message is
		// the one shown.
		assertEquals("Please Enter Input Rate", alertAfterCalculate());
		field(R.id.edit_input_rate).setText("40");
		assertEquals("Please Enter Expenses", alertAfterCalculate());
		field(R.id.edit_expense).setText("10");
		field(R.id.edit_input_rate).setText("12.5"); // not a whole number: no yearly figure, no frequency id
		assertEquals("Please Enter Input Rate", alertAfterCalculate());
		field(R.id.edit_input_rate).setText("40");
		// The network is removed only after both inputs are valid, so the connectivity check is
		// the one that fails.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("Application Can Not Connect With Internet. Please Check Your Connection.", alertAfterCalculate());
	}
}
