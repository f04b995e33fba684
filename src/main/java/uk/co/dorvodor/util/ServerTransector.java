/*
 * Runs one login, registration or forgot-password request against a web service off the main
 * thread, then acts on the answer on the UI thread. The constructor fixes the URL, a mode token
 * ("Log", "Reg" or "For") and the email, and needs the Context to also implement TaskCallback.
 * onPreExecute shows a progress dialog. doInBackground sends a GET, parses the JSON and copies
 * fields into instance fields. onPostExecute reads those fields, the returned string and the
 * failed flag, then stores login state, calls back or shows an alert.
 */
package uk.co.dorvodor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.interfaces.TaskCallback;

public class ServerTransector extends AsyncTask<String, Void, String>
{
	private final Context cntx;
	private final ProgressDialog progressDialog;
	private final TaskCallback mCallback;
	/**
	 * doInBackground ignores its varargs and always requests this constructor-supplied address.
	 */
	private final String URL ;
	/**
	 * Starts as "false" and keeps that value unless the answer sets it. It is returned by
	 * doInBackground and compared with "true" in onPostExecute.
	 */
	private String webservice_result = "false";
	// set when the request or its answer fails, so that the user is not told the input was wrong
	private boolean failed = false;
	private final  String prefName = "RegAndLoginPref";
	private final SharedPreferences prefs;
	/**
	 * Static, so it is shared by every instance and holds the response stream of the latest
	 * request.
	 */
	private static InputStream is = null;
	String TAG = "ServerTransector";
	JSONObject result_obj;
	private String userId;
	private String username;
	String email;
	String msg;
	String token;
	
	
	
	@SuppressWarnings("unused")
	public ServerTransector(String Url, Context cntx, String token, String email ) 
	{
		this.cntx = cntx;
		progressDialog = new ProgressDialog(cntx);
		// The cast throws ClassCastException here, at construction, if the Context does not
		// implement TaskCallback.
		mCallback = (TaskCallback) cntx;
		URL = Url;
		this.token = token;	
		Log.v("", "=========== Transector This is url : " +URL);
		prefs = cntx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		this.email = email;
	
	}

	@Override
	protected String doInBackground(String... aurl) 
	{
		
		try 
        {
				DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpGet httpGet = new HttpGet(URL);
	            // These header values match URLSContainer.HEADER_USER_NAME and HEADER_PASSWORD.
	            httpGet.addHeader("ClientUserName", "mobile");  
	            httpGet.addHeader("ClientPassword", "YOUR_CLIENT_PASSWORD");
	            HttpResponse httpResponse = httpClient.execute(httpGet);
	            HttpEntity httpEntity = httpResponse.getEntity();
	            is = httpEntity.getContent();          
	        
	        // readLine strips line endings, so each line is re-appended with "\n" before parsing.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
            reader.close();
            // The whole answer is parsed once it has been read
            String json = sb.toString();
	        
	        JSONObject jObj = new JSONObject(json);
            Log.v(TAG, "JOBJECT : "+jObj);
            
            // The forgot-password answer has the form {"d":{"ForgotPassword":bool}}. Its own try
            // sets failed on a parse error without reaching the outer catches.
            if(token.equals("For"))
            { 
            try {
            	JSONObject obj_of_d = jObj.getJSONObject("d");
            	 Log.v("", "========== Forget Password =========");
            	boolean forgotPassword = obj_of_d.getBoolean("ForgotPassword");
            		Log.v("", "=================== Forget : "+forgotPassword);
            	
            	// For example, true yields "true" and false yields "false".
            	if(forgotPassword)
            	{
            		webservice_result = String.valueOf(forgotPassword);
            	}
            	else
            	{
            		webservice_result = "false";
            	}
            	
			} catch (Exception e) {
				Log.v("", "Exception : "+e);
				failed = true;
			}
            
            }
            else 
            {
            	// For "Log" and "Reg" the outcome is nested under d.Login or d.Register. Any other
            	// token reads "d" but sets nothing, so the result stays "false".
            	JSONObject obj_of_d = jObj.getJSONObject("d");
            
            if(token.equals("Log"))
            { 
            	
            	result_obj = obj_of_d.getJSONObject("Login");
            	username = result_obj.getString("UserName");
          		// Success, UserId and Message are read with getString, which also accepts JSON
          		// booleans and numbers and returns their text. For example, true becomes "true".
          		webservice_result = result_obj.getString("Success");
          		userId = result_obj.getString("UserId");
          		msg = result_obj.getString("Message");
            }
            else if(token.equals("Reg"))
            {
            	result_obj = obj_of_d.getJSONObject("Register");
            	username = result_obj.getString("UserName");
          		webservice_result = result_obj.getString("Success");
          		userId = result_obj.getString("UserId");
          		msg = result_obj.getString("Message");
          		
            }
            }
         
        } 
		
		catch (UnsupportedEncodingException e) 
		{
			// UnsupportedEncodingException and ClientProtocolException are subclasses of
			// IOException, so they must be caught before it. Every catch sets failed.
			e.printStackTrace();
			failed = true;
		} 
		
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			failed = true;
		} 
		
