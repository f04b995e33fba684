/*
 * Shows the details of one job taken from the search result list that SearchScreen holds, and lets
 * the user step through that list, apply by email, call the contact, or share the job by email.
 * onCreate binds the views through initView and loads a randomly chosen advert from ItemDetails.
 * It then fills the text fields for the starting index and wires the button listeners. All
 * listeners share the positionIndex and jobListLocalCopy fields, so whatever job the arrows last
 * moved to is the one that apply, call and refer act on. Analytics screen-view hits are sent on
 * create and on the apply and call clicks.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.authentication.activities.LoginAndRegisterActivity;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.UrlImageView;
import uk.co.dorvodor.util.Utility;

/**
 * Single-screen activity; all state lives in the fields below and is changed only by onCreate,
 * initView and the button listeners.
 */
public class SearchDetailScreen extends Activity {
	/**
	 * Text views filled from string keys of the current job map; top_title repeats the job title
	 * in the header and is set selected in onCreate.
	 */
	private TextView txt_title,txt_min_rate,txt_max_rate,txt_location,txt_sector,txt_date,txt_desc,top_title,txt_job_url;
	private ImageButton btn_back,btn_arrow_left,btn_arrow_right;
	private Button btn_apply,btn_call,btn_refer;
	private SharedPreferences sharedPreferences;
	private TextView txt_jobid;
	/**
	 * Index into jobListLocalCopy of the job on screen; set from the "pos" extra, moved by the
	 * arrow buttons, and read by every action button.
	 */
	int positionIndex;
	UrlImageView advertisementImage;
	/**
	 * Parallel lists filled in onCreate: the entry at index i of advertImageUrls and
	 * advertImageClickUrls come from the same advert object.
	 */
	ArrayList<String> advertImageUrls;
	ArrayList<String> advertImageClickUrls;
	/**
	 * Chosen once in onCreate and used both for the shown image and for the link its click opens,
	 * keeping the two paired.
	 */
	int advertIndex;
	@Override
	public void onStart() {
	  super.onStart();
	  // Get an Analytics tracker to report app starts and uncaught exceptions etc.
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  // Stop the analytics tracking
	  EasyTracker.getInstance(this).activityStop(this);
	}

