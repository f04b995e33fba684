/*
 * Reads two optional strings, "text" and "text2", from the starting intent and logs the key hash
 * of each signing certificate of the app package. Each hash is the SHA digest of one signature,
 * encoded in Base64.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import uk.co.dorvodor.R;

public class MainActivity extends Activity {

	String text, text2;
	private SharedPreferences prefs;
	private final String prefName = "RegAndLoginPref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// retrive values from previous activity
			text = extras.getString("text");
			text2 = extras.getString("text2");
		}
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);

		// Logs the key hash of each signing certificate of the package
		try {
			// The package name is fixed in code, so if no installed package matches it, the
			// NameNotFoundException is caught and nothing is logged.
			PackageInfo info = getPackageManager().getPackageInfo(
					"uk.co.dorvodor.activities",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// A fresh digest for each signature keeps each logged hash independent of the
				// others.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.v("============ KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
