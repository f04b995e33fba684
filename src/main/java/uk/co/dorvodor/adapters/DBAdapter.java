/*
 * Wraps the app's SQLite database, reached through DBHelper, with inserts, updates, deletes and
 * queries over three tables. local_jobs holds user-defined jobs, event_table holds dated events
 * tagged with a job's short name, shape and colour, and recent_search holds search keywords.
 * Callers must call open before any other method and close afterwards. Methods that return a
 * Cursor leave closing it to the caller, while the existence checks close their own cursors.
 */
package uk.co.dorvodor.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import uk.co.dorvodor.localdb.DBHelper;

public class DBAdapter {
	private final DBHelper helper;
	public static final String KEY_ROWID = "id";
	public static final String KEY_IMAGE = "event_image";
	public static final String KEY_DATE = "event_date";
	private SQLiteDatabase db;
	private final String DATABASE_TABLE = "event_table";
	private final Context context;

	public DBAdapter(Context cntx) {

		this.context = cntx;
		helper = new DBHelper(context);
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		db = helper.getWritableDatabase();
		// Foreign key enforcement in SQLite is off by default and applies per connection, so it is
		// switched on at every open.
		db.execSQL("PRAGMA foreign_keys=ON;");
		return this;
	}

	public long update_job_event(String id, String job_name,
			String job_sh_name, String job_icon, String job_color,
			String job_desc) {
		Log.v("", "thid");
		ContentValues initialValues = new ContentValues();
		initialValues.put("job_name", job_name);
		initialValues.put("job_sh_name", job_sh_name);
		initialValues.put("job_icon", job_icon);
		initialValues.put("job_color", job_color);
		initialValues.put("job_desc", job_desc);
		// Returns the number of rows changed, which is 0 when no job has that id.
		return db.update("local_jobs", initialValues, "id=?", new String[] { id });

	}
	
	public long update_job_event_in_event_table(String id, String job_shname,
			String job_icon, String job_color) {
		
		Log.v("", "====== id in method ======= : "+id);
		ContentValues initialValues = new ContentValues();
		// Events store the job short name in event_image, the job icon in event_shap and the
		// colour in event_color, the same triple that the delete and lookup methods match on.
		initialValues.put("event_image", job_shname);
		initialValues.put("event_shap", job_icon);
		initialValues.put("event_color", job_color);
		return db.update(DATABASE_TABLE, initialValues, "id=?", new String[] { id });

	}

	public long insert(String job_name, String job_sh_name, String job_icon,
			String job_color, String job_desc) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("job_name", job_name);
		initialValues.put("job_sh_name", job_sh_name);
		initialValues.put("job_icon", job_icon);
		initialValues.put("job_color", job_color);
		initialValues.put("job_desc", job_desc);