	 /**
	  * Shared reference to SearchScreen's job list, one map per job keyed by names such as
	  * "job_title"; assigned only when the intent has extras, otherwise it stays null.
	  */
	 ArrayList<HashMap<String, Object>> jobListLocalCopy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Get an Analytics tracker to report app starts and uncaught exceptions etc.
	    EasyTracker.getInstance(this).activityStart(this);
		// The tracker is looked up by the id in the string resources, and the logger is set to
		// verbose before the first hit is sent.
		Tracker v3Tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
	    GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	    // Set the screen name for the hit.
	    v3Tracker.set("&cd", "Job Details");
	    v3Tracker.send(MapBuilder.createAppView().build());
		// send screen view hit to Google Analytics
		
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this must
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_details_screen);
		
		// Must run before anything below, because the views, the preferences and both advert lists
		// are null until initView assigns them.
		initView();
		top_title.setSelected(true);
		
		try
		{
			// Expects the advert JSON to hold an array "d" whose objects each carry ImageUrl and
			// ClickUrl; a missing key throws and skips the rest of the advert setup.
			JSONArray advertisementInfoArray = ItemDetails.getIads().getJSONArray("d");
			Random random = new Random();
			 // Picks an index in the range 0 to length minus 1, for example 0, 1 or 2 for three
			 // adverts; an empty array makes nextInt throw, which the catch below handles.
			 advertIndex = random.nextInt(advertisementInfoArray.length());
			for(int i = 0 ; i< advertisementInfoArray.length();i++)
			{
				JSONObject c = advertisementInfoArray.getJSONObject(i);

				String img_url = c.getString("ImageUrl");
				String click_url = c.getString("ClickUrl");

				advertImageClickUrls.add(click_url);
				advertImageUrls.add(img_url);
			}
			// Passes the chosen image URL to the advert view, which is filled from that address.
			advertisementImage.setImageDrawable(advertImageUrls.get(advertIndex));
			advertisementImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the ClickUrl stored at the same advertIndex in a viewer chosen by the
					// system.
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse(advertImageClickUrls.get(advertIndex)));
							startActivity(viewIntent);	
				}
			});
		}
		catch (Exception e1) 
		{
			// An advert failure is only logged; the job details below are still loaded.
			Log.v("", "Exception : "+ e1);
		}
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			// getInt gives 0 when "pos" is absent, so the first job is shown by default.
			positionIndex = extras.getInt("pos");
			jobListLocalCopy = SearchScreen.getJobList();
		}
		
		try 
		{
			// Each value is read with toString(), so a missing key throws here and the catch
			// leaves the remaining fields unset.
			txt_title.setText(jobListLocalCopy.get(positionIndex).get("job_title").toString());
			// Rate text is " £ <rate> per <unit>", for example min rate 20 and unit "hour" give "
			// £ 20 per hour".
			txt_min_rate.setText(" £ "+jobListLocalCopy.get(positionIndex).get("job_min_rate").toString()+" per "+jobListLocalCopy.get(positionIndex).get("unit").toString());
			txt_max_rate.setText(" £ "+jobListLocalCopy.get(positionIndex).get("job_max_rate").toString()+" per "+jobListLocalCopy.get(positionIndex).get("unit").toString());
			txt_location.setText(jobListLocalCopy.get(positionIndex).get("LocationName").toString());
			txt_sector.setText(jobListLocalCopy.get(positionIndex).get("SectorName").toString());
			txt_date.setText(jobListLocalCopy.get(positionIndex).get("job_date").toString());
			txt_desc.setText(Html.fromHtml(jobListLocalCopy.get(positionIndex).get("job_description").toString()));
			top_title.setText(jobListLocalCopy.get(positionIndex).get("job_title").toString());
			txt_jobid.setText(jobListLocalCopy.get(positionIndex).get("job_id").toString());

			// A job URL stored as the text "null" is shown as an empty field.
			if (jobListLocalCopy.get(positionIndex).get("job_Url").equals(null) || jobListLocalCopy.get(positionIndex).get("job_Url").equals("null")) {
				txt_job_url.setText("");	
			} else {
				txt_job_url.setText(jobListLocalCopy.get(positionIndex).get("job_Url").toString());
			}
		} 
		
		catch (Exception e) 
		{
			Log.v("", "Exception herer : "+ e);
		}
		
		// Closes this screen and returns to the previous activity on the stack.
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Sends its own screen-view hit, then builds the email text before checking login, so the
		// text is built even when the login prompt is shown.
		btn_apply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Get an Analytics tracker to report app starts and uncaught exceptions etc.
				EasyTracker.getInstance(SearchDetailScreen.this).activityStart(SearchDetailScreen.this);
				Tracker v3Tracker = GoogleAnalytics.getInstance(SearchDetailScreen.this).getTracker(getString(R.string.ga_trackingId));
			    GoogleAnalytics.getInstance(SearchDetailScreen.this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			    // Set the screen name for the hit.
			    v3Tracker.set("&cd", "ApplyClicked");
			    v3Tracker.send(MapBuilder.createAppView().build());

			    // "UserName" defaults to "0"; only a value starting with the LinkedIn address
			    // prefix adds a profile line to the email.
			    String fulluserinfo = sharedPreferences.getString("UserName", "0");
			    String linkedinprofile = "";
			    if(fulluserinfo.equals(null))
			    {
			    	
			    }
			    else if (fulluserinfo.startsWith("http://www.linkedin.com") == true)
			    {
			    	linkedinprofile = "You can view my LinkedIn profile here:" + fulluserinfo;
			    }
			    String externalJobReference= jobListLocalCopy.get(positionIndex).get("reference").toString();
			    String externalJobReferenceLine ="";
			    if(externalJobReference.equals(null) || externalJobReference.trim().equals(""))
			    {
			    }
			    else
			    {
			    	externalJobReferenceLine = "\', reference number \'"+externalJobReference+"\'";
			    }
			    // HTML body with placeholders the user is expected to replace; it is turned into
			    // styled text by Html.fromHtml when put on the intent.
			    String shareText = "\n" +
			    		"<!DOCTYPE html><html><body><div>Hello,<br><br>" +
			    		"I would like to register my interest in \'"+jobListLocalCopy.get(positionIndex).get("SectorName").toString()+externalJobReferenceLine+", I saw on the Mobile Contractor App. " +
			    	 	"<br><br>**PLEASE ADD COVERING NOTE HERE**<br><br>"+ linkedinprofile+"<a><br><br>" +
			    	 	"You can contact me on:<br><br>" +
			    	 	"<b>Telephone:</b> ** PLEASE ADD MOBILE HERE**<br>" +
			    	 	"<b>Mobile:</b> ** PLEASE ADD MOBILE HERE**<br>" +
			    	 	"<br>Please let me know the best way to proceed with this application.<br><br> Kind regards,<br><br></a>" +
			    	 	"</div><div><br><br>Sent from my AndroidPhone</div></body></html>";
					
					// The user counts as logged in when the stored "UserId" differs from its
					// default "0"; the call button uses the same test.
					if(!sharedPreferences.getString("UserId", "0").equals("0"))
					{	
						
						   // Only the text "null" in ContactEmail stops the email here; the
						   // recipient address itself is read from ApplicationEmail.
						   if(jobListLocalCopy.get(positionIndex).get("ContactEmail").toString().equals("null"))
						    {
								Utility.makeAlert("", "No Email Address Available", SearchDetailScreen.this).show();
							}  
							else
							{
								// ACTION_SENDTO with a mailto Uri limits the chooser to email
								// apps, and the job's address is placed as the recipient.
								Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",jobListLocalCopy.get(positionIndex).get("ApplicationEmail").toString(), null));
								emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I would like to register my interest in \'"+jobListLocalCopy.get(positionIndex).get("SectorName").toString()+"\'");
								emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(shareText));
								startActivity(Intent.createChooser(emailIntent, ""));
							}
						
					}
					
					else
					{
						// Login prompt; here "Yes" opens the login screen but keeps this one,
						// whereas the call button's prompt also finishes this activity.
						final AlertDialog alertDialog = new AlertDialog.Builder(SearchDetailScreen.this).create();

	    				// Setting Dialog Message
	    				alertDialog.setMessage("You need to Login to access this functionality. Do you want to be redirected to the Login screen?");
	    				
	    				// Setting OK Button
	    				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
	    				        public void onClick(DialogInterface dialog, int which) 
	    				        {
	    				        	startActivity(new Intent(SearchDetailScreen.this, LoginAndRegisterActivity.class));
	    				        }
	    				});

	    				// Setting Cancel Button
	    				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
	    				        public void onClick(DialogInterface dialog, int which) 
	    				        {
	    				        	// "No" just dismisses the prompt and leaves the screen as it
	    				        	// was.
	    				        	alertDialog.cancel();
	    				        }
	    				});
	    				alertDialog.show();
					}
				}
			});
		
		// Same login gate as apply, with its own screen-view hit.
		btn_call.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){
				

				// Get an Analytics tracker to report app starts and uncaught exceptions etc.
				EasyTracker.getInstance(SearchDetailScreen.this).activityStart(SearchDetailScreen.this);
				Tracker v3Tracker = GoogleAnalytics.getInstance(SearchDetailScreen.this).getTracker(getString(R.string.ga_trackingId));
			    GoogleAnalytics.getInstance(SearchDetailScreen.this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			    // Set the screen name for the hit.
			    v3Tracker.set("&cd", "CallClicked");
			    v3Tracker.send(MapBuilder.createAppView().build());
				
				if(!sharedPreferences.getString("UserId", "0").equals("0"))
				{
					// A ContactNumber stored as the text "null" shows an alert instead of
					// dialling.
					if(jobListLocalCopy.get(positionIndex).get("ContactNumber").toString().equals("null"))
					{
						Utility.makeAlert("", "No Mobile Number Available", SearchDetailScreen.this).show();
					}  
					else
					{
						// ACTION_CALL places the call straight away rather than opening the
						// dialler, which Android allows only with the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+jobListLocalCopy.get(positionIndex).get("ContactNumber").toString()));
						startActivity(intent);
						
					}
				}
				else
				{
					final AlertDialog alertDialog = new AlertDialog.Builder(SearchDetailScreen.this).create();

    				// Setting Dialog Message
    				alertDialog.setMessage("You need to Login to access this functionality. Do you want to be redirected to the Login screen?");
    				
    				// Setting OK Button
    				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
    				        public void onClick(DialogInterface dialog, int which) 
    				        {
    				        	startActivity(new Intent(SearchDetailScreen.this, LoginAndRegisterActivity.class));
    				        	// Finishing here means the user does not come back to this job
    				        	// after the login flow ends.
    				        	finish();
    				        }
    				});

    				// Setting Cancel Button
    				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
    				        public void onClick(DialogInterface dialog, int which) 
    				        {
    				        	alertDialog.cancel();
    				        }
    				});
    				alertDialog.show();
				}
			}
		});
		// Sharing needs no login; it mails the current job's details to whoever the user picks.
		btn_refer.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
			
					// Job fields are spliced into the HTML as they are, the rate reading "£ min
					// per unit - £ max per unit", for example "£ 20 per hour -  £ 30 per hour".
					String share_text="\n" +
							"<!DOCTYPE html><html><body><div>Hello,<br>" +
							"I saw this job on the Mobile Contractor App and thought you might be interested. To apply for this job, please download the Mobile Contractor app available" +
							"<a href=\"https://apps.example/ios/app-100001\">iPhone</a>,<a href=\"https://apps.example/ios/app-100001\">iPad</a> or <a href=\"https://apps.example/android/app-100001\">Android</a>" +
							"<a>.\n<br><br>The details are as follows:\n\n" +
							"<br><br><b>Job Title :  </b>"+jobListLocalCopy.get(positionIndex).get("job_title").toString()+" <b></b>" +
							"<br><br><b>Location :  </b>"+jobListLocalCopy.get(positionIndex).get("LocationName").toString()+"" +
							"<br><br><b>Hourly Rate:</b> £ "+jobListLocalCopy.get(positionIndex).get("job_min_rate").toString()+" per "+jobListLocalCopy.get(positionIndex).get("unit").toString()+" - "+" £ "+jobListLocalCopy.get(positionIndex).get("job_max_rate").toString()+" per "+jobListLocalCopy.get(positionIndex).get("unit").toString()+"" +
							"<br><br><b>Job Description : </b>"+jobListLocalCopy.get(positionIndex).get("job_description").toString()+" <b></b>" +
							"<br><br>You can download the app for free on </a>" +
							"<a href=\"https://apps.example/ios/app-100001\">iPhone</a>,<a href=\"https://apps.example/ios/app-100001\">iPad</a> or <a href=\"https://apps.example/android/app-100001\">Android</a>" +
							"<a> devices\n\n" +
							"<!DOCTYPE html><html><body><p>Follow us on <a href=\"https://social.example/feed\" target=\"_blank\">Twitter</a> check us out on <a href=\"https://social.example/page\" target=\"_blank\">Facebook</a> join us <a href=\"http://www.google.com\" target=\"_blank\">Google+</a> and join the discussion in our <a href=\"https://groups.example/discussion\">LinkedIn_Group</a>" +
							"<div><br><br>Sent from my AndroidPhone</div></body></html>";			
					// An empty mailto recipient leaves the address for the user to fill in the
					// email app.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","", null));
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Saw this job and thought you might be interested in it...");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(share_text));
					startActivity(Intent.createChooser(emailIntent, ""));
					
			}
		});
		
		// Moves to the previous job and refreshes every detail field; at index 0 the click does
		// nothing.
		btn_arrow_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try 	
				{
					// Keeps the index from going below 0.
					if(positionIndex != 0)
					{
						positionIndex = positionIndex - 1;
						// Refreshes the same fields as onCreate, so a new field shown there must
						// also be added here and in the right-arrow listener.
						txt_jobid.setText(jobListLocalCopy.get(positionIndex).get("job_id").toString());
						txt_title.setText(jobListLocalCopy.get(positionIndex).get("job_title").toString());
						txt_min_rate.setText(" £ "+jobListLocalCopy.get(positionIndex).get("job_min_rate").toString()+" per "+jobListLocalCopy.get(positionIndex).get("unit").toString());
						txt_max_rate.setText(" £ "+jobListLocalCopy.get(positionIndex).get("job_max_rate").toString()+" per "+jobListLocalCopy.get(positionIndex).get("unit").toString());
						txt_location.setText(jobListLocalCopy.get(positionIndex).get("LocationName").toString());
						txt_sector.setText(jobListLocalCopy.get(positionIndex).get("SectorName").toString());
						txt_date.setText(jobListLocalCopy.get(positionIndex).get("job_date").toString());
						txt_desc.setText(Html.fromHtml(jobListLocalCopy.get(positionIndex).get("job_description").toString()));
						top_title.setText(jobListLocalCopy.get(positionIndex).get("job_title").toString());
						
						if (jobListLocalCopy.get(positionIndex).get("job_Url").equals(null) || jobListLocalCopy.get(positionIndex).get("job_Url").equals("null")) {
							txt_job_url.setText("");	
						}else{
							txt_job_url.setText(jobListLocalCopy.get(positionIndex).get("job_Url").toString());
						}
					}
				} 
				catch (Exception e) 
				{
					Log.v("", "Exception : " + e);
					// After any failure the index falls back to the first job.
					positionIndex = 0;
				}
		
			}
		});
		
		// Moves to the next job; with 5 jobs, index 4 is the last and the click then does nothing.
		btn_arrow_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try 
				{
					// Stop at the last job in the list
					if(positionIndex != jobListLocalCopy.size() - 1)
					{
						positionIndex = positionIndex+1;
						// Same refresh sequence as the left arrow, for the new index.
						txt_jobid.setText(jobListLocalCopy.get(positionIndex).get("job_id").toString());
						txt_title.setText(jobListLocalCopy.get(positionIndex).get("job_title").toString());
						txt_min_rate.setText(" £ "+jobListLocalCopy.get(positionIndex).get("job_min_rate").toString()+" per "+jobListLocalCopy.get(positionIndex).get("unit").toString());
						txt_max_rate.setText(" £ "+jobListLocalCopy.get(positionIndex).get("job_max_rate").toString()+" per "+jobListLocalCopy.get(positionIndex).get("unit").toString());
						txt_location.setText(jobListLocalCopy.get(positionIndex).get("LocationName").toString());
						txt_sector.setText(jobListLocalCopy.get(positionIndex).get("SectorName").toString());
						txt_date.setText(jobListLocalCopy.get(positionIndex).get("job_date").toString());
						txt_desc.setText(Html.fromHtml(jobListLocalCopy.get(positionIndex).get("job_description").toString()));
						top_title.setText(jobListLocalCopy.get(positionIndex).get("job_title").toString());
							if (jobListLocalCopy.get(positionIndex).get("job_Url").equals(null) || jobListLocalCopy.get(positionIndex).get("job_Url").equals("null")) {
								txt_job_url.setText("");	
							} else {
								txt_job_url.setText(jobListLocalCopy.get(positionIndex).get("job_Url").toString());
							}
					} 
				} 
				catch (Exception e) 
				{
					Log.v("", "Exception : " + e);
					// After any failure the index falls back to the last job.
					positionIndex = jobListLocalCopy.size() - 1;
				}
		
			}
		});
		
	}
	
	/**
	 * Looks up every view and the preferences; onCreate relies on it running before any field is
	 * read.
	 */
	private void initView() 
	{
		txt_title=(TextView)findViewById(R.id.txt_search_title);
		txt_min_rate =(TextView)findViewById(R.id.txt_search_get_min_rate);
		txt_max_rate=(TextView)findViewById(R.id.txt_search_get_max_rate);
		txt_location =(TextView)findViewById(R.id.txt_search_get_location);
		txt_sector=(TextView)findViewById(R.id.txt_search_get_sector);
		txt_date=(TextView)findViewById(R.id.txt_search_get_date);
		txt_desc=(TextView)findViewById(R.id.txt_search_descrption);
		top_title=(TextView)findViewById(R.id.top_title);
		txt_job_url = (TextView)findViewById(R.id.txt_job_get_Url);
	
		btn_back=(ImageButton)findViewById(R.id.btn_search_job_back);
		btn_apply=(Button)findViewById(R.id.btn_search_apply);
		btn_call=(Button)findViewById(R.id.btn_search_call);
		btn_refer=(Button)findViewById(R.id.btn_search_refer);
		
		btn_arrow_left=(ImageButton)findViewById(R.id.btn_arrow_left);
		btn_arrow_right=(ImageButton)findViewById(R.id.btn_arrow_right);
		
		// Private preferences file holding "UserId" and "UserName", read by the apply and call
		// buttons.
		sharedPreferences=getSharedPreferences("RegAndLoginPref",Context.MODE_PRIVATE);
		
		txt_jobid = (TextView)findViewById(R.id.txt_search_get_jobid);
		
		// Both advert lists start empty here and are filled only by the loop in onCreate.
		advertImageUrls = new ArrayList<String>();
		advertImageClickUrls = new ArrayList<String>();
		
		
		// Custom view that loads its image from a URL string.
		advertisementImage = (UrlImageView)findViewById(R.id.iad_img_cal);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests a garbage collection after the activity is torn down; the VM treats this only
		// as a hint.
		System.gc();
	}
}
