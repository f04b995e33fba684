package uk.co.dorvodor.linkedin.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

import uk.co.dorvodor.R;

/**
 * Dialog holding LinkedIn's sign-in page. On create it gets a request token with
 * OAUTH_CALLBACK_URL and loads its authorisation URL; when the page goes to the callback URL the
 * oauth_verifier of that URL is handed to the OnVerifyListener and the dialog closes. The caller
 * then trades liToken and the verifier for an access token through oAuthService.
 */
public class LinkedinDialog extends Dialog {

	public static final LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance(
			LinkedInConfig.LINKEDIN_CONSUMER_KEY, LinkedInConfig.LINKEDIN_CONSUMER_SECRET);
	public static final LinkedInOAuthService oAuthService = LinkedInOAuthServiceFactory
			.getInstance().createLinkedInOAuthService(LinkedInConfig.LINKEDIN_CONSUMER_KEY,
					LinkedInConfig.LINKEDIN_CONSUMER_SECRET);
	public static LinkedInRequestToken liToken;

	private final ProgressDialog progressDialog;
	private OnVerifyListener listener;

	public interface OnVerifyListener {
		void onVerify(String verifier);
	}

	public LinkedinDialog(Context context, ProgressDialog progressDialog) {
		super(context);
		this.progressDialog = progressDialog;
	}

	public void setVerifierListener(OnVerifyListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ln_dialog);

		// The request token is fetched on the UI thread, as HomeScreen allows with this policy.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		WebView webView = (WebView) findViewById(R.id.webkitWebView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(LinkedInConfig.OAUTH_CALLBACK_URL)) {
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					Log.v("", "LinkedIn verifier : " + verifier);
					listener.onVerify(verifier);
					dismiss();
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
			}
		});

		try {
			liToken = oAuthService.getOAuthRequestToken(LinkedInConfig.OAUTH_CALLBACK_URL);
			webView.loadUrl(liToken.getAuthorizationUrl());
		} catch (Exception e) {
			Log.v("", "Exception : " + e);
		}
	}
}
