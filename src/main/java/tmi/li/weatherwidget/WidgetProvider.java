/*
 * Keeps home-screen widgets showing the current weather in a chosen text colour. onUpdate and
 * updateWidget both start the Update service, whose thread builds views from a WeatherUpdate fetch
 * and pushes them to every instance of this provider. updateWidget first recolours one widget,
 * then saves the woeid and colour in static fields and private preferences, which buildUpdate
 * reads back before fetching.
 */
package tmi.li.weatherwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {

	public static class Update extends Service {

		private WeatherUpdate updt = new WeatherUpdate();

		@Override
		public void onStart(Intent intent, final int startId) {
			// the weather is fetched off the main thread, which may not use the network
			new Thread() {
				public void run() {
					RemoteViews updateViews = buildUpdate(Update.this);

					ComponentName thisWidget = new ComponentName(Update.this,
							WidgetProvider.class);
					AppWidgetManager manager = AppWidgetManager.getInstance(Update.this);

					manager.updateAppWidget(thisWidget, updateViews);
					// Stopping by start id keeps the service alive if a newer start request
					// arrived while this thread was running.
					stopSelf(startId);
				}
			}.start();
		}

		@Override
		public IBinder onBind(Intent intent) {
			// Returning null means the service cannot be bound; it only runs when started.
			return null;
		}

		public RemoteViews buildUpdate(Context context) {

			// the place and colour outlive the process in the preferences
			SharedPreferences prefs = context.getSharedPreferences(TAG,
					Context.MODE_PRIVATE);
			// Saved values win; the static fields serve as defaults when nothing has been stored
			// yet.
			_woeid = prefs.getString("woeid", _woeid);
			_hex = prefs.getInt("hex", _hex);
			try {
				updt.getRss(_woeid);
			} catch (Exception e) {
				Log.e(TAG, "cant get Rss", e);
			}
			RemoteViews view = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
			// After a failed fetch these are empty strings, which blanks the widget text.
			view.setTextViewText(R.id.TextView01, updt.current);
			view.setTextViewText(R.id.TextView02, updt.desc);
			view.setTextViewText(R.id.TextView03, updt.desc2);
			view.setTextColor(R.id.TextView01, _hex);
			view.setTextColor(R.id.TextView02, _hex);
			view.setTextColor(R.id.TextView03, _hex);
			return view;
		}
	}

	private static String TAG = "WidgetProvider";

	public static String _woeid = "";
	public static int _hex = Color.WHITE;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Intent intent = new Intent(context, Update.class);
		context.startService(intent);
	}

	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, String hex, String woeid) {

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);

		// a colour that doesn't parse keeps the one in use
		int color = _hex;
		try {
			color = Color.parseColor(hex);
		} catch (Exception e) {
		}
		Log.d("Color", color + "");
		views.setTextColor(R.id.TextView01, color);
		views.setTextColor(R.id.TextView02, color);
		views.setTextColor(R.id.TextView03, color);
		appWidgetManager.updateAppWidget(appWidgetId, views);

		_woeid = woeid;
		_hex = color;
		// Saved before the service starts so buildUpdate reads the new woeid; apply updates the
		// in-memory preferences at once and writes to disk in the background.
		context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
				.putString("woeid", _woeid).putInt("hex", _hex).apply();
		Intent intent = new Intent(context, Update.class);
		context.startService(intent);
	}
}
