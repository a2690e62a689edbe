/*
 * Robolectric tests of the widget drawing in GeneralFunctions, with native graphics so bitmaps
 * hold real pixels. A single category row is drawn through setCategory into RemoteViews and
 * inflated, so its text and bar bitmap can be read directly. Other tests drive whole widgets
 * through saved preferences, redraws and companion broadcasts. The checks cover average periods,
 * bar scaling and colours, date format codes, the average picture in the title, and the companion
 * version check.
 */
package lorsalor.budgetcontrol;

import static lorsalor.budgetcontrol.WidgetTestSupport.app;
import static lorsalor.budgetcontrol.WidgetTestSupport.broadcast;
import static lorsalor.budgetcontrol.WidgetTestSupport.installCompanion;
import static lorsalor.budgetcontrol.WidgetTestSupport.placeWidget;
import static lorsalor.budgetcontrol.WidgetTestSupport.text;
import static lorsalor.budgetcontrol.WidgetTestSupport.widgets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneralFunctionsTest {

	/** Draws one category row showing actions, budget and gap, and returns the widget's view. */
	private static View row(long calculateAvg, long days, double amount, double budget, double maxValue) {
		// Four distinct colours, so each bar pixel shows which kind of paint covered it.
		Global.color_minus = Color.RED;
		Global.color_minus_exception = Color.MAGENTA;
		Global.color_plus = Color.GREEN;
		Global.color_plus_exception = Color.BLUE;
		RemoteViews remoteViews = new RemoteViews(app().getPackageName(), R.layout.budgetcontrol_layout);
		GeneralFunctions.setCategory(app(), remoteViews, true, true, true, calculateAvg, days, R.id.textview_cat1, R.id.imageview_cat1,
				"Food", amount, budget, 13, Color.WHITE, false, false, maxValue);
		return remoteViews.apply(app(), new FrameLayout(app()));
	}

	private static String rowText(long calculateAvg) {
		return ((TextView) row(calculateAvg, 30, 3000, 6000, -1).findViewById(R.id.textview_cat1)).getText().toString();
	}

	private static Bitmap bar(double amount, double budget, double maxValue) {
		ImageView image = row(0, 30, amount, budget, maxValue).findViewById(R.id.imageview_cat1);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void averagesTurnThePeriodIntoAmountsPerDayWeekMonthQuarterAndYear() {
		// The row reads name: amount,budget,gap with gap = amount - budget, over 30 days. Code 0
		// keeps totals; 1 is per day, 3000 / 30 = 100; 2 per week, 100 × 7 = 700; 3 per month, 100
		// × 30.4375 = 3043.75 shown as 3043; 4 per quarter, 100 × 91.3125 = 9131.25 shown as 9131;
		// 5 per year, 100 × 365.25 = 36525.
		assertEquals("Food: 3000,6000,-3000", rowText(0));
		assertEquals("Food: 100,200,-100", rowText(1));
		assertEquals("Food: 700,1400,-700", rowText(2));
		assertEquals("Food: 3043,6087,-3043", rowText(3));
		assertEquals("Food: 9131,18262,-9131", rowText(4));
		assertEquals("Food: 36525,73050,-36525", rowText(5));
	}

	@Test
	public void barsUnderBudgetAreFilledToTheAmountWithAGuideToTheBudget() {
		// normalized to 200: the amount reaches 24 px, the guide 60 px
		Bitmap normalized = bar(-40, -100, 200);
		// The bar is 120 px wide: 40 / 200 × 120 = 24 px of fill on row 0, while the budget guide
		// on row 3 reaches 100 / 200 × 120 = 60 px.
		assertEquals(Color.RED, normalized.getPixel(10, 0));
		assertEquals(Color.TRANSPARENT, normalized.getPixel(30, 0));
		assertEquals(Color.RED, normalized.getPixel(30, 3));
		assertEquals(Color.TRANSPARENT, normalized.getPixel(70, 3));
		// against its own budget: 40% of 120 px, no guide
		Bitmap own = bar(-40, -100, -1);
		// With maxValue -1 the bar scales to its own budget: 40 / 100 × 120 = 48, so pixels 0 to
		// 47 are filled and no guide is drawn.
		assertEquals(Color.RED, own.getPixel(47, 0));
		assertEquals(Color.TRANSPARENT, own.getPixel(48, 0));
		assertEquals(Color.TRANSPARENT, own.getPixel(60, 3));
	}

	@Test
	public void overspentBarsShowTheExcessInTheExceptionColour() {
		Bitmap income = bar(150, 100, 150);
		// Income 150 over a budget of 100 at scale 150: the budget share of about 80 px (100 / 150
		// × 120) stays in the plus colour, and the excess up to pixel 119 uses the plus exception
		// colour. For the expense, 100 / 200 × 120 = 60 px splits the minus colour from the minus
		// exception colour.
		assertEquals(Color.GREEN, income.getPixel(78, 0));
		assertEquals(Color.BLUE, income.getPixel(79, 5));
		assertEquals(Color.BLUE, income.getPixel(119, 0));
		Bitmap expense = bar(-200, -100, -1);
		assertEquals(Color.RED, expense.getPixel(59, 0));
		assertEquals(Color.MAGENTA, expense.getPixel(60, 0));
	}

	@Test
	public void dateFormatsFollowTheirCodeAndSeparator() {
		// Separator codes 1, 2 and 3 give slash, dash and dot; any other code, such as 9, falls
		// back to slash.
		assertEquals("/", GeneralFunctions.findSeparator((short) 1));
		assertEquals("-", GeneralFunctions.findSeparator((short) 2));
		assertEquals(".", GeneralFunctions.findSeparator((short) 3));
		assertEquals("/", GeneralFunctions.findSeparator((short) 9));
		// Codes 1 to 9 give the day, month and year orders joined by the separator; 0 and 10 give
		// an empty pattern, and code 9 repeats code 6.
		String[] expected = { "", "dd.MM.yyyy", "dd.MM.yy", "dd.MM", "MM.dd.yyyy", "MM.dd.yy", "MM.dd", "yyyy.MM.dd", "yy.MM.dd", "MM.dd", "" };
		for (short code = 0; code <= 10; code++) {
			assertEquals(expected[code], GeneralFunctions.buildDateFormat(code, "."));
		}
	}

	@Test
	public void averageTitleShowsThePictureOfItsPeriod() {
		int id = PreferencesDisplayTest.widgetWithData();
		int[] pictures = { 0, R.drawable.avg_day, R.drawable.avg_week, R.drawable.avg_month, R.drawable.avg_quarter, R.drawable.avg_year };
		for (int average = 1; average <= 5; average++) {
			GeneralFunctions.saveLongElement_toDefaultSharedPreferences(app(), "calculateAVG" + id, average);
			GeneralFunctions.redrawAllWidgets(app(), false, -1);
			ImageView picture = widgets().getViewFor(id).findViewById(R.id.imageview_title);
			assertEquals(View.VISIBLE, picture.getVisibility());
			assertEquals(pictures[average], shadowOf(picture.getDrawable()).getCreatedFromResId());
		}
		GeneralFunctions.saveLongElement_toDefaultSharedPreferences(app(), "calculateAVG" + id, 0);
		GeneralFunctions.redrawAllWidgets(app(), false, -1);
		assertEquals(View.GONE, widgets().getViewFor(id).findViewById(R.id.imageview_title).getVisibility());
	}

	@Test
	public void averageOfAPeriodWithinOneDayCountsOneDay() {
		installCompanion(9);
		int id = placeWidget(BudgetControlWidgetProvider1.class);
		GeneralFunctions.saveLongElement_toDefaultSharedPreferences(app(), "calculateAVG" + id, 1);
		long day = new GregorianCalendar(2026, 11, 15).getTimeInMillis();
		Bundle extras = new Bundle();
		extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		extras.putLong("startDate", day);
		// The end is one millisecond short of a full day, yet the per-day average leaves -100
		// unchanged, so such a span counts as one day.
		extras.putLong("endDate", day + 86399999);
		extras.putString("category0Name", "Rent");
		extras.putDouble("category0Amount", -100);
		broadcast("lorsalor.handwallet.action.APPWIDGET_RESPONSE_ST1", extras);
		assertEquals("Rent: -100", text(id, R.id.textview_cat1));
	}

	@Test
	public void companionOlderThanVersion8AsksForAnUpgrade() {
		// Version 7 is below the widget's threshold of 8: the title becomes a warning and the
		// first row asks for an upgrade.
		installCompanion(7);
		int id = placeWidget(BudgetControlWidgetProvider2.class);
		GeneralFunctions.redrawAllWidgets(app(), false, -1);
		assertEquals("Pay attention", text(id, R.id.textview_title));
		assertTrue(text(id, R.id.textview_cat1).contains("Press the menu button to upgrade for free."));
	}
}
