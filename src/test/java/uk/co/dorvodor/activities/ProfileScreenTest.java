/*
 * Robolectric tests for ProfileScreen, covering the signed-out prompt, filling the form from the
 * service, saving and validation. signUpNewUser registers a fresh account through
 * LoginAndRegisterActivity. It then runs ServerDataCollectorEveryTime so that sector.json and
 * location.json exist in the app's files directory. openLoaded opens the screen and waits until
 * the spinners show the new user's sector and location. The screen field is replaced each time a
 * ProfileScreen is built, and edit reads from whichever one is current.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;
import uk.co.dorvodor.authentication.activities.LoginAndRegisterActivity;
import uk.co.dorvodor.util.ServerDataCollectorEveryTime;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {
	private ProfileScreen screen;

	private EditText edit(int id) {
		return (EditText) screen.findViewById(id);
	}

	// a new user registers through the login screen, and the home screen's collector fetches the sector and location files
	private void signUpNewUser() {
		LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		// nanoTime makes the address differ on each call, so registration is not refused for an
		// address already taken.
		String email = "p" + System.nanoTime() + "@mail.test";
		// Focus moves to each field before it is filled; the email field gets the unique address
		// and both password fields get the same value, so they match.
		for (int id : new int[] { R.id.edit_reg_email, R.id.edit_reg_password, R.id.edit_reg_repassword }) {
			EditText e = (EditText) login.findViewById(id);
			shadowOf(login).setCurrentFocus(e);
			e.setText(id == R.id.edit_reg_email ? email : "pw");
		}
		login.findViewById(R.id.btn_reg_register).performClick();
		// The login activity finishes once registration succeeds, which marks sign-up as done.
		Wait.until(login::isFinishing);
		Context app = RuntimeEnvironment.getApplication();
		// The collector is run here directly, and the wait below holds until it has written both
		// JSON files.
		new ServerDataCollectorEveryTime(app).execute();
		Wait.until(() -> new File(app.getFilesDir(), "location.json").exists() && new File(app.getFilesDir(), "sector.json").exists());
	}

	private void openLoaded() {
		screen = Robolectric.buildActivity(ProfileScreen.class).setup().get();
		// the service's sector and location of a new user: Information Technology, London
		Wait.until(() -> "London".equals(((Spinner) screen.findViewById(R.id.sp_location)).getSelectedItem()));
		assertEquals("Information Technology", ((Spinner) screen.findViewById(R.id.sp_selector)).getSelectedItem());
	}

	@Test
	public void signedOutOffersLogin() {
		// With no sign-in stored, opening the screen shows a dialog that offers the login.
		screen = Robolectric.buildActivity(ProfileScreen.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("You need to Login"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the button's handler before the started intent and the finishing state are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginAndRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void afterASaveTheServiceRefusedAnUncheckedSwitchIsSavedOff() {
		signUpNewUser();
		Context app = RuntimeEnvironment.getApplication();
		// an account the service no longer has: its Save answers 404 and the screen stays open
		app.getSharedPreferences("RegAndLoginPref", Context.MODE_PRIVATE).edit().putString("UserId", "999999").commit();
		// The screen is built after the id is replaced, so it reads the replaced UserId.
		screen = Robolectric.buildActivity(ProfileScreen.class).setup().get();
		// select idles the looper, so the spinner's listener has run before the fields are typed.
		SearchScreenTest.select(screen.findViewById(R.id.sp_location), "London");
		edit(R.id.edit_profile_fname).setText("Ann");
		edit(R.id.edit_profile_lname).setText("Lee");
		edit(R.id.edit_profile_mobile).setText("07700900123");
		ToggleButton news = screen.findViewById(R.id.toggleButton_news_profile);
		news.setChecked(true);
		screen.findViewById(R.id.btn_save_profile).performClick();
		// The toast count is cumulative within the test, so the first save has ended at one toast
		// and the second at two.
		Wait.until(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Something goes Wrong", ShadowToast.getTextOfLatestToast());

		news.setChecked(false);
		screen.findViewById(R.id.btn_save_profile).performClick();
		Wait.until(() -> ShadowToast.shownToastCount() == 2);
		// Profile_data holds the toggle as the string "false" after the second save, even though
		// the service refused the first; the empty default would fail the assertion if the key had
		// not been written.
		assertEquals("false", app.getSharedPreferences("Profile_data", Context.MODE_PRIVATE).getString("noty_news", ""));
	}

	@Test
	public void formFillsFromServiceAndSaveIsKept() {
		signUpNewUser();
		openLoaded();
		edit(R.id.edit_profile_fname).setText("Ann");
		edit(R.id.edit_profile_lname).setText("Lee");
		edit(R.id.edit_profile_mobile).setText("07700900123");
		((RadioButton) screen.findViewById(R.id.radio_daily_profile)).setChecked(true);
		((SeekBar) screen.findViewById(R.id.seek_bar_prfile)).setProgress(350);
		((ToggleButton) screen.findViewById(R.id.toggleButton_news_profile)).setChecked(true);
		// The first name, last name, mobile, daily frequency, slider value 350 and news toggle set
		// above are the values the reload must return.
		screen.findViewById(R.id.btn_save_profile).performClick();
		// A successful save finishes the screen, and the toast carries the service's success
		// message.
		Wait.until(screen::isFinishing);
		assertEquals("User successfully updated", ShadowToast.getTextOfLatestToast());

		// opened again, the form shows what the service kept
		openLoaded();
		// The reload is asynchronous; the test waits on the first name and then checks the other
		// fields without waiting again.
		Wait.until(() -> "Ann".equals(edit(R.id.edit_profile_fname).getText().toString()));
		assertEquals("Lee", edit(R.id.edit_profile_lname).getText().toString());
		assertEquals("07700900123", edit(R.id.edit_profile_mobile).getText().toString());
		assertTrue(((RadioButton) screen.findViewById(R.id.radio_daily_profile)).isChecked());
		assertEquals(350, ((SeekBar) screen.findViewById(R.id.seek_bar_prfile)).getProgress());
		assertTrue(((ToggleButton) screen.findViewById(R.id.toggleButton_news_profile)).isChecked());
		// The jobs toggle was never set, so it must come back off.
		assertFalse(((ToggleButton) screen.findViewById(R.id.toggleButton_jobs_profile)).isChecked());

		// An empty first name fails validation on the device: the error dialog shows and the
		// screen stays open.
		edit(R.id.edit_profile_fname).setText("");
		screen.findViewById(R.id.btn_save_profile).performClick();
		assertEquals(screen.getString(R.string.er_prfl_fname), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(screen.isFinishing());
	}
}
