package uk.co.dorvodor.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the sector and location lists that the data collectors save in the app files
 * sector.json and location.json (the service's answer, {"d":[{SectorId, SectorName}]} and
 * {"d":[{LocationId, LocationName}]}).
 */
public class PrepareSpinners {
	private static Context cntx;

	public PrepareSpinners(Context context) {
		// GetLocationList is static and reads through the context given here.
		cntx = context;
	}

	// sector id -> sector name
	public HashMap<String, String> sectorData() {
		return readMap("sector.json", "SectorId", "SectorName");
	}

	// location id -> location name
	public HashMap<String, String> locationData() {
		return readMap("location.json", "LocationId", "LocationName");
	}

	/**
	 * "Location" followed by the location names in the order of location.json, read afresh on
	 * every call.
	 */
	public static ArrayList<String> GetLocationList() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("Location");
		try {
			JSONArray arr = readArray("location.json");
			for (int i = 0; i < arr.length(); i++) {
				list.add(arr.getJSONObject(i).getString("LocationName"));
			}
		} catch (Exception e) {
			Log.v("PrepareSpinners", "Exception reading location.json : " + e);
		}
		return list;
	}

	private static HashMap<String, String> readMap(String file, String idTag, String nameTag) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONArray arr = readArray(file);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				map.put(item.getString(idTag), item.getString(nameTag));
			}
		} catch (Exception e) {
			Log.v("PrepareSpinners", "Exception reading " + file + " : " + e);
		}
		return map;
	}

	private static JSONArray readArray(String file) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(cntx.openFileInput(file), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		return new JSONObject(sb.toString()).getJSONArray("d");
	}
}
