/*
 * Shows one offer at a time from a list handed over in the starting intent, and lets the user step
 * through that list with left and right arrows. onCreate first calls initComAndViews, which finds
 * the views and creates the ad lists, then fills a banner with a randomly picked ad from
 * ItemDetails.getIads and draws the entry at pos. pos is the shared state: the arrow listeners
 * move it inside the list bounds and redraw every field, and the share button builds its message
 * from whichever entry pos names. Sharing offers an HTML email plus plain-text Twitter and
 * Facebook targets through one chooser.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.UrlImageView;

public class OfferDetailsScreen extends Activity {

	private ImageButton btn_back, btn_arrow_left, btn_arrow_right;
	Button btn_share;
	/**
	 * Filled from single-value extras in onCreate, but the text on screen is read from offerList
	 * at pos instead of from these fields.
	 */
	private String offer_title, offer_desc, offer_code, offer_date, offer_url;
	private TextView txt_title, txt_desc, txt_code, txt_date, txt_offer_url,
			top_title;
	/**
	 * Picked once per creation and used for both ad lists, so the shown image and the opened link
	 * come from the same ad.
	 */
	int advertIndex;
	ArrayList<String> advertImageUrls, advertImageClickUrls;
	/**
	 * Index into offerList of the offer on screen; the arrow buttons change it and the share
	 * button reads it.
	 */
	int pos;
	/**
	 * Each entry is a map read with the keys offer_title, offer_details, offer_code, offer_expiry
	 * and offer_url.
	 */
	ArrayList<HashMap<String, Object>> offerList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.offer_details_screen);

		// ---------------Calling View And Components Method-------------------
		initComAndViews();
		top_title.setSelected(true);

		// ---------Show Ads Image And Set According To App---------------- //
		UrlImageView thumb = (UrlImageView) findViewById(R.id.iad_img_cal);

		/** Ads Details **/
		JSONObject jObj;
		jObj = ItemDetails.getIads();
		Log.v("","=============== jObj  : "+ jObj );
		Random r = new Random();

		try {

			JSONArray jArr = jObj.getJSONArray("d");

			// nextInt gives a value from 0 to length - 1, so three ads give 0, 1 or 2; an empty
			// array makes nextInt throw, and the catch below then leaves the banner without an
			// image or a listener.
			advertIndex = r.nextInt(jArr.length());

			// advertImageUrls and advertImageClickUrls are created in initComAndViews, which must run
			// before this loop. They gain one entry per ad, in array order, so advertIndex picks a
			// matching image and link.
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject c = jArr.getJSONObject(i);
				String img_url = c.getString("ImageUrl");
				String click_url = c.getString("ClickUrl");
				advertImageClickUrls.add(click_url);
				advertImageUrls.add(img_url);
			}

			thumb.setImageDrawable(advertImageUrls.get(advertIndex));
			/** Ads Listener **/
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					
					// Uses the same advertIndex as the image, so the link opened belongs to the ad
					// shown.
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
			                Uri.parse(advertImageClickUrls.get(advertIndex)));
					startActivity(viewIntent);
				
				}
			});
		} catch (Exception e1) {
			Log.v("","Exception in ads : "+ e1);
		}
		// --------- Send Values To Components---------------- //

		Bundle extras = getIntent().getExtras();
		// The screen needs the "list" and "pos" extras. Without extras offerList stays null and the
		// reads below throw.
		if (extras != null) {
			offer_title = extras.getString("offer_title");
			offer_desc = extras.getString("offer_desc");
			offer_code = extras.getString("offer_code");
			offer_url = extras.getString("offer_url");
			pos = extras.getInt("pos");
			offer_date = extras.getString("offer_date");
			offerList = (ArrayList<HashMap<String, Object>>) extras.get("list");

		}

		// The details come from the map at pos, not from the single extras read above;
		// offer_details holds HTML, so it goes through Html.fromHtml while the other fields are
		// shown as plain text.
		txt_title.setText(offerList.get(pos).get("offer_title").toString());
		txt_desc.setText(Html.fromHtml(offerList.get(pos)
				.get("offer_details").toString()));
		txt_code.setText(offerList.get(pos).get("offer_code").toString());
		txt_date.setText(offerList.get(pos).get("offer_expiry").toString());
		top_title.setText(offerList.get(pos).get("offer_title").toString());

		// When offer_url holds the text "null", the URL line is emptied and the share button is
		// hidden, since the shared message needs that URL.
		if (offerList.get(pos).get("offer_url").equals(null)
				|| offerList.get(pos).get("offer_url").equals("null")) {
			txt_offer_url.setText("");
			btn_share.setVisibility(View.INVISIBLE);
		} else {
			txt_offer_url.setText(offerList.get(pos)
					.get("offer_url").toString());
			btn_share.setVisibility(View.VISIBLE);
		}

		// -------------------------Set Listeners-----------------------//

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The message embeds the current offer's title and URL, and Html.fromHtml turns it
				// into styled text for EXTRA_TEXT.
				String sharebody = "\n"
								  + "<!DOCTYPE html>"
								  +"<html>"
								  +"<body>"
								  +"<div>"
								  	+"Hello,"
								  	+"<br>"
								  	+"<br>"
									+"I saw this Offer and thought you might be interested:"
									+"<br>"
									+"<br>"
									+ "<b>Offer Title: </b>"
									+ offerList.get(pos).get("offer_title").toString()
									+ "<b></b>"
									+"<br>"
									+"<br>"
									+"<b>Offer URL: </b>"
									+ offerList.get(pos).get("offer_url").toString()
									+"\n<br>"
									+"<b>Offer Details : </b>"
									+ "To view details and much more, download the Example Works app for free on <a href=\"https://itunes.apple.com/us/app/example-works/id000000000?mt=8\">iPhone</a>,<a href=\"https://itunes.apple.com/us/app/example-works/id000000000?mt=8\">iPad</a> or <a href=\"https://play.google.com/store/apps/details?id=com.example.works&amp;hl=en\">Android</a><a> devices\n\n"
									+"<br>"
									+"<br>"
									+"Thanks,\n\n"
									+"<br>"
									+"The Team at Example Works\n\n"
								  + "<!DOCTYPE html>"
								  +"<html>"
								  +"<body>"
								+"<p>Follow us on <a href=\"https://twitter.com/ExampleWorks\" target=\"_blank\">Twitter</a>"
							 	+" check us out on <a href=\"https://www.facebook.com/ExampleWorks\" target=\"_blank\">Facebook</a> "
							 	+"join us <a href=\"http://www.google.com\" target=\"_blank\">Google+</a>" 
							 	+" and join the discussion in our <a href=\"http://www.linkedin.com/groups/Example-Works-0000000?home=&amp;gid=0000000&amp;trk=anet_ug_hm\">LinkedIn_Group</a>"
								
								  +"<div>" 
								  	+"<br>"
									+"<br>"
									+"Sent from my AndroidPhone"
								  +"</div>"
								+"</body>"
								+"</html>";
					
				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(sharebody));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Saw this offer and thought of you...");

				// This type makes the chooser list apps that handle email messages.
				emailIntent.setType("message/rfc822");

				PackageManager pm = getPackageManager();
				// Used only to ask the package manager which apps accept plain-text sends; it is
				// never started itself.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				Intent openInChooser = Intent.createChooser(emailIntent, "");

				List<ResolveInfo> resInfo = pm.queryIntentActivities(
						sendIntent, 0);
				List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
				for (int i = 0; i < resInfo.size(); i++) {
					ResolveInfo ri = resInfo.get(i);
					String packageName = ri.activityInfo.packageName;
					// A package whose name contains android.email pins the email intent to that
					// app, while Twitter and Facebook packages each get their own intent aimed at
					// the exact activity found.
					if (packageName.contains("android.email")) {
						emailIntent.setPackage(packageName);
					} else if (packageName.contains("twitter")
							|| packageName.contains("facebook")) {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(packageName,
								ri.activityInfo.name));
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// Twitter gets a short sentence followed by the offer URL, while Facebook
						// gets the URL alone.
						if (packageName.contains("twitter")) {
							intent.putExtra(
									Intent.EXTRA_TEXT,
									"I saw this news on the Example Works App and thought you might be interested\n"
											+ offerList.get(pos)
													.get("offer_url")
													.toString());
						} else if (packageName.contains("facebook")) {
							intent.putExtra(Intent.EXTRA_TEXT, offerList.get(pos)
									.get("offer_url").toString());
						}
						intentList.add(new LabeledIntent(intent, packageName, ri
								.loadLabel(pm), ri.icon));
					}
				}

				LabeledIntent[] extraIntents = intentList
						.toArray(new LabeledIntent[intentList
								.size()]);

				// These labelled intents are shown in the chooser alongside the apps it finds for
				// the email intent.
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						extraIntents);
				startActivity(openInChooser);

			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		btn_arrow_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// At the first offer the tap does nothing.
					if (pos == 0) {

					} else {
						// Steps back one entry, for example from pos 2 to 1, then redraws every
						// field from the new entry, including the URL check that shows or hides
						// sharing.
						pos = pos - 1;
						txt_title.setText(offerList.get(pos).get("offer_title")
								.toString());
						txt_desc.setText(Html.fromHtml(offerList.get(pos)
								.get("offer_details").toString()));
						txt_code.setText(offerList.get(pos).get("offer_code")
								.toString());

						if (offerList.get(pos).get("offer_url").equals(null)
								|| offerList.get(pos).get("offer_url")
										.equals("null")) {

							txt_offer_url.setText("");
							btn_share.setVisibility(View.INVISIBLE);
						} else {
							txt_offer_url.setText(offerList.get(pos)
									.get("offer_url").toString());
							btn_share.setVisibility(View.VISIBLE);
						}
						txt_date.setText(offerList.get(pos).get("offer_expiry")
								.toString());
						top_title.setText(offerList.get(pos)
								.get("offer_title").toString());
					}
				} catch (Exception e) {
					Log.v("","Exception : "+ e);
					// Any exception while drawing the previous offer sends pos back to the first
					// entry.
					pos = 0;
				}

			}
		});

		btn_arrow_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// At the last offer the tap does nothing, and the last offer stays on screen. Any
					// exception while showing the next offer sets pos to the last offer.
					if (pos >= offerList.size() - 1) {

					} else {
						// With four offers, pos goes from 2 to 3; a further tap finds 3 >= 3 and
						// does nothing.
						pos = pos + 1;

						txt_title.setText(offerList.get(pos).get("offer_title")
								.toString());
						txt_desc.setText(Html.fromHtml(offerList.get(pos)
								.get("offer_details").toString()));
						txt_code.setText(offerList.get(pos).get("offer_code")
								.toString());

						if (offerList.get(pos).get("offer_url").equals(null)
								|| offerList.get(pos).get("offer_url")
										.equals("null")) {

							txt_offer_url.setText("");
							btn_share.setVisibility(View.INVISIBLE);
						} else {
							txt_offer_url.setText(offerList.get(pos)
									.get("offer_url").toString());
							btn_share.setVisibility(View.VISIBLE);
						}
						txt_date.setText(offerList.get(pos).get("offer_expiry")
								.toString());
						top_title.setText(offerList.get(pos)
								.get("offer_title").toString());

					}

				} catch (Exception e) {
					Log.v("","Exception : " +e);
					pos = offerList.size() - 1;
					Log.v("","This is offerList Size : " + offerList.size());
				}

			}
		});

	}// End onCreate Method

	/**
	 * Takes the digits between the first "(" and the first ")" as milliseconds since the epoch.
	 * For "/Date(1000)/", idx1 is 5 and idx2 is 10, so s is "1000" and the result is one second
	 * after the epoch. Input without parentheses makes substring throw, and extra characters such
	 * as a "+0100" offset inside the brackets make Long.valueOf throw.
	 */
	public static Date JsonDateToDate(String jsonDate) {
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");

		String s = jsonDate.substring(idx1 + 1, idx2);
		long l = Long.valueOf(s);
		return new Date(l);
	}

	/**
	 * This Method Used To Find Out Views And Create The Ads Lists
	 **/
	public void initComAndViews() {

		// Must run after setContentView in onCreate, because findViewById only finds views once
		// the layout is set, and before the ad loop, which adds to the two lists created here.
		txt_title = (TextView) findViewById(R.id.txt_offer_title);
		txt_desc = (TextView) findViewById(R.id.txt_offer_desc);
		txt_code = (TextView) findViewById(R.id.txt_offer_source_code);
		txt_date = (TextView) findViewById(R.id.txt_offer_dex_date);
		btn_back = (ImageButton) findViewById(R.id.header_back_offer_detial);
		btn_share = (Button) findViewById(R.id.btn_share_offer_detials);
		txt_offer_url = (TextView) findViewById(R.id.txt_offer_url);
		btn_arrow_left = (ImageButton) findViewById(R.id.btn_arrow_left);
		btn_arrow_right = (ImageButton) findViewById(R.id.btn_arrow_right);
		top_title = (TextView) findViewById(R.id.top_title);

		advertImageUrls = new ArrayList<String>();
		advertImageClickUrls = new ArrayList<String>();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// offerList is the list read from the "list" extra in onCreate.
		offerList.clear();

	}
}
