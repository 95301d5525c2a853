/*
 * Geocodes the text typed into a search dialog and centres the map activity on the first match. A
 * click checks the box, dismisses the dialog and starts a background thread. That thread never
 * touches views; it posts messages whose arg1 selects a step. The handler then shows a spinner,
 * and either passes the found Address to the map activity and toasts its address lines, or toasts
 * an error string. The progress dialog field is shared between the start step and the end or error
 * step, so the start message is always sent first.
 */
package com.renbevo.android.marineweather;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renbevo.android.marineweather.activities.OffshoreWeatherMapActivity;

import java.io.IOException;
import java.util.List;

public class SearchController implements View.OnClickListener {
	private EditText searchBox = null;
	private Dialog dialog = null;
	private Thread searchJob = null;
	private OffshoreWeatherMapActivity mapActivity = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Step codes are carried in Message.arg1, not in what, and read by the handler's switch.
	 */
	private static final int START_SEARCH_MSG = 1;
	private static final int END_SEARCH_MSG = 2;
	private static final int ERROR_SEARCH_MSG = 3;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this controller,
	 * so the controller has to be built on the UI thread for the dialog and toast calls below to
	 * run there.
	 */
	private Handler searchThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case START_SEARCH_MSG:
					progressDialog = new ProgressDialog(mapActivity);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(mapActivity.getString(R.string.searching));
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;
				case END_SEARCH_MSG:
					// Relies on the dialog created by START_SEARCH_MSG; the search thread queues
					// that message before any other on this handler, so it is handled first.
					progressDialog.dismiss();
					Address address = (Address)msg.obj;
					mapActivity.show(address);
					String displayMsg = address.getAddressLine(0);
					String line1 = address.getAddressLine(1);
					String line2 = address.getAddressLine(2);
					if (line1 != null) {
						displayMsg += "\n" + line1;
					}
					if (line2 != null) {
						displayMsg += "\n" + line2;
					}
					Toast.makeText(mapActivity, displayMsg, Toast.LENGTH_SHORT).show();
					break;
				case ERROR_SEARCH_MSG:
					progressDialog.dismiss();
					Toast.makeText(mapActivity, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	
	public SearchController(Dialog dialog, EditText searchBox, OffshoreWeatherMapActivity mapActivity) {
		this.searchBox = searchBox;
		this.dialog = dialog;
		this.mapActivity = mapActivity;
	}

	public void onClick(View v) {
		// Empty or whitespace-only input returns early, leaving the dialog open and starting no
		// thread.
		if (searchBox.getText() == null || searchBox.getText().toString() == null || searchBox.getText().toString().trim().equals("")) {
			return;
		}
		dialog.dismiss();
		// Geocoder.getFromLocationName blocks on network I/O, so the lookup runs off the UI
		// thread.
		searchJob = new Thread(new SearchRunnable());
		searchJob.start();
	}
	
	/**
	 * Runs on the worker thread and ends each search with one END or ERROR message after the START
	 * one.
	 */
	class SearchRunnable implements Runnable {
		public void run() {
			Message msg = searchThreadHandler.obtainMessage();
			msg.arg1 = START_SEARCH_MSG;
			searchThreadHandler.sendMessage(msg);
			String keyword = searchBox.getText().toString();
			Geocoder geocoder = new Geocoder(mapActivity);
			try {
				// Asks for at most one result. An empty list becomes the no-results error and an
				// IOException the generic search error; the handler shows either as a toast after
				// dismissing the spinner.
				List<Address> results = geocoder.getFromLocationName(keyword, 1);
				if (results.size() == 0) {
					msg = searchThreadHandler.obtainMessage();
					msg.obj = mapActivity.getString(R.string.search_no_results);
					msg.arg1 = ERROR_SEARCH_MSG;
					searchThreadHandler.sendMessage(msg);
					return;
				}
				Address address = results.get(0);
				// A fresh Message is obtained because the earlier one was handed to the queue and
				// may already be recycled.
				msg = searchThreadHandler.obtainMessage();
				msg.arg1 = END_SEARCH_MSG;
				msg.obj = address;
				searchThreadHandler.sendMessage(msg);
			} catch (IOException e) {
				msg = searchThreadHandler.obtainMessage();
				msg.obj = mapActivity.getString(R.string.search_error);
				msg.arg1 = ERROR_SEARCH_MSG;
				searchThreadHandler.sendMessage(msg);
				return;
			}
		}
	}
}
