/*
 * Runs the combined sign-in and registration screen, with LinkedIn sign-in as a third route.
 * onCreate sets the layout, binds the views through initComsAndViews, then wires one click
 * listener per button. The login, forgot-password and register handlers each check connectivity
 * and validate the fields in a fixed order, showing one alert for the first failed rule, and only
 * then start a ServerTransector request. That request carries a tag ("Log", "For" or "Reg") and
 * this activity as its TaskCallback. The LinkedIn route goes through the inner AsyncTask and a
 * verifier callback, stores the profile URL in shared preferences, and registers it with the same
 * service.
 */
package uk.co.dorvodor.authentication.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.schema.Person;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.dorvodor.R;
import uk.co.dorvodor.interfaces.TaskCallback;
import uk.co.dorvodor.linkedin.util.LinkedInConfig;
import uk.co.dorvodor.linkedin.util.LinkedinDialog;
import uk.co.dorvodor.util.ConnectionDetector;
import uk.co.dorvodor.util.ServerTransector;
import uk.co.dorvodor.util.Utility;

public class LoginAndRegisterActivity extends Activity implements TaskCallback
{
	private EditText edit_login_email, edit_login_password, edit_reg_email, edit_reg_pwd, edit_reg_repwd;
	private Button btn_login, btn_forget_pwd, btn_register,btn_calcel;
	private ImageButton btn_back;
	private static InputStream is = null;
	private String login_result_tag, register_result_tag, register_result_message;
	private Boolean isInternetPresent = false;
	private ConnectionDetector cd;
	/**
	 * Name of the private preferences file; the LinkedIn flow writes the "UserName" key into it.
	 */
	private final String prefName = "RegAndLoginPref";
	private SharedPreferences prefs;
	RelativeLayout rl;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+");
	/**
	 * Both of these stay null until the LinkedIn verifier callback fills them in.
	 */
	LinkedInAccessToken accessToken = null;
	/**
	 * Built once per activity instance from the configured consumer key and secret; the verifier
	 * callback creates the API client from it.
	 */
	final LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance(LinkedInConfig.LINKEDIN_CONSUMER_KEY, LinkedInConfig.LINKEDIN_CONSUMER_SECRET);
	LinkedInApiClient client;
	
