/*
 * Checks the advert banner on InfoScreen. In the first test, ServerDataCollectorEveryTime loads
 * the adverts from the stub server into ItemDetails, as HomeScreen does; the banner then shows an
 * image, and a tap opens the shown advert's ClickUrl. In the second test, an empty advert list
 * leaves the banner hidden and a tap starts nothing.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.ServerDataCollectorEveryTime;
import uk.co.dorvodor.util.UrlImageView;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
	@Test
	public void bannerLoadsAdvertAndOpensItsClickUrl() throws Exception {
		// the adverts come the way HomeScreen gets them
		ServerDataCollectorEveryTime task = new ServerDataCollectorEveryTime(RuntimeEnvironment.getApplication());
		// execute runs the fetch in the background, so the test polls the task's status until it
		// is FINISHED.
		task.execute();
		Wait.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		// The stub server serves two adverts.
		assertEquals(2, ItemDetails.getIads().getJSONArray("d").length());

		InfoScreen info = Robolectric.buildActivity(InfoScreen.class).setup().get();
		UrlImageView banner = (UrlImageView) info.findViewById(R.id.iad_img_cal);
		// The image is the banner's first child and turns visible once its picture has loaded.
		ImageView image = (ImageView) banner.getChildAt(0);
		Wait.until(() -> image.getVisibility() == View.VISIBLE);
		assertNotNull(image.getDrawable());

		banner.performClick();
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// advertIndex picks which advert the screen shows, and the URL in the view intent must be
		// that entry's ClickUrl.
		String clickUrl = ItemDetails.getIads().getJSONArray("d").getJSONObject(info.advertIndex).getString("ClickUrl");
		assertTrue(clickUrl.startsWith("http://adverts.example/"));
		assertEquals(clickUrl, view.getDataString());

		info.findViewById(R.id.info_header_back).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void noAdvertsLeavesBannerHiddenAndInert() throws Exception {
		// The empty list is set directly, so no fetch is involved.
		ItemDetails.setIads(new JSONObject("{\"d\":[]}"));
		InfoScreen info = Robolectric.buildActivity(InfoScreen.class).setup().get();
		UrlImageView banner = (UrlImageView) info.findViewById(R.id.iad_img_cal);
		// Idling lets any pending load step run before the visibility is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
		banner.performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
