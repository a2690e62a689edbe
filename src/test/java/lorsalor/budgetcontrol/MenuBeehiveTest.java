/*
 * Robolectric tests of MenuBeehive, the menu that a widget's menu button opens. Each menu is
 * opened from the rendered widget's own click intent, so it carries that widget's id. Cells are
 * pressed, the activity or broadcast they start is read from the shadows, and results are fed back
 * for the cells that ask for one. Requests to the companion are drained with takeRequest, so each
 * check sees only the request caused by the step under test.
 */
package lorsalor.budgetcontrol;

import static lorsalor.budgetcontrol.WidgetTestSupport.app;
import static lorsalor.budgetcontrol.WidgetTestSupport.installCompanion;
import static lorsalor.budgetcontrol.WidgetTestSupport.placeWidget;
import static lorsalor.budgetcontrol.WidgetTestSupport.takeRequest;
import static lorsalor.budgetcontrol.WidgetTestSupport.widgets;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuBeehiveTest {

	/** Opens the menu the way a placed widget's menu button does. */
	static MenuBeehive openMenu(int widgetId) {
		// The redraw builds the widget's views, including the menu button's click action, before
		// the button is clicked.
		GeneralFunctions.redrawAllWidgets(app(), false, -1);
		widgets().getViewFor(widgetId).findViewById(R.id.buttonMenu).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return Robolectric.buildActivity(MenuBeehive.class, intent).setup().get();
	}

	private static Intent startedByCell(int widgetId, int cellId) {
		MenuBeehive menu = openMenu(widgetId);
		menu.findViewById(cellId).performClick();
		ShadowActivity shadow = shadowOf(menu);
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		// Cells that wait for a result start through startActivityForResult and the others start
		// plainly, so both queues are checked.
		return forResult != null ? forResult.intent : shadow.getNextStartedActivity();
	}

	@Test
	public void eachCellReachesItsHandler() {
		installCompanion(9);
		int id = placeWidget(BudgetControlWidgetProvider1.class);

		MenuBeehive menu = openMenu(id);
		menu.findViewById(R.id.data_selection_worlds_imageview).performClick();
		// The worlds cell closes the menu.
		assertTrue(menu.isFinishing());

		assertEquals("lorsalor.handwallet.HandWalletActivity", startedByCell(id, R.id.data_selection_accounts_imageview).getComponent().getClassName());
		assertEquals("lorsalor.handwallet.intent.NEW_ACTION", startedByCell(id, R.id.data_selection_persons_textview).getAction());
		// Currency, categories and dates ask HandWallet for a choice, passing the kind of list,
		// the current categories or the time policy as extras.
		Intent currency = startedByCell(id, R.id.data_selection_currencies_imageview);
		assertEquals("lorsalor.handwallet.intent.COMBO_BOX", currency.getAction());
		assertEquals(1005, currency.getIntExtra("comboBoxType", 0));
		Intent categories = startedByCell(id, R.id.data_selection_categories_imageview);
		assertEquals("lorsalor.handwallet.intent.PREF_CATEGORIES", categories.getAction());
		assertEquals(995, categories.getLongArrayExtra("categories")[2]);
		Intent dates = startedByCell(id, R.id.data_selection_projects_imageview);
		assertEquals("lorsalor.handwallet.intent.DATE_FROM_TO", dates.getAction());
		assertEquals(1, dates.getShortExtra("timePolicy", (short) 0));
		assertEquals(PreferencesDisplay.class.getName(), startedByCell(id, R.id.data_selection_vendors_imageview).getComponent().getClassName());
		Intent options = startedByCell(id, R.id.data_selection_options_textview);
		assertEquals(PreferencesGeneral.class.getName(), options.getComponent().getClassName());
		assertEquals(id, options.getIntExtra("appWidgetID", -1));

		// Drains the request left by earlier steps so the next take returns the one the sync cell
		// sends.
		takeRequest();
		menu = openMenu(id);
		menu.findViewById(R.id.data_selection_sync_imageview).performClick();
		assertArrayEquals(new int[] { id }, takeRequest().getIntArrayExtra("appWidgetIds"));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void manualRefreshSendsTheUpdateAsABroadcast() {
		MenuBeehive menu = Robolectric.buildActivity(MenuBeehive.class, new Intent()).setup().get();
		// With an empty intent there is no widget id, yet the refresh still sends the standard
		// widget update broadcast, opens nothing and closes.
		menu.refreshPressed1(null);
		List<Intent> sent = shadowOf(menu).getBroadcastIntents();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(menu.isFinishing());
	}

	private static void pick(MenuBeehive menu, Intent result) {
		ShadowActivity shadow = shadowOf(menu);
		// Delivers an OK result with the chosen extras to the activity last started for a result,
		// as if the user had picked.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	@Test
	public void currencyChoiceIsSavedAndOnlyThatWidgetIsAskedWithANewChangeNumber() {
		installCompanion(9);
		int other = placeWidget(BudgetControlWidgetProvider1.class);
		int id = placeWidget(BudgetControlWidgetProvider2.class);
		// Two rounds: each saved choice raises this widget's changeNum by one, first to 1 and then
		// to 2, and asks the companion again with forceUpdate.
		for (int changeNum = 1; changeNum <= 2; changeNum++) {
			MenuBeehive menu = openMenu(id);
			// Drains whatever openMenu left, so the next take is the request that the currency
			// choice sends.
			takeRequest();
			menu.findViewById(R.id.data_selection_currencies_textview).performClick();
			pick(menu, new Intent().putExtra("selectedID", 47L));

			assertEquals(47, GeneralFunctions.loadLongElement(app(), "currency" + id, 0));
			Intent request = takeRequest();
			assertArrayEquals(new int[] { id }, request.getIntArrayExtra("appWidgetIds"));
			Bundle parameters = request.getBundleExtra("parameters" + id);
			assertEquals(changeNum, parameters.getInt("changeNum"));
			assertTrue(parameters.getBoolean("forceUpdate"));
			assertEquals(2, parameters.getInt("appSubType"));
			assertEquals(47, parameters.getLong("currencyID"));
			assertTrue(menu.isFinishing());
		}
		// The other widget never got a changeNum, so only the edited widget is touched.
		assertEquals(-1, GeneralFunctions.loadIntElement(app(), "changeNum" + other, -1));
	}

	@Test
	public void datesAndChangedCategoriesAreSavedUnderTheWidgetsKeys() {
		installCompanion(9);
		int id = placeWidget(BudgetControlWidgetProvider1.class);
		MenuBeehive menu = openMenu(id);
		menu.findViewById(R.id.data_selection_projects_textview).performClick();
		pick(menu, new Intent().putExtra("timePolicy", (short) 4).putExtra("startTime", 1000L).putExtra("endTime", 2000L));
		// The result extras startTime and endTime are stored as startDate and endDate under the
		// widget id, and the request repeats the time policy.
		assertEquals(4, GeneralFunctions.loadIntElement(app(), "timePolicy" + id, 0));
		assertEquals(1000, GeneralFunctions.loadLongElement(app(), "startDate" + id, 0));
		assertEquals(2000, GeneralFunctions.loadLongElement(app(), "endDate" + id, 0));
		assertEquals(4, takeRequest().getBundleExtra("parameters" + id).getInt("timePolicy"));

		menu = openMenu(id);
		menu.findViewById(R.id.data_selection_categories_textview).performClick();
		pick(menu, new Intent().putExtra("categories", new long[] { 998, 7, 0, 0, 0, 0, 0, 0, 0, 0 }));
		// Each array slot i is saved under category<id>_<i>, zeros included.
		assertEquals(7, GeneralFunctions.loadLongElement(app(), "category" + id + "_1", -1));
		assertEquals(0, GeneralFunctions.loadLongElement(app(), "category" + id + "_2", -1));
		assertEquals(998, GeneralFunctions.loadLongElement(app(), "category" + id + "_0", -1));
		assertEquals(7, takeRequest().getBundleExtra("parameters" + id).getLongArray("categories")[1]);
		// Unlike a currency choice, saving categories leaves the menu open.
		assertFalse(menu.isFinishing());
	}

	@Test
	public void menuWithoutAWidgetCannotSaveSettings() {
		MenuBeehive menu = Robolectric.buildActivity(MenuBeehive.class, new Intent()).setup().get();
		menu.currencyPressed(null);
		pick(menu, new Intent().putExtra("selectedID", 47L));
		// Without a widget id the choice cannot be saved: a toast says so and no request goes out.
		assertEquals("Cannot save settings, please try later.", ShadowToast.getTextOfLatestToast());
		assertNull(takeRequest());
	}
}
