package uk.co.dorvodor.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStreamWriter;

import org.json.JSONObject;

import uk.co.dorvodor.parshers.JSONParser;

/**
 * Started by HomeScreen when online: refreshes sector.json and location.json from the service
 * and keeps the adverts in ItemDetails.
 */
public class ServerDataCollectorEveryTime extends AsyncTask<String, Void, String> {
	private final Context cntx;

	public ServerDataCollectorEveryTime(Context context) {
		cntx = context;
	}

	@Override
	protected String doInBackground(String... params) {
		saveToFile(URLSContainer.IPADDRESS + URLSContainer.HOST + URLSContainer.SECTORs
				+ URLSContainer.JSON_TAG, "sector.json");
		saveToFile(URLSContainer.IPADDRESS + URLSContainer.HOST + URLSContainer.LOCATIONs
				+ URLSContainer.JSON_TAG, "location.json");
		// JSONParser logs a failure and gives null; the adverts held so far then stay.
		JSONObject adverts = new JSONParser().getJSONFromUrl(URLSContainer.IPADDRESS
				+ URLSContainer.HOST + "Adverts" + URLSContainer.JSON_TAG);
		if (adverts != null) {
			ItemDetails.setIads(adverts);
		}
		return null;
	}

	// The file is written only when the answer is a JSON object; otherwise the old file stays.
	private void saveToFile(String url, String file) {
		try {
			String json = new JSONParser().getJSONFromUrl(url).toString();
			OutputStreamWriter osw = new OutputStreamWriter(cntx.openFileOutput(file,
					Context.MODE_PRIVATE), "UTF-8");
			osw.write(json);
			osw.flush();
			osw.close();
		} catch (Exception e) {
			Log.v("ServerDataCollectorEveryTime", "Exception writing " + file + " : " + e);
		}
	}
}
