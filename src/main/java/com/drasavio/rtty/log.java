/*
 * Lists logged QSOs from dbHelper, one text row each, and rebuilds the list whenever an order
 * button is pressed or the call filter text changes. show() keeps ids in step with the rows, so a
 * clicked position maps back to its database _id. edit() loads that row into a dialog. Save writes
 * the edited fields back with a freshly derived band, and Delete removes the row. Each change ends
 * with show(), so the list follows the database.
 */
package com.drasavio.rtty;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Logbook: the QSOs of dbHelper in date, call or frequency order, narrowed to one call; a row
 * opens the QSO for editing or deleting.
 */
public class log extends Activity {
	private dbHelper db;
	private int order = 0;
	private EditText call;
	private ListView list;
	/**
	 * Database _id of each listed row, by list position; show() clears and refills it together
	 * with the rows.
	 */
	private ArrayList<String> ids = new ArrayList<String>();
	/**
	 * The dialog now open, shared by the delete-all and edit handlers; field() looks its views up
	 * in it.
	 */
	private Dialog dialog;
	private SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log);
		db = new dbHelper(this);
		call = (EditText) findViewById(R.id.logcall);
		list = (ListView) findViewById(R.id.loglist);
		setOrder(R.id.sortdate, 0);
		setOrder(R.id.sortcall, 1);
		setOrder(R.id.sortfreq, 2);
		call.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				show();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edit(ids.get(position));
			}
		});
		findViewById(R.id.deleteall).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog = new Dialog(log.this);
				dialog.setContentView(R.layout.alertdialog);
				dialog.setTitle("Are you sure ?");
				((TextView) dialog.findViewById(R.id.textView1)).setText(R.string.deleteallask);
				dialog.findViewById(R.id.buttonNo).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.findViewById(R.id.buttonYes).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						db.deleteAll();
						dialog.cancel();
						show();
					}
				});
				dialog.show();
			}
		});
		show();
	}

	/**
	 * Order codes handed to getLog: 0 date, 1 call, 2 frequency, as wired in onCreate.
	 */
	private void setOrder(int button, final int neworder) {
		findViewById(button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				order = neworder;
				show();
			}
		});
	}

	private void show() {
		ArrayList<String> rows = new ArrayList<String>();
		ids.clear();
		// Every query gets the current filter text, so re-sorting keeps the narrowing.
		Cursor c = db.getLog(order, call.getText().toString());
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("_id")));
			// Fields are separated by two spaces, with frequency and band separated by one, e.g.
			// "14.08 20m  599/599". The frequency is printed as a Java float, so 14.080 shows as
			// 14.08.
			rows.add(date.format(new Date(c.getLong(c.getColumnIndex(dbHelper.DATEON)))) + "  "
					+ c.getString(c.getColumnIndex(dbHelper.CALL)) + "  "
					+ c.getFloat(c.getColumnIndex(dbHelper.FREQ)) + " " + c.getString(c.getColumnIndex(dbHelper.BAND)) + "  "
					+ c.getString(c.getColumnIndex(dbHelper.RSTS)) + "/" + c.getString(c.getColumnIndex(dbHelper.RSTR)) + "  "
					+ c.getString(c.getColumnIndex(dbHelper.NAME)));
		}
		c.close();
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private void edit(final String id) {
		Cursor c = db.getLogbyID(id);
		c.moveToFirst();
		final String[] stored = new String[15];
		// Columns are read by fixed position. Those not shown in the dialog (6, 7, 9, 11, 13, 14)
		// are handed back unchanged on save.
		for (int i = 0; i < stored.length; i++) stored[i] = c.getString(i);
		// Re-read as a float so the edit box shows the same text as the list row, e.g. 14.08.
		stored[3] = String.valueOf(c.getFloat(3));
		c.close();
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.logedit);
		dialog.setTitle(stored[0]);
		final EditText e_call = field(R.id.editcall, stored[0]);
		final EditText e_rsts = field(R.id.editrsts, stored[1]);
		final EditText e_name = field(R.id.editname, stored[2]);
		final EditText e_freq = field(R.id.editfreq, stored[3]);
		final EditText e_rstr = field(R.id.editrstr, stored[4]);
		final EditText e_qth = field(R.id.editqth, stored[5]);
		final EditText e_comment = field(R.id.editcomment, stored[8]);
		final EditText e_locator = field(R.id.Editlocator, stored[12]);
		dialog.findViewById(R.id.saveButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				float fr = rtty.frequency(e_freq.getText().toString());
				String band = rtty.band(fr);
				// An empty band means the text was not a usable frequency, such as 14,080; the
				// dialog stays open for another try.
				if (band.length() < 1) {
					rtty.errorDialog(log.this, "please enter a valid frequency. Separate MHz and KHz with a dot . For example 14.070");
					return;
				}
				// The band follows the edited frequency rather than the stored one, so 14.080
				// gives 20m.
				db.updatebyID(id, e_call.getText().toString(), e_rsts.getText().toString(), e_name.getText().toString(),
						fr, e_rstr.getText().toString(), e_qth.getText().toString(),
						Long.valueOf(stored[6]), Long.valueOf(stored[7]), e_comment.getText().toString(), stored[9], band,
						stored[11], e_locator.getText().toString(), stored[13], stored[14]);
				dialog.cancel();
				show();
			}
		});
		dialog.findViewById(R.id.deleteButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				db.deleteItem(id);
				dialog.cancel();
				show();
			}
		});
		dialog.show();
	}

	/**
	 * Must run after setContentView on the current dialog, since it looks the view up there.
	 */
	private EditText field(int id, String value) {
		EditText e = (EditText) dialog.findViewById(id);
		e.setText(value);
		return e;
	}
}
