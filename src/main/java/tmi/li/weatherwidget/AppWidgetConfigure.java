package tmi.li.weatherwidget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Runs as its own Runnable: run() does the place lookup on a worker thread while a progress dialog
 * is shown.
 */
public class AppWidgetConfigure extends Activity implements Runnable {
	TextView text;
	Woeid w = new Woeid();
	String woeid = "";
	String checkedItem = "";
	String city = "";
	String selectedItem = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Log.d(TAG, "onCreate()");

		// Be sure to set the result to be CANCELED in case the user backs
		// out

		setResult(RESULT_CANCELED);

		// Set the view layout resource to use.

		setContentView(R.layout.appwidget_configure);

		// Bind the action for the save button.
		findViewById(R.id.save).setOnClickListener(mSaveOnClickListener);
		findViewById(R.id.woeid).setOnClickListener(mCityOnClickListener);

		// Find the widget id from the intent.

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		// Long-pressing this view opens the menu of places found by the last lookup.
		registerForContextMenu(findViewById(R.id.many));
	}

	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	View.OnClickListener mCityOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Context context = AppWidgetConfigure.this;

			text = findViewById(R.id.city);
			city = text.getText().toString();
			// text is left pointing at this view, which onContextItemSelected later fills with the
			// chosen place.
			text = findViewById(R.id.many);
			pd = ProgressDialog.show(context, "Updating", "Getting Woeid for ur City...", true,
					false);
			// The network call must stay off the UI thread; the handler closes the dialog when
			// run() finishes.
			Thread thread = new Thread(AppWidgetConfigure.this);
			thread.start();
			text.setText("Verify City - Press me");
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			menu.setHeaderTitle("Select City");

			// w.woeid has five slots, and those left null when fewer places were found are
			// skipped.
			for (int i = 0; i < w.woeid.length; i++) {
				if (w.woeid[i] != null)
					addMenuItem(menu, w.woeid[i], false);
			}
		} catch (Exception e) {
		}
	}

	public MenuItem addMenuItem(ContextMenu menu, String itemName,
			boolean checkable) {
		MenuItem mi = menu.add(itemName);
		mi.setCheckable(checkable);
		if (itemName.equals(checkedItem))
			mi.setChecked(true);
		return mi;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Titles have the form "woeid,admin2,admin1", so "123,A,B" keeps "123" as the woeid to
		// save.
		woeid = item.getTitle().toString().split(",")[0];
		selectedItem = item.getTitle().toString();
		text.setText(selectedItem);
		return true;
	}

	View.OnClickListener mSaveOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Context context = AppWidgetConfigure.this;

			EditText civ = findViewById(R.id.color);
			String hex = civ.getText().toString();

			// When the button is clicked, push the widget update with the
			// chosen color and woeid and return that they clicked OK.

			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);

			WidgetProvider.updateWidget(context, appWidgetManager,
					mAppWidgetId, hex, woeid);
			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	private ProgressDialog pd;
	/**
	 * Built on the UI thread, so handleMessage runs there and may touch the dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			pd.dismiss();
		}
	};

	@Override
	public void run() {
		w.getRss(city);
		// The message only signals completion, and its what value is never read.
		handler.sendEmptyMessage(0);
	}

	static final String TAG = "AppWidgetConfigure";
}