		catch (IOException e) 
		{
			e.printStackTrace();
			failed = true;
		}
		catch (Exception e) 
		{
			// Catches JSONException from a malformed body or a missing key such as "d" or "Login".
			Log.e("Buffer Error", "Error converting result " + e.toString());
			failed = true;
		} 
		
		// On failure this may still be "false" or a partial value, but onPostExecute checks failed
		// before it looks at the result.
		return webservice_result;
	
		
	}
	
	
	
	@Override
	protected void onPreExecute() 
	{
			progressDialog.setMessage("Loading...");
		
		// Runs on the UI thread before doInBackground starts. The dialog stays up until the final
		// line of onPostExecute.
		progressDialog.show();
	
	}
	@Override
	protected void onPostExecute(String resultGot) 
	{
		// Errors are handled first, so a network or parse error shows a generic alert rather than
		// "wrong email or password".
		if(failed)
		{
			Utility.makeAlert("Login", "Something wrong happening", cntx).show();
		}
		else if(token.equals("Log"))
		{
			
		
			if (resultGot.equals("true")) 
			{
			// commit writes synchronously, so the login state is stored before mCallback.done()
			// runs.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("LoggedIn", "true");
			editor.putString("UserId", userId);
			editor.putString("UserName", username);
			editor.commit();
			
			mCallback.done();
		
			} 
		
			else 
			{	
				Utility.makeAlert("Login", cntx.getString(R.string.er_valid_email_pass), cntx).show();
			}
		}
		
		else if (token.equals("Reg"))
		{
			if(resultGot.equals("true"))
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("LoggedIn", "true");
				editor.putString("UserId", userId);
				editor.putString("UserName", username);
				editor.commit();
				mCallback.done();		
			}
			else
			{
				Log.v("", "================== Inside Already Registred user id : "+userId);
				Log.v("", "================== Inside Already Registred message : "+msg);
					// A user id other than "0" means the user is already registered
					if(userId != null && (!userId.equals("0")))
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("LoggedIn", "true");
						editor.putString("UserId", userId);
						editor.putString("UserName", username);
						editor.commit();
						mCallback.done();
					}
					else
					{
				Utility.makeAlert("Login", cntx.getString(R.string.er_reg_already_reg), cntx).show();
					}
				
			}
		}
		else if(token.equals("For"))
		{
			Log.v("", "================== inside forget ================");
			if(resultGot.equals("true"))
			{
				Utility.makeAlert("Login", cntx.getString(R.string.er_for_emaied_you), cntx).show();
			}
			else
			{
				// Uses the email passed to the constructor.
				Utility.makeAlert("Login", "Email : "+email +" does not exist", cntx).show();
			}
		}
		else
		{
			Utility.makeAlert("Login", "Something wrong happening", cntx).show();
		}
		
		// Reached from every branch, so the dialog is dismissed whatever the outcome.
		progressDialog.dismiss();
	}
		
	
	
		
}
