/*
 * Shows one news item from a list passed in the starting intent, lets the user step to the
 * previous or next item with arrow buttons, and offers a share chooser for the current item. The
 * extras supply the list under "list" and the starting position under "pos". Each entry is a map
 * read by the keys news_title, news_details, autor_name, news_url and formatted_date. The field
 * pos is shared state: the arrows change it and the share button reads it, so sharing always uses
 * the item on screen.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.UrlImageView;

/**
 * Shows News data in details
 * 
 */
public class NewsDetailScreen extends Activity {
	/**
	 * Views for the current item's fields, filled from newsList at index pos.
	 */
	private TextView txt_title, txt_desc, txt_authername, txt_newsurl,
			txt_date;
	TextView top_title;
	private ImageButton btn_back, btn_left, btn_right;
	private Button btn_share;
	private String news_title, news_desc, news_auther, news_url, news_date;
	/**
	 * The full list of news maps from the "list" extra, with the index of the item on screen. Both
	 * are set once in onCreate, after which pos is changed only by the arrow buttons and their
	 * catch blocks.
	 */
	ArrayList<HashMap<String, Object>> newsList;
	int pos;
	ArrayList<String> advertImageUrls;
	ArrayList<String> advertImageClickUrls;
	int advertIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.news_details_screen);
		initComs();
		top_title.setSelected(true);
		
		UrlImageView thumb = (UrlImageView) findViewById(R.id.iad_img_cal);
		JSONObject jobj = ItemDetails.getIads();
		Random random = new Random();
		try {

			JSONArray jArr = jobj.getJSONArray("d");
			// Chosen before the lists are filled; with an empty "d" array nextInt throws and the
			// banner is left unset.
			advertIndex = random.nextInt(jArr.length());

			for (int i = 0; i < jArr.length(); i++) {
				JSONObject c = jArr.getJSONObject(i);
				// Storing each json item in variable
				String img_url = c.getString("ImageUrl");
				String click_url = c.getString("ClickUrl");
				// Both lists share one order, so advertIndex matches image and click URL.
				advertImageClickUrls.add(click_url);
				advertImageUrls.add(img_url);
			}
			thumb.setImageDrawable(advertImageUrls.get(advertIndex));
			thumb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(advertImageClickUrls.get(advertIndex)));
					startActivity(viewIntent);
				}
			});

		} catch (Exception e1) {
			Log.v("", "Exception : " + e1);
		}
		
		// The arrow handlers only run on click, by which time pos and newsList have been set from
		// the extras below.
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// At the first item (pos 0) the left arrow does nothing; from pos 3 it moves
					// to 2 and redraws every field.
					if (pos != 0) {
						pos--;

						txt_title.setText(newsList.get(pos).get("news_title")
								.toString());
						txt_desc.setText(Html.fromHtml(newsList.get(pos)
								.get("news_details").toString()));
						txt_authername.setText(newsList.get(pos)
								.get("autor_name").toString());
						// An entry whose URL is the text "null" counts as having no URL: the URL
						// line is blanked and the share button is hidden.
						if (newsList.get(pos).get("news_url").equals(null)
								|| newsList.get(pos).get("news_url")
										.equals("null")) {
							txt_newsurl.setText("");
							btn_share.setVisibility(View.INVISIBLE);
						} else {
							txt_newsurl.setText(newsList.get(pos)
									.get("news_url").toString());
							btn_share.setVisibility(View.VISIBLE);
						}
						txt_date.setText(newsList.get(pos).get("formatted_date")
								.toString());
						top_title.setText(newsList.get(pos).get("news_title")
								.toString());
					}

				} catch (Exception e) {
					Log.v("", "Exception : " + e);
					// Any failure while redrawing, such as a missing key, resets pos to the first
					// item without redrawing it.
					pos = 0;
				}

			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// only move on while a next item exists
					if (pos < newsList.size() - 1) {
						pos++;

						txt_title.setText(newsList.get(pos).get("news_title")
								.toString());
						txt_desc.setText(Html.fromHtml(newsList.get(pos)
								.get("news_details").toString()));
						txt_authername.setText(newsList.get(pos)
								.get("autor_name").toString());
						if (newsList.get(pos).get("news_url").equals(null)
								|| newsList.get(pos).get("news_url")
										.equals("null")) {
							txt_newsurl.setText("");
							btn_share.setVisibility(View.INVISIBLE);
						} else {
							txt_newsurl.setText(newsList.get(pos)
									.get("news_url").toString());
							btn_share.setVisibility(View.VISIBLE);
						}
						txt_date.setText(newsList.get(pos).get("formatted_date")
								.toString());
						top_title.setText(newsList.get(pos).get("news_title")
								.toString());
					}

				} catch (Exception e) {
					Log.v("", "Exception : " + e);
					// On failure pos moves to the last entry, e.g. 4 with five items.
					pos = newsList.size() - 1;
				}

			}
		});
		// The title, description, date, author and URL extras are stored in fields, but the screen
		// itself is drawn from the list entry at pos below.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			news_title = extras.getString("news_title");
			news_desc = extras.getString("news_desc");
			news_date = extras.getString("news_date");
			news_auther = extras.getString("news_auth");
			news_url = extras.getString("news_url");

			pos = extras.getInt("pos");
			// The list is read as a plain object and cast back to a list of maps; the cast is
			// unchecked.
			newsList = (ArrayList<HashMap<String, Object>>) extras.get("list");

		}
		Log.v("", "==================  Length : " + newsList.size());
		// Draws the starting item with the same steps the arrow handlers use, and the description
		// is parsed as HTML.
		txt_title.setText(newsList.get(pos).get("news_title").toString());
		txt_desc.setText(Html.fromHtml(newsList.get(pos).get("news_details")
				.toString()));
		txt_authername.setText(newsList.get(pos).get("autor_name").toString());
		if (newsList.get(pos).get("news_url").equals(null)
				|| newsList.get(pos).get("news_url").equals("null")) {
			txt_newsurl.setText("");
			btn_share.setVisibility(View.INVISIBLE);
		} else {
			txt_newsurl.setText(newsList.get(pos).get("news_url").toString());
			btn_share.setVisibility(View.VISIBLE);
		}

		txt_date.setText(newsList.get(pos).get("formatted_date").toString());

		top_title.setText(newsList.get(pos).get("news_title").toString());

		// This second listener replaces the one set earlier; both only finish the activity.
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// OPEN SHARE INTENT FOR SHARING VIA MAIL AND OTHER AVAILABLE
				// MODES.

				String share_text = "\n"
						+ "<!DOCTYPE html><html><body>"
						+ "<div>"
						+ "Hello,"
						+ "<br>"
						+ "<br>"
						+ "I saw this News and thought you might be interested:"
						+ "<br>"
						+ "<br>"
						+ "<b>News Title: " + "</b>"
						+ newsList.get(pos).get("news_title").toString()
						+ "<b>"
						+ "</b>"
						+ "<br>"
						+ "<br>"
						+ "<b>News URL: " + "</b>"
						+ newsList.get(pos).get("news_url").toString()
						+ "\n"
						+ "<br>"
						+ "<b>News Details : " + "</b>"
						+ "To view details and much more, download the Example Jobs app for free on "
						+ "<a href=\"https://apps.example/ios-app\">"
						+ "iPhone"
						+ "</a>,"
						+ "<a href=\"https://apps.example/ios-app\">"
						+ "iPad" + "</a> or " + "<a href="
						+ "\"https://apps.example/android-app\"" + ">" + "Android"
						+ "</a>" + "<a>" + " devices"
						+ "\n"
						+ "\n"
						+ "<br>"
						+ "<br>"
						+ "Thanks,"
						+ "\n"
						+ "\n"
						+ "<br>"
						+ "The Team at Example Jobs"
						+ "\n"
						+ "\n"
						+ "<!DOCTYPE html><html><body><p>Follow us on "
						+ "<a href=\"https://social.example/twitter-page\" target=\"_blank\">Twitter</a>"
						+ " check us out on "
						+ "<a href=\"https://social.example/facebook-page\" target=\"_blank\">Facebook</a>"
						+ " join us "
						+ "<a href=\"http://www.google.com\" target=\"_blank\">Google+</a>"
						+ " and join the discussion in our "
						+ "<a href=\"https://social.example/linkedin-group\">LinkedIn_Group</a><div>"
						+ "<br><br>Sent from my AndroidPhone</div></body></html>";

				Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				sharingIntent.putExtra(Intent.EXTRA_TEXT,

				Html.fromHtml(share_text));

				sharingIntent
						.putExtra(Intent.EXTRA_SUBJECT,
								"Saw this news story and thought you might find it interesting... ");
				// The message/rfc822 type points the chooser at email apps, and the chooser wraps
				// this intent.
				sharingIntent.setType("message/rfc822");
				// Initialize Package Manager
				PackageManager pm = getPackageManager();
				// sendIntent is never started; it only serves to find which apps accept plain-text
				// sends, so they can be offered as extra chooser entries.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				Intent openInChooser = Intent.createChooser(sharingIntent, "");

				List<ResolveInfo> resInfo = pm.queryIntentActivities(
						sendIntent, 0);
				List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
				for (int i = 0; i < resInfo.size(); i++) {
					// Extract the label, append it, and repackage it in a
					// LabeledIntent
					ResolveInfo ri = resInfo.get(i);
					String packageName = ri.activityInfo.packageName;

					// Check for Object of searched application and adding to
					// intant
					if (packageName.contains("android.email")) {
						sharingIntent.setPackage(packageName);
					} else if (packageName.contains("twitter")
							|| packageName.contains("facebook")) {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(packageName,
								ri.activityInfo.name));
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// Check for Twitter, attach the text with intent
						if (packageName.contains("twitter")) {
							// A "twitter" package gets a short plain-text line plus the URL, and a
							// "facebook" package gets only the URL, in place of the long HTML
							// message.
							intent.putExtra(
									Intent.EXTRA_TEXT,
									"I saw this news on the Example Jobs App and thought you might be interested\n"
											+ newsList.get(pos).get("news_url")
													.toString());
						} else if (packageName.contains("facebook")) {
							intent.putExtra(Intent.EXTRA_TEXT, newsList
									.get(pos).get("news_url").toString());
						}
						// Each entry keeps the app's own label and icon, so it shows in the
						// chooser like a normal target.
						intentList.add(new LabeledIntent(intent, packageName,
								ri.loadLabel(pm), ri.icon));
					}
				}
				LabeledIntent[] extraIntents = intentList
						.toArray(new LabeledIntent[intentList.size()]);
				// The labeled intents are added to the chooser as extra initial entries beside the
				// apps that match sharingIntent.
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						extraIntents);
				startActivity(openInChooser);

			}
		});

	}

	/**
	 * Looks up every view and creates the two empty ad lists. onCreate calls it right after
	 * setContentView, before any of these fields are used.
	 */
	private void initComs() {
		txt_title = (TextView) findViewById(R.id.txt_news_title);
		txt_desc = (TextView) findViewById(R.id.txt_news_desc);
		txt_authername = (TextView) findViewById(R.id.txt_author_name);
		txt_date = (TextView) findViewById(R.id.txt_date_news_details);
		btn_share = (Button) findViewById(R.id.btn_share_news_details);
		btn_back = (ImageButton) findViewById(R.id.news_details_header_back);
		
		btn_right=(ImageButton)findViewById(R.id.btn_arrow_right);
		btn_left=(ImageButton)findViewById(R.id.btn_arrow_left);
		top_title = (TextView) findViewById(R.id.top_title);
		txt_newsurl = (TextView) findViewById(R.id.txt_newsurl);
		
		advertImageUrls = new ArrayList<String>();
		advertImageClickUrls = new ArrayList<String>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
