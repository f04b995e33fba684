/*
 * Lists locally stored jobs with an edit button and a delete button on each row, and ties both
 * buttons to the local_jobs table through DBAdapter. Each button's tag holds the row's local job
 * id. An edit click reads that job's row and opens CreateJobsSettingScreen in edit mode with the
 * job's values as extras. A delete click asks for confirmation, then removes the job row, every
 * event_table row matching its short name, shape and colour, and the list entry. The job_* fields
 * are shared scratch space filled by whichever click ran last.
 */
package uk.co.dorvodor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.dorvodor.R;
import uk.co.dorvodor.activities.CreateJobsSettingScreen;
import uk.co.dorvodor.util.ItemDetails;

public class AdapterClassForLocalJobsListview extends BaseAdapter {
	/**
	 * Static, so a newer adapter of this class replaces the list this one displays and removes
	 * from.
	 */
	private static ArrayList<ItemDetails> itemDetailsArrayList;
	DBAdapter db;
	Context cntx;
	String job_id, job_name, job_sh_name, job_shap, job_color, job_desc;

	private final LayoutInflater mInflater;
	/**
	 * One dialog is built up front and reused; each delete click replaces its message and both
	 * buttons before showing it.
	 */
	AlertDialog alertDialog;

	public AdapterClassForLocalJobsListview(Context context,
			ArrayList<ItemDetails> results) {
		this.cntx = context;
		this.db = new DBAdapter(cntx);
		mInflater = LayoutInflater.from(context);
		itemDetailsArrayList = results;
		alertDialog = new AlertDialog.Builder(context).create();

	}

	public int getCount() {
		return itemDetailsArrayList.size();
	}

	public Object getItem(int position) {
		return itemDetailsArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parentView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.local_jobs_list_row, null);
			holder.job_name = (TextView) convertView
					.findViewById(R.id.txt_job_name);
			holder.img_edit = (ImageButton) convertView
					.findViewById(R.id.icon_edit_job);
			holder.img_delete = (ImageButton) convertView
					.findViewById(R.id.icon_delete_job);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set on every bind because recycled rows move between positions; the click
		// reads the job id from the button's tag at click time, and that tag is set below for the
		// current row.
		holder.img_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v("", "Check : " + v.getTag());
				db.open();
				Cursor c = db.editGetLocalJob(String.valueOf(v.getTag()));
				// If several rows match, the loop keeps the last one; if none match, the job_*
				// fields keep the values from an earlier click.
				if (c.moveToFirst()) {
					do {
						job_id = c.getString(0);
						job_name = c.getString(1);
						job_sh_name = c.getString(2);
						job_shap = c.getString(3);
						job_color = c.getString(4);
						job_desc = c.getString(5);
					} while (c.moveToNext());
				}
				c.close();
				db.close();
				Intent i = new Intent(cntx, CreateJobsSettingScreen.class);
				i.putExtra("token", "edit");
				i.putExtra("job_id", job_id);
				i.putExtra("job_name", job_name);
				i.putExtra("job_sh_name", job_sh_name);
				i.putExtra("job_shap", job_shap);
				i.putExtra("job_color", job_color);
				i.putExtra("job_desc", job_desc);

				cntx.startActivity(i);
			}
		});
		holder.img_delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				alertDialog.setMessage(cntx
						.getString(R.string.er_list_job_delete));
				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								db.open();
								Cursor c = db.editGetLocalJob(String
										.valueOf(v.getTag()));
								if (c.moveToFirst()) {
									do {
										job_id = c.getString(0);
										job_name = c.getString(1);
										job_sh_name = c.getString(2);
										job_shap = c.getString(3);
										job_color = c.getString(4);
										job_desc = c.getString(5);
									} while (c.moveToNext());
								}
								c.close();
								// The job's short name, shape and colour are read before its row
								// is deleted, because the event deletion below matches on those
								// three values.
								db.deleteLocalJob(String.valueOf(v.getTag()));
								db.deleteEventFromDBWithMainDeletion(
										job_sh_name, job_shap, job_color);
								db.close();
								// position is the one captured when this row was last bound; after
								// removal, notifyDataSetChanged redraws the list without the
								// entry.
								itemDetailsArrayList.remove(position);
								notifyDataSetChanged();

							}
						});

				alertDialog.setButton2("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.cancel();

							}
						});
				alertDialog.show();
			}
		});
		holder.job_name.setText(itemDetailsArrayList.get(position)
				.getLocal_job_name());
		holder.img_delete.setTag(itemDetailsArrayList.get(position)
				.getLocal_job_id());
		holder.img_edit.setTag(itemDetailsArrayList.get(position)
				.getLocal_job_id());
		return convertView;
	}

	public class ViewHolder {
		TextView job_name;
		ImageButton img_edit, img_delete;
	}
}
