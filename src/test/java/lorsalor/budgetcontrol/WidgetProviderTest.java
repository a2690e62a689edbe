/*
 * Robolectric tests for how the two widget providers handle broadcasts: update requests sent to
 * the companion's data service, drawing its responses, progress, change notices, refreshes, and
 * being enabled. They also cover the install and configure activities. Widgets are bound through
 * WidgetTestSupport. The companion is simulated by installing its package and broadcasting
 * response bundles, built here by response() or by RemoteServiceStandIn from the ledger file.
 * Assertions read the views the shadow AppWidgetManager inflated, and many tests blank a TextView
 * first to see whether a later broadcast redraws it.
 */
package lorsalor.budgetcontrol;

import static lorsalor.budgetcontrol.WidgetTestSupport.app;
import static lorsalor.budgetcontrol.WidgetTestSupport.broadcast;
import static lorsalor.budgetcontrol.WidgetTestSupport.installCompanion;
import static lorsalor.budgetcontrol.WidgetTestSupport.placeWidget;
import static lorsalor.budgetcontrol.WidgetTestSupport.send;
import static lorsalor.budgetcontrol.WidgetTestSupport.takeRequest;
import static lorsalor.budgetcontrol.WidgetTestSupport.text;
import static lorsalor.budgetcontrol.WidgetTestSupport.visibility;
import static lorsalor.budgetcontrol.WidgetTestSupport.widgets;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import lorsalor.handwallet.RemoteServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	/**
	 * No widget ids are passed, so the provider has to find its placed widgets itself.
	 */
	private static void update(Class<? extends BudgetControlWidgetProvider> provider) throws Exception {
		send(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, new Bundle());
	}

	/**
	 * clear() zeroes every field including milliseconds, so the result is local midnight. The
	 * month argument counts from 1, which is why 1 is subtracted for Calendar.
	 */
	private static long day(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.getTimeInMillis();
	}

	/**
	 * Builds the extras the companion would send. Category i gets amount -100 * (i + 1) and budget
	 * -1000, so names "A", "B" give -100 and -200. lastUpdate is 90 * 60000 ms, which is 1h30
	 * after midnight.
	 */
	private static Bundle response(int appWidgetId, long currency, String... names) {
		Bundle extras = new Bundle();
		extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		extras.putLong("startDate", day(2026, 12, 1));
		extras.putLong("endDate", day(2026, 12, 31));
		extras.putLong("lastUpdate", day(2026, 12, 15) + 90 * 60000);
		extras.putLong("currency", currency);
		for (int i = 0; i < names.length; i++) {
			extras.putString("category" + i + "Name", names[i]);
			extras.putDouble("category" + i + "Amount", -100 * (i + 1));
			extras.putDouble("category" + i + "Budget", -1000);
		}
		return extras;
	}

	@Test
	public void updateWithoutCompanionShowsInstallMessageAndMenuOpensInstaller() throws Exception {
		int id = placeWidget(BudgetControlWidgetProvider1.class);
		update(BudgetControlWidgetProvider1.class);

		assertEquals("Pay attention", text(id, R.id.textview_title));
		assertTrue(text(id, R.id.textview_cat1).startsWith("In order to use this widget you need first to install HandWallet."));
		// The inflated menu button fires its PendingIntent, and Robolectric records the activity
		// it starts.
		widgets().getViewFor(id).findViewById(R.id.buttonMenu).performClick();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(InstallHandWallet.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void updateSendsOneRequestForTheWidgetsOfBothProviders() throws Exception {
		installCompanion(9);
		int first = placeWidget(BudgetControlWidgetProvider1.class);
		int second = placeWidget(BudgetControlWidgetProvider2.class);
		// The update goes to provider 2 only, yet one request covers the widgets of both
		// providers.
		update(BudgetControlWidgetProvider2.class);

		Intent request = shadowOf(app()).getNextStartedService();
		// takeRequest drains the queue, so null proves exactly one service start.
		assertNull(takeRequest());
		assertEquals(new ComponentName("lorsalor.handwallet", "lorsalor.handwallet.RemoteService"), request.getComponent());
		assertArrayEquals(new int[] { first, second }, request.getIntArrayExtra("appWidgetIds"));
		assertEquals(4, request.getIntExtra("buildNumber", 0));
		assertEquals(1, request.getIntExtra("requestType", 0));
		Bundle parameters = request.getBundleExtra("parameters" + second);
		assertEquals(2, parameters.getInt("appSubType"));
		assertEquals(BudgetControlWidgetProvider2.class.getName(), parameters.getString("appClassName"));
		assertEquals(1, request.getBundleExtra("parameters" + first).getInt("appSubType"));
		// A widget with no saved categories gets 998 and 999, then zeros up to ten slots. The
		// defaults are saved too, under zero-based keys: "_1" holds 999.
		assertArrayEquals(new long[] { 998, 999, 0, 0, 0, 0, 0, 0, 0, 0 }, parameters.getLongArray("categories"));
		assertEquals(999, GeneralFunctions.loadLongElement(app(), "category" + second + "_1", -1));
		assertTrue(parameters.getBoolean("forceUpdate"));
	}

	@Test
	public void responseIsDrawnAndSavedForLaterRedraws() throws Exception {
		installCompanion(9);
		int id = placeWidget(BudgetControlWidgetProvider1.class);
		GeneralFunctions.saveLongElement_toDefaultSharedPreferences(app(), "startDate" + id, day(2026, 12, 1));
		// The end is the last millisecond of the month, because the ledger filter includes its end
		// date.
		GeneralFunctions.saveLongElement_toDefaultSharedPreferences(app(), "endDate" + id, day(2027, 1, 1) - 1);
		// A category saved in slot 2 fills the third row, next to the two defaults.
		GeneralFunctions.saveLongElement_toDefaultSharedPreferences(app(), "category" + id + "_2", 5);
		GeneralFunctions.saveLongElement_toDefaultSharedPreferences(app(), "currency" + id, 47);
		update(BudgetControlWidgetProvider1.class);
		// answer broadcasts at once. idle() then delivers the broadcast to the provider.
		RemoteServiceStandIn.answer(app(), takeRequest());
		WidgetTestSupport.idle();

		assertEquals("01/12/26-31/12/26", text(id, R.id.textview_title));
		assertEquals("\u03a3", text(id, R.id.textview_title_what));
		// the default font size keeps the layout's size
		TextView title = widgets().getViewFor(id).findViewById(R.id.textview_title);
		assertEquals(app().getResources().getDimensionPixelSize(R.dimen.title_font_size), title.getTextSize(), 0.01);
		// The row sums come from the ledger file, so they change whenever that file does.
		assertEquals("Expenses: -1235", text(id, R.id.textview_cat1));
		assertEquals("Income: 5200", text(id, R.id.textview_cat2));
		assertEquals("Food: -215", text(id, R.id.textview_cat3));
		assertEquals("", text(id, R.id.textview_cat4));
		assertNotNull(((ImageView) widgets().getViewFor(id).findViewById(R.id.imageview_cat3)).getDrawable());
		assertEquals(View.VISIBLE, visibility(id, R.id.imageview_cat3));
		// A row with no category stays empty, and its icon is hidden with INVISIBLE, which keeps
		// its space.
		assertEquals(View.INVISIBLE, visibility(id, R.id.imageview_cat4));
		assertEquals(View.VISIBLE, visibility(id, R.id.linearlayout_currency));
		ImageView flag = widgets().getViewFor(id).findViewById(R.id.imageview_currency);
		// The saved currency id chooses which flag drawable is shown.
		assertEquals(R.drawable.countries_united_kingdom, shadowOf(flag.getDrawable()).getCreatedFromResId());
		assertEquals("Last update", text(id, R.id.textview_lastupdate_label));
		// The answer stamps the current time, so only the format is checked.
		assertTrue(text(id, R.id.textview_lastupdate_date).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

		// a later redraw, with no new data, shows the same rows
		((TextView) widgets().getViewFor(id).findViewById(R.id.textview_cat2)).setText("");
		Bundle noNeed = new Bundle();
		noNeed.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// A no-need response redraws from the saved data and records response type 2.
		broadcast("lorsalor.handwallet.action.APPWIDGET_NONEEDRESPONSE_ST1", noNeed);
		assertEquals("Income: 5200", text(id, R.id.textview_cat2));
		assertEquals(2, GeneralFunctions.loadIntElement(app(), "lastResponseType" + id, 0));
	}

	@Test
	public void responseWithoutCurrencyHidesTheFlagAndMissingRatesShowTheMessage() throws Exception {
		installCompanion(9);
		int id = placeWidget(BudgetControlWidgetProvider2.class);
		// Date format "7" gives year/month/day, as the title below shows.
		GeneralFunctions.saveStringElement_toDefaultSharedPreferences(app(), "dateFormat", "7");
		broadcast("lorsalor.handwallet.action.APPWIDGET_RESPONSE_ST2", response(id, 0, "Rent"));
		assertEquals("2026/12/01-2026/12/31", text(id, R.id.textview_title));
		assertEquals("Rent: -100", text(id, R.id.textview_cat1));
		// Currency 0 hides the whole currency row with GONE, so it takes no space.
		assertEquals(View.GONE, visibility(id, R.id.linearlayout_currency));
		assertEquals("15/12/2026 01:30", text(id, R.id.textview_lastupdate_date));

		Bundle missing = response(id, 0, "Rent");
		// When this flag is set, the message replaces the rows.
		missing.putBoolean("currencyExchangeRatesMissing", true);
		broadcast("lorsalor.handwallet.action.APPWIDGET_RESPONSE_ST2", missing);
		assertTrue(text(id, R.id.textview_cat1).startsWith("Exchange rates are missing."));
	}

	@Test
	public void progressIsRedrawnOnlyWhenTheRoundedPercentChanges() throws Exception {
		installCompanion(9);
		int id = placeWidget(BudgetControlWidgetProvider1.class);
		int other = placeWidget(BudgetControlWidgetProvider1.class);
		// The other widget gets data first, so the got-request broadcast can be seen redrawing it
		// from saved values.
		broadcast("lorsalor.handwallet.action.APPWIDGET_RESPONSE_ST1", response(other, 0, "Rent"));
		Bundle got = new Bundle();
		got.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		((TextView) widgets().getViewFor(other).findViewById(R.id.textview_cat1)).setText("");
		broadcast("lorsalor.handwallet.action.APPWIDGET_GOT_REQUEST_ST1", got);
		assertEquals("Rent: -100", text(other, R.id.textview_cat1));
		// The requested widget switches to its progress bar.
		assertEquals(View.VISIBLE, visibility(id, R.id.progress_bar_linearlayout));

		// 41.6 is shown rounded as 42%. Stage 1 shows the progress image.
		sendProgress(id, 41.6f, 1);
		assertEquals("42%", text(id, R.id.textview_progress_left2));
		assertEquals(View.VISIBLE, visibility(id, R.id.progress_image));
		((TextView) widgets().getViewFor(id).findViewById(R.id.textview_progress_left2)).setText("");
		// 42.3 also rounds to 42, so nothing is redrawn and the blanked text stays empty.
		sendProgress(id, 42.3f, 2);
		assertEquals("", text(id, R.id.textview_progress_left2));
		// 42.6 rounds to 43, which forces a redraw. Drawing stage 2 hides the image with GONE.
		sendProgress(id, 42.6f, 2);
		assertEquals("43%", text(id, R.id.textview_progress_left2));
		assertEquals(View.GONE, visibility(id, R.id.progress_image));
	}

	/**
	 * Sent with the ST1 action because the widgets here belong to provider 1.
	 */
	private static void sendProgress(int id, float progress, int stage) {
		Bundle extras = new Bundle();
		extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		extras.putFloat("progress", progress);
		extras.putInt("stage", stage);
		broadcast("lorsalor.handwallet.action.APPWIDGET_STATISTICS_PROGRESS_ST1", extras);
	}

	@Test
	public void firstChangeInTheCompanionShowsTheUpdatePictureAndLaterOnesOnlyCount() throws Exception {
		installCompanion(9);
		int id = placeWidget(BudgetControlWidgetProvider1.class);
		broadcast("lorsalor.handwallet.action.APPWIDGET_RESPONSE_ST1", response(id, 0, "Rent"));
		assertEquals(View.GONE, visibility(id, R.id.linearlayout_imageview_lastupdate_update));
		Bundle change = new Bundle();
		change.putInt("changeType", 1);
		// The first change only shows the update picture over the existing data.
		send(BudgetControlWidgetProvider1.class, "lorsalor.handwallet.action.CHANGED", change);
		assertEquals(View.VISIBLE, visibility(id, R.id.linearlayout_imageview_lastupdate_update));

		((TextView) widgets().getViewFor(id).findViewById(R.id.textview_cat1)).setText("");
		// A second change only increases the counter, which has no widget id in its key, and
		// redraws nothing, so the blanked row stays empty.
		send(BudgetControlWidgetProvider1.class, "lorsalor.handwallet.action.CHANGED", change);
		assertEquals(2, GeneralFunctions.loadIntElement(app(), "numOfChanges", 0));
		assertEquals("", text(id, R.id.textview_cat1));

		// A fresh response resets the counter and hides the picture again.
		broadcast("lorsalor.handwallet.action.APPWIDGET_RESPONSE_ST1", response(id, 0, "Rent"));
		assertEquals(0, GeneralFunctions.loadIntElement(app(), "numOfChanges", -1));
		assertEquals(View.GONE, visibility(id, R.id.linearlayout_imageview_lastupdate_update));
	}

	@Test
	public void refreshOneAsksForThatWidgetAndRefreshAllForEveryWidget() throws Exception {
		installCompanion(9);
		int first = placeWidget(BudgetControlWidgetProvider1.class);
		int second = placeWidget(BudgetControlWidgetProvider2.class);
		Bundle one = new Bundle();
		// The target widget goes under "appWidgetID", not the platform extra.
		one.putInt("appWidgetID", second);
		send(BudgetControlWidgetProvider2.class, "lorsalor.handwallet.action.REFRESH_ONE", one);
		Intent request = takeRequest();
		assertArrayEquals(new int[] { second }, request.getIntArrayExtra("appWidgetIds"));
		assertEquals(2, request.getBundleExtra("parameters" + second).getInt("appSubType"));

		// Refresh-all sent to provider 1 still lists the widgets of both providers in one request.
		send(BudgetControlWidgetProvider1.class, "lorsalor.handwallet.action.REFRESH_ALL", new Bundle());
		Intent all = shadowOf(app()).getNextStartedService();
		assertArrayEquals(new int[] { first, second }, all.getIntArrayExtra("appWidgetIds"));
		assertNull(takeRequest());
	}

	@Test
	public void enabledBroadcastRedrawsTheWidgets() throws Exception {
		installCompanion(9);
		int id = placeWidget(BudgetControlWidgetProvider2.class);
		broadcast("lorsalor.handwallet.action.APPWIDGET_RESPONSE_ST2", response(id, 0, "Rent"));
		((TextView) widgets().getViewFor(id).findViewById(R.id.textview_cat1)).setText("");
		// Enabling redraws every widget from the saved data.
		send(BudgetControlWidgetProvider2.class, AppWidgetManager.ACTION_APPWIDGET_ENABLED, new Bundle());
		assertEquals("Rent: -100", text(id, R.id.textview_cat1));
	}

	@Test
	public void installerRefreshesWhenTheCompanionIsThereAndOpensTheStoreOtherwise() throws Exception {
		installCompanion(9);
		placeWidget(BudgetControlWidgetProvider1.class);
		// With the companion installed, the activity finishes during setup and asks for fresh
		// data.
		Activity installer = Robolectric.buildActivity(InstallHandWallet.class).setup().get();
		assertTrue(installer.isFinishing());
		assertNotNull(takeRequest());
	}

	@Test
	public void installerOpensTheStoreAndClosesOnReturn() throws Exception {
		ActivityController<InstallHandWallet> controller = Robolectric.buildActivity(InstallHandWallet.class).setup();
		InstallHandWallet installer = controller.get();
		// Without the companion, the activity opens the store page for the companion's package and
		// waits for the result.
		Intent store = shadowOf(installer).getNextStartedActivityForResult().intent;
		assertEquals("market://details?id=lorsalor.handwallet", store.getDataString());
		assertTrue(!installer.isFinishing());
		// A cancelled return closes the activity and starts no data request.
		shadowOf(installer).receiveResult(store, Activity.RESULT_CANCELED, null);
		assertTrue(installer.isFinishing());
		assertNull(takeRequest());
	}

	@Test
	public void configureAcceptsThePlacement() throws Exception {
		// Widget 7 is never bound, so only the activity's answer is tested.
		Intent placement = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		ConfigureActivity configure = Robolectric.buildActivity(ConfigureActivity.class, placement).setup().get();
		// The platform keeps a new widget only if configure ends with RESULT_OK and the same
		// EXTRA_APPWIDGET_ID.
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(7, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(configure.isFinishing());
	}
}