	/**
	 * initComsAndViews must run after setContentView, because findViewById only finds views once
	 * the layout is set. The listeners below use the fields it fills.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.login_and_register_screen);
		
		initComsAndViews();
		
		// Tapping the background layout closes the soft keyboard.
		rl.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		          imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			}
		});
		
		final Button btn_linkedin = (Button) findViewById(R.id.btn_login_with_linkedin);
		btn_linkedin.setOnClickListener(new OnClickListener()
		{
			public void onClick(final View v)
			{
				
				// This local shadows the field, so connectivity is checked again on each tap
				// rather than taken from the value read at startup.
				Boolean isInternetPresent = false;
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent)
				{
					new LongOperationToMakeLinkedInWebView().execute();
				}
				else
				{
					Utility.makeAlert("", "Application Can Not Connect With Internet. Please Check Your Connection.", LoginAndRegisterActivity.this).show();
				}
				
				
			}
		});
		
		btn_login.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				
				Boolean isInternetPresent = false;
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent)
				{
					Log.v("", "======= email : "+isEmailValid(edit_login_email.getText().toString().trim()));
					
						// Only the first failing rule is reported. Both fields empty gives the
						// combined message; after that come email empty, email format, then
						// password empty.
						if (edit_login_email.getText().toString().trim().equals("") && edit_login_password.getText().toString().equals(""))
						{
							Utility.makeAlert("Login", getString(R.string.er_login_enter_email_and_pass), LoginAndRegisterActivity.this).show();
						}
						else if (edit_login_email.getText().toString().trim().equals(""))
						{
							Utility.makeAlert("Login", getString(R.string.er_email), LoginAndRegisterActivity.this).show();
						}
						else if (!isEmailValid(edit_login_email.getText().toString().trim()))
						{
							Utility.makeAlert("Login", getString(R.string.er_valid_email), LoginAndRegisterActivity.this).show();
						}
						else if (edit_login_password.getText().toString().trim().equals(""))
						{
							Utility.makeAlert("Login", getString(R.string.er_pass), LoginAndRegisterActivity.this).show();
						}
						else
						{
							// The values are wrapped in single quotes as string literals, so each
							// one passes through queryLiteral first. The "Log" tag tells
							// ServerTransector this is a login.
							new ServerTransector("https://ds.example/DataServices11/DataService.svc/Login?userName='" + queryLiteral(edit_login_email.getText().toString().trim()) + "'&password='" + queryLiteral(edit_login_password.getText().toString().trim()) + "'&$format=JSON", LoginAndRegisterActivity.this, "Log", "").execute();
						}
				
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
				}else{
					Utility.makeAlert("", "Application Can Not Connect With Internet. Please Check Your Connection.", LoginAndRegisterActivity.this).show();
				}
				
			}
		});
		
		btn_forget_pwd.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Boolean isInternetPresent = false;
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent)
				{
					
						if (edit_login_email.getText().toString().trim().equals(""))
						{
							Utility.makeAlert("Forgot Password", getString(R.string.er_reg_email), LoginAndRegisterActivity.this).show();
						}
						else if (!isEmailValid(edit_login_email.getText().toString().trim()))
						{
							Utility.makeAlert("Forgot Password", getString(R.string.er_valid_email), LoginAndRegisterActivity.this).show();
						}
						else
						{
							// Unlike login and register, this call passes the trimmed email as the
							// last argument, alongside the "For" tag.
							new ServerTransector("http://ds.example/DataServices11/DataService.svc/ForgotPassword?email='" + queryLiteral(edit_login_email.getText().toString().trim()) + "'&$format=JSON", LoginAndRegisterActivity.this, "For", edit_login_email.getText().toString().trim()).execute();
						}
					
				}else{
					Utility.makeAlert("", "Application Can Not Connect With Internet. Please Check Your Connection.", LoginAndRegisterActivity.this).show();
				}
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		
		btn_register.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				
				Boolean isInternetPresent = false;
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent)
				{
					
					// The combined message appears only when all three fields are empty. An empty
					// email with any password typed falls through to the format check and gets the
					// invalid-email message.
					if (edit_reg_email.getText().toString().trim().equals("") && edit_reg_pwd.getText().toString().trim().equals("") && edit_reg_repwd.getText().toString().trim().equals(""))
					{
						Utility.makeAlert("Register", getString(R.string.er_login_enter_email_and_pass), LoginAndRegisterActivity.this).show();
					}
					else if (!isEmailValid(edit_reg_email.getText().toString().trim()))
					{
						Utility.makeAlert("Register", getString(R.string.er_valid_email), LoginAndRegisterActivity.this).show();
					}
					else if (edit_reg_pwd.getText().toString().trim().equals(""))
					{
						Utility.makeAlert("Register", getString(R.string.er_pass), LoginAndRegisterActivity.this).show();
					}
					else if (edit_reg_repwd.getText().toString().trim().equals(""))
					{
						Utility.makeAlert("Register", getString(R.string.er_reg_retype_pass), LoginAndRegisterActivity.this).show();
					}
					else if (!edit_reg_pwd.getText().toString().trim().equals(edit_reg_repwd.getText().toString().trim()))
					{
						Utility.makeAlert("Register", getString(R.string.er_pass_nt_match), LoginAndRegisterActivity.this).show();
					}
					else
					{
						// The password is sent only after it has matched the retyped copy.
						new ServerTransector("https://ds.example/DataServices11/DataService.svc/Register?userName='" + queryLiteral(edit_reg_email.getText().toString().trim()) + "'&password='" + queryLiteral(edit_reg_pwd.getText().toString().trim()) + "'&$format=JSON", LoginAndRegisterActivity.this, "Reg", "").execute();
					}
					
				}else{
					Utility.makeAlert("", "Application Can Not Connect With Internet. Please Check Your Connection.", LoginAndRegisterActivity.this).show();
				}
				
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
	}
	
	 private static String queryLiteral(String value)
	 {
		    try
		    {
		        return URLEncoder.encode(value.replace("'", "''"), "UTF-8");
		    }
		    catch (UnsupportedEncodingException e)
		    {
		        throw new RuntimeException(e);
		    }
	 }
	
	 public static boolean isEmailValid(String email) 
	 {
		    boolean isValid = false;
		    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		    CharSequence inputStr = email;
		    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		    Matcher matcher = pattern.matcher(inputStr);
		    if (matcher.matches())
		    {
		        isValid = true;
		    }
		    return isValid;
	 }
	
	public void initComsAndViews()
	{
		edit_login_email = (EditText) findViewById(R.id.edit_login_email);
		edit_login_password = (EditText) findViewById(R.id.edit_login_password);
		
		edit_reg_email = (EditText) findViewById(R.id.edit_reg_email);
		edit_reg_pwd = (EditText) findViewById(R.id.edit_reg_password);
		edit_reg_repwd = (EditText) findViewById(R.id.edit_reg_repassword);
		
		btn_login = (Button) findViewById(R.id.btn_login_signin);
		btn_forget_pwd = (Button) findViewById(R.id.btn_login_forgot);
		btn_register = (Button) findViewById(R.id.btn_reg_register);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back_header_loginregister);
		// The connectivity result stored below is not reused by the button handlers, which each
		// make their own check.
		this.prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		rl = (RelativeLayout)findViewById(R.id.login_main_layout);
		
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
	}
	
	/**
	 * TaskCallback hook; calling it closes this screen.
	 */
	@Override
	public void done()
	{
		this.finish();
	}
	
