package tmi.li.weatherwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
	static HttpServer server;
	Application app = RuntimeEnvironment.getApplication();
	AppWidgetManager manager = AppWidgetManager.getInstance(app);

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = ServiceStandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}

	int widget() {
		int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_layout);
		// Drops any service started while creating the widget, so getNextStartedService later sees
		// only what the test's own action started.
		shadowOf(app).clearStartedServices();
		return id;
	}

	AppWidgetConfigure open(int id) {
		Intent i = new Intent(app, AppWidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return Robolectric.buildActivity(AppWidgetConfigure.class, i).setup().get();
	}

	void search(AppWidgetConfigure a, String city) throws InterruptedException {
		((TextView) a.findViewById(R.id.city)).setText(city);
		a.findViewById(R.id.woeid).performClick();
		Dialog pd = ShadowDialog.getLatestDialog();
		// Polls for up to 500 × 10 ms = 5 s, idling the main looper each time so results posted
		// back from the search get handled and can close the dialog.
		for (int i = 0; i < 500 && pd.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(pd.isShowing());
		assertEquals("Verify City - Press me", ((TextView) a.findViewById(R.id.many)).getText().toString());
	}

	ListView menu(AppWidgetConfigure a, String... places) {
		// performLongClick returns false when nothing handles it, which is how an empty place list
		// shows up later.
		assertTrue(a.findViewById(R.id.many).performLongClick());
		ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++)
			titles.add(l.getItemAtPosition(i).toString());
		assertEquals(List.of(places), titles);
		return l;
	}

	@Test
	public void configureOpensOnlyForAWidget() {
		AppWidgetConfigure a = open(widget());
		for (int v : new int[] { R.id.city, R.id.woeid, R.id.many, R.id.color, R.id.save })
			assertNotNull(a.findViewById(v));
		// The result stays cancelled until save, so leaving the screen early reports the widget as
		// not configured.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertFalse(a.isFinishing());
		// Opened without a widget id extra, the activity finishes at once.
		assertTrue(Robolectric.buildActivity(AppWidgetConfigure.class).setup().get().isFinishing());
	}

	@Test
	public void findCityPickPlaceAndSaveIt() throws Exception {
		AppWidgetConfigure a = open(widget());
		search(a, "Spring field");
		// Position 1 picks the second entry, so the label and the saved woeid become "102".
		menu(a, "101,Sangamon,Illinois", "102,Greene,Missouri", "103,Hampden,Massachusetts").performItemClick(null, 1, 0);
		assertEquals("102,Greene,Missouri", ((TextView) a.findViewById(R.id.many)).getText().toString());
		a.findViewById(R.id.save).performClick();
		assertEquals("102", WidgetProvider._woeid);
	}

	@Test
	public void laterSearchListsOnlyItsOwnPlaces() throws Exception {
		AppWidgetConfigure a = open(widget());
		search(a, "springfield");
		search(a, "New York");
		menu(a, "201,New York,New York");
		// A blank search finds no places, so the menu no longer opens.
		search(a, "");
		assertFalse(a.findViewById(R.id.many).performLongClick());
	}

	@Test
	public void saveSendsColourAndWoeidAndReturnsTheWidget() {
		int id = widget();
		AppWidgetConfigure a = open(id);
		// Sets the woeid directly, skipping the search.
		a.woeid = "101";
		((TextView) a.findViewById(R.id.color)).setText("#336699");
		a.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(a.isFinishing());
		assertEquals(WidgetProvider.Update.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(Color.parseColor("#336699"), WidgetProvider._hex);
		assertEquals("101", WidgetProvider._woeid);
		TextView t = shadowOf(manager).getViewFor(id).findViewById(R.id.TextView01);
		assertEquals(Color.parseColor("#336699"), t.getCurrentTextColor());
		// Reopening with an empty colour field still saves, and _hex keeps the earlier colour.
		a = open(id);
		((TextView) a.findViewById(R.id.color)).setText("");
		a.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(Color.parseColor("#336699"), WidgetProvider._hex);
	}

	@Test
	public void updateBroadcastStartsTheService() {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
		// Runs the queued broadcast so the provider receives it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WidgetProvider.Update.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	void assertWeather(String woeid, String... texts) throws InterruptedException {
		WidgetProvider.updateWidget(app, manager, widget(), "#FF8800", woeid);
		// the process may be killed between save and update
		WidgetProvider._woeid = "";
		WidgetProvider._hex = Color.WHITE;
		// Flags 0 and start id 1.
		WidgetProvider.Update s = Robolectric.buildService(WidgetProvider.Update.class).create().startCommand(0, 1).get();
		// Waits up to 5 s for the service to call stopSelf after fetching the weather.
		for (int i = 0; i < 500 && !shadowOf(s).isStoppedBySelf(); i++)
			Thread.sleep(10);
		assertTrue(shadowOf(s).isStoppedBySelf());
		// Applies the RemoteViews into a throwaway parent to get real views to read.
		View v = s.buildUpdate(app).apply(app, new FrameLayout(app));
		int[] ids = { R.id.TextView01, R.id.TextView02, R.id.TextView03 };
		for (int i = 0; i < 3; i++) {
			TextView t = v.findViewById(ids[i]);
			assertEquals(texts[i], t.getText().toString());
			assertEquals(Color.parseColor("#FF8800"), t.getCurrentTextColor());
		}
	}

	@Test
	public void serviceShowsTheWeather() throws InterruptedException {
		assertWeather("101", "22", "PRTLY", "CLDY");
		assertWeather("103", "7", "THNDRSTRMS", "");
		assertWeather("201", "-12", "LIGHT", "SNOW");
		assertWeather("999", "", "", "");
	}

	@Test
	public void chopStringDropsVowelsInOrderUntilFourRemain() {
		// Worked trace: SNOOZE drops the first O to SNOZE, then the second to SNZE, and stops at
		// four letters.
		assertEquals("SNZE", new WeatherUpdate().chopString("SNOOZE"));
	}
}
