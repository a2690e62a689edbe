/*
 * Robolectric tests for the per-widget general preferences screen and the maintenance screen it
 * links to. The first test opens PreferencesGeneral for a widget that already shows data, changes
 * options through the shared preference helpers, and checks the rendered widget after each change.
 * It also drives the average picker by feeding back an activity result. The second test seeds the
 * saved communication records for one widget and checks the maintenance screen's summaries.
 */
package lorsalor.budgetcontrol;

import static lorsalor.budgetcontrol.PreferencesDisplayTest.byTitle;
import static lorsalor.budgetcontrol.PreferencesDisplayTest.choose;
import static lorsalor.budgetcontrol.PreferencesDisplayTest.click;
import static lorsalor.budgetcontrol.WidgetTestSupport.app;
import static lorsalor.budgetcontrol.WidgetTestSupport.installCompanion;
import static lorsalor.budgetcontrol.WidgetTestSupport.placeWidget;
import static lorsalor.budgetcontrol.WidgetTestSupport.text;
import static lorsalor.budgetcontrol.WidgetTestSupport.widgets;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferencesGeneralTest {

	/**
	 * Both screens read the widget id from the "appWidgetID" extra, which differs in case from the
	 * platform's EXTRA_APPWIDGET_ID. setup() runs create, start and resume, so the preferences
	 * exist before findPreference is called.
	 */
	private static PreferencesGeneral open(int id) {
		Intent intent = new Intent(app(), PreferencesGeneral.class).putExtra("appWidgetID", id);
		return Robolectric.buildActivity(PreferencesGeneral.class, intent).setup().get();
	}

	@Test
	public void widgetOptionsAreSavedForThatWidgetAndRedrawIt() {
		int id = PreferencesDisplayTest.widgetWithData();
		PreferencesGeneral options = open(id);

		// Preference keys are the option name followed by the widget id, so each widget keeps its
		// own settings.
		choose(options.findPreference("showBudget" + id), true);
		choose(options.findPreference("showGap" + id), true);
		// With both options on, the row shows amount, budget and gap, so there are three values:
		// -1000 subtracted from -100 gives 900. The title line then gets one symbol per column.
		assertEquals("Rent: -100,-1000,900", text(id, R.id.textview_cat1));
		assertEquals("\u03a3\u0392\u0394", text(id, R.id.textview_title_what));

		click(byTitle(options, R.string.calculate_average));
		ShadowActivity shadow = shadowOf(options);
		// The screen starts the picker for a result instead of changing the value itself. The test
		// only checks the type number it passes.
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(1071, picker.getIntExtra("comboBoxType", 0));
		// Returning RESULT_OK with selectedID 3 is what the summary below shows as Monthly.
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectedID", 3L));
		assertEquals("Monthly\n\nThe average is based on the selected period.", byTitle(options, R.string.calculate_average).getSummary().toString());
		// 30 days: -100 a month is -101.46, its budget -1014.58
		assertEquals("Rent: -101,-1014,913", text(id, R.id.textview_cat1));
		ImageView average = widgets().getViewFor(id).findViewById(R.id.imageview_title);
		assertEquals(View.VISIBLE, average.getVisibility());
		// Choosing an average also shows the title icon, and the icon's resource depends on the
		// period chosen.
		assertEquals(R.drawable.avg_month, shadowOf(average.getDrawable()).getCreatedFromResId());

		// A custom title replaces the date range and clears the column symbols.
		choose(options.findPreference("widgetTitle" + id), "Home");
		assertEquals("Home", text(id, R.id.textview_title));
		assertEquals("", text(id, R.id.textview_title_what));

		// The maintenance entry opens its screen through the intent stored on the preference, so
		// that intent must carry the same widget id.
		Intent maintenance = byTitle(options, R.string.maintenance).getIntent();
		assertEquals(PreferencesMaintenance.class.getName(), maintenance.getComponent().getClassName());
		assertEquals(id, maintenance.getIntExtra("appWidgetID", -1));
	}

	@Test
	public void maintenanceShowsTheWidgetAndItsLastCommunicationInTimeOrder() {
		// Version 9 makes the companion's version summary "9.0".
		installCompanion(9);
		placeWidget(BudgetControlWidgetProvider1.class);
		int id = placeWidget(BudgetControlWidgetProvider2.class);
		// GregorianCalendar months start at 0, unlike the day/month/year text expected below.
		GeneralFunctions.saveLongElement_toDefaultSharedPreferences(app(), "lastResponse" + id, new GregorianCalendar(2026, 11, 15, 10, 0).getTimeInMillis());
		// Response type 2 is the one shown as "(no change)". The no-need-response broadcast in
		// WidgetProviderTest stores this same type.
		GeneralFunctions.saveIntElement_toDefaultSharedPreferences(app(), "lastResponseType" + id, 2);
		GeneralFunctions.saveLongElement_toDefaultSharedPreferences(app(), "lastRequest" + id, new GregorianCalendar(2026, 11, 15, 10, 5).getTimeInMillis());

		Intent intent = new Intent(app(), PreferencesMaintenance.class).putExtra("appWidgetID", id);
		PreferencesMaintenance maintenance = Robolectric.buildActivity(PreferencesMaintenance.class, intent).setup().get();
		assertEquals("1.0", byTitle(maintenance, R.string.version).getSummary());
		assertEquals("9.0", byTitle(maintenance, R.string.handwallet_version).getSummary());
		assertEquals("2", byTitle(maintenance, R.string.widget_type).getSummary());
		assertEquals(Integer.toString(id), byTitle(maintenance, R.string.widget_number).getSummary());
		assertEquals("Last response (no change)\n15/12/2026 10:00:00\nLast request for data\n15/12/2026 10:05:00",
				byTitle(maintenance, R.string.communication_with_handwallet).getSummary());
		// No last-update value is saved for this widget, so the screen falls back to Unknown.
		assertEquals("Unknown", byTitle(maintenance, R.string.last_update).getSummary());
	}
}
