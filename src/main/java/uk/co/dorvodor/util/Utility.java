package uk.co.dorvodor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utility {

	// An alert with an OK button that dismisses it; the caller shows it.
	public static AlertDialog makeAlert(String title, String message, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	// Rounds half up to the given number of decimal places, e.g. round(12.345, 2) is 12.35.
	public static double round(double value, int places) {
		return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}
}