	/**
	 * doInBackground does no work, so the task only shows the progress bar before control returns
	 * to the UI thread for onPostExecute.
	 */
	class LongOperationToMakeLinkedInWebView extends AsyncTask<String, Void, String>
	{
		/**
		 * These initializers run when the task object is created in the click handler, on the UI
		 * thread. The progress dialog is handed to LinkedinDialog, which shares it.
		 */
		private final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarCall_login_with_linkedin);
		ProgressDialog progressDialog = new ProgressDialog(LoginAndRegisterActivity.this);
		LinkedinDialog linkedinDialog = new LinkedinDialog(LoginAndRegisterActivity.this, progressDialog);
		
		protected String doInBackground(String... aurl)
		{
			
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(String resultGot)
		{
			
			progressBar.setVisibility(View.GONE);
			linkedinDialog.show();
			// The listener is attached after show(). It receives the OAuth verifier string once
			// the user has approved access.
			linkedinDialog.setVerifierListener(new LinkedinDialog.OnVerifyListener()
			{
				@Override
				public void onVerify(String verifier)
				{
					try
					{
						// Exchanges the request token held statically by LinkedinDialog, plus the
						// verifier, for an access token. The client built next from this
						// activity's factory is the one used for the profile call.
						accessToken = LinkedinDialog.oAuthService.getOAuthAccessToken(LinkedinDialog.liToken, verifier);
						LinkedinDialog.factory.createLinkedInApiClient(accessToken);
						client = factory.createLinkedInApiClient(accessToken);
						
						Person p = client.getProfileForCurrentUser();
						
						// Profile URL without the query part that starts at the first '&'
						int index = p.getSiteStandardProfileRequest().getUrl().indexOf('&');
						// For a URL of the form base?id=7&auth=x, the stored value is base?id=7.
						// If there is no '&', indexOf returns -1 and substring throws. The catch
						// below then only logs, so nothing is saved or registered.
						String url = p.getSiteStandardProfileRequest().getUrl().substring(0, index);
						Log.v("", "================== *** Linked in User URL ::: "+url);
						
						// commit writes the value synchronously before the registration request is
						// started.
						Editor editor = prefs.edit();
						editor.putString("UserName", url);
						editor.commit();

						
						// Registers the profile URL as the user name with userType LinkedIn and no
						// password. It reuses the "Reg" tag, so the outcome goes through the same
						// path as a form registration.
						new ServerTransector("http://ds.example/DataServices11/DataService.svc/Register?userName='" + queryLiteral(url) + "'&userType='LinkedIn'&$format=JSON", LoginAndRegisterActivity.this, "Reg", "").execute();
					}
					catch (Exception e)
					{
						
						Log.i("LinkedinSample", "error to get verifier");
						e.printStackTrace();
					}
				}
			});
			
			// The cancelable "Loading..." dialog is shown on top once the LinkedIn dialog is
			// already up.
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		
	}
	
}
