/*
 * Robolectric tests for SearchDetailScreen, opened from a real SearchScreen result list.
 * firstJavaJob runs an unfiltered java search and builds the detail screen from the intent that
 * the list tap started. The signed-in test writes LoggedIn and UserId to RegAndLoginPref before
 * opening, then checks apply, call, a job without an email address and the arrows. The signed-out
 * test checks that apply offers the login instead.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dorvodor.activities.SearchScreenTest.latestAlert;
import static uk.co.dorvodor.activities.SearchScreenTest.text;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.dorvodor.R;
import uk.co.dorvodor.authentication.activities.LoginAndRegisterActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchDetailScreenTest {

	/** Searches "java" without filters (Java Developer, Senior Java Architect, Android Developer) and taps the first. */
	private SearchDetailScreen firstJavaJob() {
		SearchScreen s = SearchScreenTest.search("java", "Sector", "Location", "");
		ListView list = s.findViewById(R.id.search_list);
		// Three results are expected, so the arrows below have a job at each end and one between.
		assertEquals(3, list.getAdapter().getCount());
		// The tap passes a null view; only the position matters for the started intent.
		list.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(SearchDetailScreen.class, shadowOf(s).getNextStartedActivity()).setup().get();
	}

	@Test
	public void signedInApplyMailsTheJobAndCallDialsIt() {
		// The preferences are written before the screen opens, so it starts signed in.
		RuntimeEnvironment.getApplication().getSharedPreferences("RegAndLoginPref", 0).edit()
				.putString("LoggedIn", "true").putString("UserId", "1").commit();
		SearchDetailScreen d = firstJavaJob();
		assertEquals("Java Developer", text(d.getWindow().getDecorView(), R.id.txt_search_title));
		assertEquals("London", text(d.getWindow().getDecorView(), R.id.txt_search_get_location));

		d.findViewById(R.id.btn_search_apply).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// For a mailto URI the scheme-specific part is the bare address.
		assertEquals("jobs@acme.example", mail.getData().getSchemeSpecificPart());
		// The mail subject includes the job's sector name.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Information Technology"));

		d.findViewById(R.id.btn_search_call).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		// ACTION_CALL rather than ACTION_DIAL, with the job's number as a tel URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02070000001", call.getData().toString());

		// the next job has no address; the arrows stop at the ends
		d.findViewById(R.id.btn_arrow_left).performClick();
		// Left on the first job leaves it in place.
		assertEquals("Java Developer", text(d.getWindow().getDecorView(), R.id.txt_search_title));
		d.findViewById(R.id.btn_arrow_right).performClick();
		assertEquals("Senior Java Architect", text(d.getWindow().getDecorView(), R.id.txt_search_title));
		d.findViewById(R.id.btn_search_apply).performClick();
		assertEquals("No Email Address Available", latestAlert());
		// Two presses from the middle job: the first reaches Android Developer, and the second
		// stays there because it is the last job.
		d.findViewById(R.id.btn_arrow_right).performClick();
		d.findViewById(R.id.btn_arrow_right).performClick();
		assertEquals("Android Developer", text(d.getWindow().getDecorView(), R.id.txt_search_title));
	}

	@Test
	public void signedOutApplyOffersTheLogin() {
		SearchDetailScreen d = firstJavaJob();
		d.findViewById(R.id.btn_search_apply).performClick();
		assertTrue(latestAlert().startsWith("You need to Login"));
		// The positive button of the login prompt starts the login screen once the looper is
		// idled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginAndRegisterActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}
}
