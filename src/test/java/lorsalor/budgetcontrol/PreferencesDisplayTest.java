/*
 * Robolectric tests of the display settings screen, PreferencesDisplay, against a widget filled by
 * a companion response. Preferences are found by title, and their change and click listeners are
 * called directly, the way the framework would call them after a user choice. Colours are picked
 * by touching the real picker dialog. Each check reads both the stored value and the redrawn
 * widget.
 */
package lorsalor.budgetcontrol;

import static lorsalor.budgetcontrol.WidgetTestSupport.app;
import static lorsalor.budgetcontrol.WidgetTestSupport.broadcast;
import static lorsalor.budgetcontrol.WidgetTestSupport.installCompanion;
import static lorsalor.budgetcontrol.WidgetTestSupport.placeWidget;
import static lorsalor.budgetcontrol.WidgetTestSupport.text;
import static lorsalor.budgetcontrol.WidgetTestSupport.widgets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesDisplayTest {

	/** A widget of provider 1 that shows one row, "Rent: -100", for December 2026. */
	static int widgetWithData() {
		installCompanion(9);
		int id = placeWidget(BudgetControlWidgetProvider1.class);
		Bundle extras = new Bundle();
		extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// GregorianCalendar months start at 0, so 11 is December.
		extras.putLong("startDate", new java.util.GregorianCalendar(2026, 11, 1).getTimeInMillis());
		extras.putLong("endDate", new java.util.GregorianCalendar(2026, 11, 31).getTimeInMillis());
		extras.putString("category0Name", "Rent");
		extras.putDouble("category0Amount", -100);
		extras.putDouble("category0Budget", -1000);
		broadcast("lorsalor.handwallet.action.APPWIDGET_RESPONSE_ST1", extras);
		return id;
	}

	static Preference byTitle(PreferenceActivity screen, int title) {
		return byTitle(screen.getPreferenceScreen(), screen.getText(title).toString());
	}

	/**
	 * Searches depth-first through nested groups and returns the first preference whose title
	 * matches, or null.
	 */
	private static Preference byTitle(PreferenceGroup group, String title) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (title.contentEquals(preference.getTitle())) {
				return preference;
			}
			if (preference instanceof PreferenceGroup) {
				Preference found = byTitle((PreferenceGroup) preference, title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the framework does with a value the user chose. */
	static void choose(Preference preference, Object value) {
		// The listener is called directly, so whatever gets stored comes from the listener's own
		// saving and not from the framework.
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	static void click(Preference preference) {
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN is enough, since both picker listeners act on any event.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Picks cyan in the open colour picker: full saturation and value, the hue halfway down. */
	private static AlertDialog pickCyan() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		float width = app().getResources().getDimension(R.dimen.ambilwarna_hsvWidth);
		float height = app().getResources().getDimension(R.dimen.ambilwarna_hsvHeight);
		// x = width clamps to saturation 1 and y = 0 gives value 1; y = height / 2 then gives hue
		// 360 × (1 - 0.5) = 180, which is cyan, 0xFF00FFFF.
		touch(dialog.findViewById(R.id.ambilwarna_viewSatBri), width, 0);
		touch(dialog.findViewById(R.id.ambilwarna_viewHue), 0, height / 2);
		return dialog;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets work posted by the button run before the checks.
		WidgetTestSupport.idle();
	}

	private static int background(AlertDialog dialog, int id) {
		return ((ColorDrawable) dialog.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void expenseColourIsPickedStoredHalfTransparentAndRedrawn() {
		int id = widgetWithData();
		PreferencesDisplay screen = Robolectric.buildActivity(PreferencesDisplay.class).setup().get();
		click(byTitle(screen, R.string.color_minus));
		AlertDialog dialog = pickCyan();
		// The old swatch keeps the stored alpha 0x80, while the picker's new colour is opaque.
		assertEquals(0x80FF8000, background(dialog, R.id.ambilwarna_warnaLama));
		assertEquals(0xFF00FFFF, background(dialog, R.id.ambilwarna_warnaBaru));
		assertEquals(0xFF00FFFF, background(dialog, R.id.ambilwarna_viewSatBri));

		((TextView) widgets().getViewFor(id).findViewById(R.id.textview_cat1)).setText("");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// The saved expense colour puts alpha 0x80 back onto the picked cyan.
		assertEquals(0x8000FFFF, GeneralFunctions.loadIntElement(app(), "minusColor", 0));
		assertEquals("Rent: -100", text(id, R.id.textview_cat1));

		click(byTitle(screen, R.string.color_plus));
		dialog = pickCyan();
		// Pressing Cancel and then cancelling the dialog both leave plusColor unstored.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		dialog.cancel();
		assertFalse(app().getSharedPreferences(app().getPackageName() + "_preferences", 0).contains("plusColor"));
	}

	@Test
	public void displaySettingsAreSavedAndRedrawTheWidget() {
		int id = widgetWithData();
		PreferencesDisplay screen = Robolectric.buildActivity(PreferencesDisplay.class).setup().get();

		choose(screen.findPreference("fontSize"), "20");
		assertEquals("20", GeneralFunctions.loadStringElement(app(), "fontSize", ""));
		TextView row = widgets().getViewFor(id).findViewById(R.id.textview_cat1);
		// The font size is stored as the string "20" and applied as 20 sp, which scaledDensity
		// converts to pixels.
		assertEquals(20 * app().getResources().getDisplayMetrics().scaledDensity, row.getTextSize(), 0.01);

		click(byTitle(screen, R.string.font_color));
		press(pickCyan(), DialogInterface.BUTTON_POSITIVE);
		// Unlike the expense colour, the font colour is stored opaque.
		assertEquals(0xFF00FFFF, GeneralFunctions.loadIntElement(app(), "fontColor", 0));
		assertEquals(0xFF00FFFF, ((TextView) widgets().getViewFor(id).findViewById(R.id.textview_cat1)).getCurrentTextColor());

		Preference backgroundColor = byTitle(screen, R.string.background_color);
		// The background colour stays disabled until background type 3 is chosen; type 2 gives a
		// fully transparent background, colour 0.
		assertFalse(backgroundColor.isEnabled());
		choose(screen.findPreference("backgroundType"), "3");
		assertTrue(backgroundColor.isEnabled());
		choose(screen.findPreference("backgroundType"), "2");
		assertEquals("2", GeneralFunctions.loadStringElement(app(), "backgroundType", ""));
		assertEquals(0, ((ColorDrawable) widgets().getViewFor(id).findViewById(R.id.main_linearlayout).getBackground()).getColor());

		choose(screen.findPreference("dateSeparator"), "2");
		assertEquals("DD-MM-YY", ((ListPreference) screen.findPreference("dateFormat")).getEntries()[1].toString());
		// With separator 2 the list entries use dashes, and the title shows the start and end
		// dates as dd-MM-yy joined by a dash.
		assertEquals("01-12-26-31-12-26", text(id, R.id.textview_title));

		choose(screen.findPreference("splitLines"), true);
		// splitLines puts the name and the amount on separate lines.
		assertEquals("Rent\n-100", text(id, R.id.textview_cat1));
	}
}
