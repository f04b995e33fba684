package uk.co.dorvodor.util;

public class JosnManipulator {

	/**
	 * Takes Date.toString() text ("EEE MMM dd HH:mm:ss zzz yyyy", e.g. "Tue Dec 15 10:00:00 GMT
	 * 2026") and gives the date the lists show, e.g. "15 Dec 2026". The text is rearranged as it
	 * is, so the day stays the one Date.toString() showed in the device's time zone.
	 */
	public static String changeFormateDateForList(String date) {
		String[] parts = date.trim().split("\\s+");
		return parts[2] + " " + parts[1] + " " + parts[parts.length - 1];
	}
}
