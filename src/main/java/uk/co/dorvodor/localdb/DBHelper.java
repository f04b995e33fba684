/*
 * Creates the app's SQLite database with three tables: local_jobs, event_table and recent_search.
 * SQLiteOpenHelper is given version 1. Raising DATABASE_VERSION makes onUpgrade drop all three
 * tables and rebuild them empty, which loses every stored job, event and search.
 */
package uk.co.dorvodor.localdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. DBAdapter reads cursors by column index (select *), so the columns
 * keep the order given here.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "dorvodor.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE local_jobs (id INTEGER PRIMARY KEY AUTOINCREMENT, job_name TEXT,"
				+ " job_sh_name TEXT, job_icon TEXT, job_color TEXT, job_desc TEXT)");
		// With id at index 0, event_date is index 1, and event_image, event_shap and event_color
		// are indexes 2 to 4, which are the indexes the calendar grid reads.
		db.execSQL("CREATE TABLE event_table (id INTEGER PRIMARY KEY AUTOINCREMENT, event_date TEXT,"
				+ " event_image TEXT, event_shap TEXT, event_color TEXT, date TEXT)");
		db.execSQL("CREATE TABLE recent_search (id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS local_jobs");
		db.execSQL("DROP TABLE IF EXISTS event_table");
		db.execSQL("DROP TABLE IF EXISTS recent_search");
		onCreate(db);
	}
}