		// Returns the new row id, or -1 if SQLite rejects the insert.
		return db.insert("local_jobs", null, initialValues);
	}

	public long insert_event(String date, String event_image, String shap,
			String color, String date_last) {
		Log.v("", "Inserting last Date : " + date_last);
		ContentValues initialValues = new ContentValues();
		initialValues.put("event_date", date);
		initialValues.put("event_image", event_image);
		initialValues.put("event_shap", shap);
		initialValues.put("event_color", color);
		// The date column is the one ExistsShapAndColer matches against, separate from event_date.
		initialValues.put("date", date_last);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public long insertKeyword(String keyword) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("keyword", keyword);

		return db.insert("recent_search", null, initialValues);
	}

	public boolean deleteKeyword(String keyword) {
		try {
			// Any exception during the delete is reported as false, the same result as finding no
			// matching keyword.
			if (db.delete("recent_search", "keyword=?", new String[] { keyword }) > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}

	}

	public boolean deleteEvent(String event_date) {
		Log.v("", "From Delete : " + event_date);
		return db.delete(DATABASE_TABLE, "event_date=?", new String[] { event_date }) > 0;
	}

	public void deleteEventFromDB(String event_date, String event_image,
			String event_shap, String event_color) {
		String where = "event_date = ? AND event_image = ?"
				+ " AND event_shap = ? AND event_color = ?";
		db.delete(DATABASE_TABLE, where, new String[] { event_date,
				event_image, event_shap, event_color });

	}

	public void deleteEventFromDBWithMainDeletion(String event_image,
			String event_shap, String event_color) {
		Log.v("DBAdapter", "=========== Event Image : " + event_image);
		Log.v("DBAdapter", "=========== Event Shap : " + event_shap);
		Log.v("DBAdapter", "=========== Event color : " + event_color);

		// Deletes every event for a job regardless of its date, matching only the short name,
		// shape and colour.
		String where = "event_image = ?"
				+ " AND event_shap = ?"
				+ " AND event_color = ?";
		long result = db.delete(DATABASE_TABLE, where, new String[] {
				event_image, event_shap, event_color });

		Log.v("", "========== This is delete response : " + result);
	}

	public boolean deleteLocalJob(String rowId) {
		Log.v("", "From Delete : " + rowId);
		return db.delete("local_jobs", "id=?", new String[] { rowId }) > 0;
	}

	public Cursor editGetLocalJob(String rowId) {
		Log.v("", "From edit : " + rowId);
		// Returns every column of the job with that id; callers read values by column index, so
		// their meaning follows the table's column order.
		return db.rawQuery("select * from local_jobs"
				+ " where id=?", new String[] { rowId });
	}

	public Cursor getAllData() {
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_DATE,
				KEY_IMAGE, "event_shap", "event_color" }, null, null, null,
				null, null);
	}

	public Cursor getAllLocal_Job_Data() {
		return db.rawQuery("select * from local_jobs",
				new String[] {});
	}

	public Cursor getAllDataForRecent() {
		// Returns the newest five keywords first, by descending id; fewer rows come back when
		// fewer are stored.
		return db.rawQuery("select * from recent_search ORDER BY id DESC LIMIT 5", new String[]{});
	}

	public boolean job_Exists(String event_sh_name, String event_color,
			String event_shap) {
		boolean exist;
		Log.v("", "If Exist : name " + event_sh_name);
		Log.v("", "If Exist : event color " + event_color);
		Log.v("", "If Exist : event shap " + event_shap);
		Cursor cursor = db.rawQuery("select id from local_jobs"
				+ " where job_sh_name=? AND job_color=? AND job_icon=? ",
				new String[] { event_sh_name, event_color, event_shap });
		// True when at least one local job matches all three values; duplicate jobs still count as
		// existing.
		if (cursor.getCount() <= 0)
			exist = false;
		else
			exist = true;
		Log.v("", "============= Event Exist Or not : " + exist);

		cursor.close();
		return exist;
	}

	public boolean Exists(String event_date) {
		Cursor cursor = db.rawQuery(
				"select * from event_table where event_date= ?",
				new String[] { event_date });
		boolean exist = (cursor.getCount() > 0);
		cursor.close();
		return exist;
	}

	public Cursor gettingId(String job_shname, String job_icon, String job_color) {
		// Returns a cursor of matching local job ids positioned before the first row; the caller
		// moves and closes it.
		Cursor cursor = db.rawQuery(
				"select id from local_jobs"
						+ " where job_sh_name= ? AND job_icon=? AND job_color=?", new String[] { job_shname,
								job_icon, job_color });
		return cursor;
	}

	public boolean KeyWordExists(String keyword) {
		Cursor cursor = db.rawQuery("select * from recent_search where keyword= ?",
				new String[] { keyword });
		boolean exist = (cursor.getCount() > 0);
		cursor.close();
		return exist;
	}

	public Cursor getEventID(String event_name, String event_color,
			String event_shap) {
		Log.v("", "Event Name : " + event_color);
		return db.rawQuery(
				"select id from event_table where event_image=? AND event_color=? AND event_shap=?",
				new String[] { event_name, event_color, event_shap });
	}

	public boolean ExistsShapAndColer(String event_name, String shap,
			String color, String date) {
		Cursor cursor = db.rawQuery(
				"select id from event_table where event_image= ?"
						+ " AND event_shap=? AND event_color=? AND date=?",
				new String[] { event_name, shap, color, date });
		boolean exist = (cursor.getCount() > 0);
		cursor.close();
		return exist;
	}

	// ---retrieves a particular event---
	public Cursor getEvent(long rowId) throws SQLException {
		// rowId is a long, so joining it into the selection text gives a plain numeric comparison
		// such as id=42; the leading true asks for distinct rows.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_DATE, KEY_IMAGE }, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		// The cursor is moved to its first row before returning; when nothing matches, moveToFirst
		// returns false and the cursor stays empty.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---closes the database---
	public void close() {
		// Closing the helper closes the database opened by open, so open must be called again
		// before further use.
		helper.close();

	}
}
