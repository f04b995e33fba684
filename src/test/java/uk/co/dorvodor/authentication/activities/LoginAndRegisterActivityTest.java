/*
 * Drives the login and register activity under Robolectric through its own views and checks two
 * results: the alert it shows and what it writes to the "RegAndLoginPref" preferences (LoggedIn,
 * UserId, UserName). open() builds a fresh activity and replaces `screen`, so every helper acts on
 * the latest one. The tests repeat one pattern: register (which signs in and finishes), clear the
 * preferences, then open again as a signed-out user. Answers arrive asynchronously, so each step
 * waits on the finishing flag or on an alert with the expected text. Email addresses come from
 * nanoTime so that each run registers new ones.
 */
package uk.co.dorvodor.authentication.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;
import uk.co.dorvodor.linkedin.util.LinkedinDialog;
import uk.co.dorvodor.util.ServerTransector;

@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterActivityTest {
	/**
	 * Set only by open(), so type, click and prefs must not be called before the first open().
	 */
	private LoginAndRegisterActivity screen;

	private void open() {
		screen = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
	}

	/**
	 * The field is focused and recorded as the current focus before its text is set. Any activity
	 * code that reads the focused view then sees the field that was just typed into.
	 */
	private void type(int id, String text) {
		EditText edit = (EditText) screen.findViewById(id);
		edit.requestFocus();
		shadowOf(screen).setCurrentFocus(edit); // Robolectric's getCurrentFocus() gives only what is set here
		edit.setText(text);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private SharedPreferences prefs() {
		return screen.getSharedPreferences("RegAndLoginPref", Context.MODE_PRIVATE);
	}

	/**
	 * Gives null when no alert exists or the latest one is not showing. waitForAlert therefore
	 * keeps polling until a showing dialog carries exactly the wanted text.
	 */
	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void waitForAlert(String message) {
		Wait.until(() -> message.equals(alertMessage()));
	}

	private static String newEmail() {
		return "u" + System.nanoTime() + "@mail.test";
	}

	// registers a new user through the screen, which signs it in and closes
	private void register(String email, String password) {
		open();
		type(R.id.edit_reg_email, email);
		type(R.id.edit_reg_password, password);
		type(R.id.edit_reg_repassword, password);
		click(R.id.btn_reg_register);
		Wait.until(screen::isFinishing);
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordAlerts() {
		String email = newEmail();
		register(email, "pw1");
		// Read before the clear below so the later login can be compared with the id registration
		// gave; "0" only marks a missing value.
		String id = prefs().getString("UserId", "0");
		// commit() writes synchronously, so the next screen starts signed out.
		prefs().edit().clear().commit();

		open();
		type(R.id.edit_login_email, email);
		type(R.id.edit_login_password, "wrong");
		click(R.id.btn_login_signin);
		// A wrong password must leave the screen open and write no LoggedIn flag.
		waitForAlert(screen.getString(R.string.er_valid_email_pass));
		assertFalse(screen.isFinishing());
		assertFalse(prefs().contains("LoggedIn"));

		// Same screen, correct password: a failed attempt does not block a later sign-in.
		type(R.id.edit_login_password, "pw1");
		click(R.id.btn_login_signin);
		Wait.until(screen::isFinishing);
		assertEquals("true", prefs().getString("LoggedIn", ""));
		assertEquals(id, prefs().getString("UserId", ""));
		assertEquals(email, prefs().getString("UserName", ""));
	}

	@Test
	public void newEmailRegistersTakenOneAndMismatchAlert() {
		String email = newEmail();
		register(email, "pw2");
		assertEquals("true", prefs().getString("LoggedIn", ""));
		assertNotEquals("0", prefs().getString("UserId", "0"));
		assertEquals(email, prefs().getString("UserName", ""));
		prefs().edit().clear().commit();

		open();
		type(R.id.edit_reg_email, email);
		type(R.id.edit_reg_password, "other");
		type(R.id.edit_reg_repassword, "other");
		click(R.id.btn_reg_register);
		// An address that is already taken alerts, keeps the screen open and stores no UserId.
		waitForAlert(screen.getString(R.string.er_reg_already_reg));
		assertFalse(screen.isFinishing());
		assertFalse(prefs().contains("UserId"));

		// A new address, but the repeat field ("another") no longer matches the password field
		// ("other").
		type(R.id.edit_reg_email, newEmail());
		type(R.id.edit_reg_repassword, "another");
		click(R.id.btn_reg_register);
		// Asserted with no wait, so the mismatch alert must appear synchronously on the click,
		// before any request.
		assertEquals(screen.getString(R.string.er_pass_nt_match), alertMessage());
	}

	/**
	 * Exercises ServerTransector directly against a local HTTP service.
	 */
	@Test
	public void answerOverSeveralLinesSignsInAndAFailedAnswerIsNoWrongPassword() throws Exception {
		// a service whose Login answer spans lines, and whose ForgotPassword answer is not JSON
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Bound to an ephemeral port (0). A path ending in "Login" gets JSON containing a line
		// break; every other path, including "ForgotPassword" and "Down", gets plain text.
		service.createContext("/", x -> {
			byte[] b = (x.getRequestURI().getPath().endsWith("Login")
					? "{\"d\":\n{\"Login\":{\"UserName\":\"a@mail.test\",\"Success\":\"true\",\"UserId\":\"7\",\"Message\":\"\"}}}\n"
					: "Service Unavailable").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		service.start();
		try {
			// The port is read back after start because it is chosen when the server binds.
			String url = "http://localhost:" + service.getAddress().getPort() + "/";
			open();
			// The operation codes "Log" and "For" pick login and forgot-password handling; the
			// last argument is the email, empty for the login call.
			new ServerTransector(url + "Login", screen, "Log", "").execute();
			Wait.until(screen::isFinishing);
			// A "UserId" of "7" stored proves the multi-line JSON was parsed as one answer.
			assertEquals("7", prefs().getString("UserId", ""));

			open();
			new ServerTransector(url + "ForgotPassword", screen, "For", "a@mail.test").execute();
			waitForAlert("Something wrong happening");
			// Dismissed so that the next waitForAlert cannot be satisfied at once by this dialog.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			prefs().edit().clear().commit();
			new ServerTransector(url + "Down", screen, "Log", "").execute();
			waitForAlert("Something wrong happening");
			// A failed login answer gives the generic alert and writes no LoggedIn flag, rather
			// than being treated as a wrong password.
			assertFalse(prefs().contains("LoggedIn"));
		} finally {
			// In finally so the port is released even when an assertion fails.
			service.stop(0);
		}
	}

	/**
	 * A registered address gets the "emailed you" string, and an unknown one gets a message that
	 * names the address.
	 */
	@Test
	public void forgotPasswordTellsKnownFromUnknownEmail() {
		String email = newEmail();
		register(email, "pw3");
		open();
		type(R.id.edit_login_email, email);
		click(R.id.btn_login_forgot);
		waitForAlert(screen.getString(R.string.er_for_emaied_you));

		String unknown = newEmail();
		type(R.id.edit_login_email, unknown);
		click(R.id.btn_login_forgot);
		waitForAlert("Email : " + unknown + " does not exist");
	}

	/**
	 * Walks the LinkedIn sign-in from the button to the finished screen without a real browser.
	 */
	@Test
	public void linkedInSignInStoresProfileUrlAndSignsIn() throws Exception {
		open();
		click(R.id.btn_login_with_linkedin);
		// The dialog is shown asynchronously, so the test polls all shown dialogs for a
		// LinkedinDialog.
		Wait.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LinkedinDialog));
		Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LinkedinDialog).findFirst().get();
		WebView web = (WebView) dialog.findViewById(R.id.webkitWebView1);

		// the user approves on the stand-in's authorise page: its Allow link leads to the callback URL
		String page;
		// Robolectric's WebView only records loaded URLs, so the test fetches the authorise page
		// itself.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, allow.find());
		// The href is HTML-escaped, so "&amp;" is turned back into "&" before the URL is used.
		String callback = allow.group(1).replace("&amp;", "&");
		// Handing the callback to the dialog's WebViewClient stands in for the WebView navigating
		// there; true means the client took over the URL and did not load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));

		Wait.until(screen::isFinishing);
		assertFalse(dialog.isShowing());
		// For LinkedIn users the stored UserName is the profile URL, not an email address.
		assertEquals("http://www.linkedin.com/profile/view?id=100200300", prefs().getString("UserName", ""));
		assertEquals("true", prefs().getString("LoggedIn", ""));
		assertNotEquals("0", prefs().getString("UserId", "0"));
	}
}
