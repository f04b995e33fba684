/*
 * Fetches a URL with HTTP GET, sending the client user name and password headers from
 * URLSContainer, and parses the body as one JSON object.
 */
package uk.co.dorvodor.parshers;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import uk.co.dorvodor.util.URLSContainer;

public class JSONParser {

	// GETs the url with the client headers and gives the answer as a JSON object, null on failure.
	public JSONObject getJSONFromUrl(String url) {
		// The HTTP status is not checked, so an error response is parsed like any other. It
		// becomes null only when the body is not JSON object text, such as a top-level JSON array,
		// or when the request itself fails.
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("ClientUserName", URLSContainer.HEADER_USER_NAME);
			httpGet.addHeader("ClientPassword", URLSContainer.HEADER_PASSWORD);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			return new JSONObject(json);
		} catch (Exception e) {
			Log.e("JSONParser", "Error getting " + url + " : " + e.toString());
			return null;
		}
	}
}
