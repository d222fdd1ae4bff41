package tmi.li.weatherwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {

	public static class Update extends Service {

		private WeatherUpdate updt = new WeatherUpdate();

		@Override
		public void onStart(Intent intent, int startId) {
			RemoteViews updateViews = buildUpdate(this);

			ComponentName thisWidget = new ComponentName(this,
					WidgetProvider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);

			manager.updateAppWidget(thisWidget, updateViews);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		public RemoteViews buildUpdate(Context context) {

			try {
				updt.getRss(_woeid);
			} catch (Exception e) {
				Log.e(TAG, "cant get Rss", e);
			}
			RemoteViews view = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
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
	public static int _hex = 0xFFFFFFFF;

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

		Log.d("Color", Color.parseColor(hex) + "");
		views.setTextColor(R.id.TextView01, Color.parseColor(hex));
		views.setTextColor(R.id.TextView02, Color.parseColor(hex));
		views.setTextColor(R.id.TextView03, Color.parseColor(hex));
		appWidgetManager.updateAppWidget(appWidgetId, views);

		_woeid = woeid;
		_hex = Color.parseColor(hex);
		Intent intent = new Intent(context, Update.class);
		context.startService(intent);
	}
}
