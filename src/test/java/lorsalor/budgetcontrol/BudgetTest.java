/*
 * Robolectric tests of the Budget launcher screen. Each test installs a given HandWallet version
 * and places widgets through WidgetTestSupport before starting the activity. The cases are: no
 * companion, companion version 8 (too old), and version 9 with no widget, one widget, or two
 * widgets with and without the accounting package. Each case checks the explanation text, the
 * button label and what the button opens.
 */
package lorsalor.budgetcontrol;

import static lorsalor.budgetcontrol.WidgetTestSupport.installCompanion;
import static lorsalor.budgetcontrol.WidgetTestSupport.placeWidget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

	/**
	 * setup runs create, start and resume, so the screen reads installed packages and placed
	 * widgets when it starts; starting again after a change builds a fresh screen that sees the
	 * change.
	 */
	private Budget start() {
		return Robolectric.buildActivity(Budget.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	private static String text(Budget budget, int id) {
		return ((TextView) budget.findViewById(id)).getText().toString();
	}

	@Test
	public void missingCompanionAsksToInstallIt() {
		Budget budget = start();
		assertTrue(text(budget, R.id.explanations_textview).contains("you need first to install HandWallet"));
		Button button = budget.findViewById(R.id.explanations_button);
		assertEquals("Download now", button.getText().toString());
		button.performClick();
		Intent opened = shadowOf(budget).getNextStartedActivity();
		// The download button opens the store address from AppHelper and closes the screen.
		assertEquals(AppHelper.getMainAppDownloadUri(), opened.getData());
		assertTrue(budget.isFinishing());
	}

	@Test
	public void tooOldCompanionAsksForAnUpgrade() {
		// Version 8 still counts as too old here, while version 9 is accepted in the other tests.
		installCompanion(8);
		Budget budget = start();
		assertTrue(text(budget, R.id.explanations_textview).contains("install a newer version of HandWallet"));
		assertEquals("Upgrade now", ((Button) budget.findViewById(R.id.explanations_button)).getText().toString());
	}

	private static int colour(Budget budget, int id) {
		return ((ColorDrawable) budget.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void noWidgetPlacedShowsTheStepsInTabsAndTheVideo() {
		installCompanion(9);
		Budget budget = start();
		assertTrue(text(budget, R.id.explanations_textview).startsWith("The budget control widget is not yet installed"));
		assertEquals(View.VISIBLE, budget.findViewById(R.id.tabs_linearlayout).getVisibility());
		assertEquals("Press the app drawer, where you can see all the apps installed on your device.", text(budget, R.id.exp2));
		assertEquals(View.GONE, budget.findViewById(R.id.exp2a_linearlayout).getVisibility());
		assertEquals(R.drawable.budget_widget3, shadowOf(((android.widget.ImageView) budget.findViewById(R.id.icon4c)).getDrawable()).getCreatedFromResId());
		// The selected tab is yellow and the other grey; pressing tab 2 swaps the colours, hides
		// the first tab's steps and picture, and shows the second tab's text.
		assertEquals(Color.YELLOW, colour(budget, R.id.tab1_button));

		budget.findViewById(R.id.tab2_button).performClick();
		assertEquals(Color.YELLOW, colour(budget, R.id.tab2_button));
		assertEquals(Color.GRAY, colour(budget, R.id.tab1_button));
		assertEquals(View.GONE, budget.findViewById(R.id.exp2_linearlayout).getVisibility());
		assertEquals("Either long-press an empty space on your home screen, or press menu, then add.", text(budget, R.id.exp2a));
		assertEquals(View.GONE, budget.findViewById(R.id.icon4c).getVisibility());

		Button video = budget.findViewById(R.id.explanations_button);
		assertEquals("Watch a video", video.getText().toString());
		video.performClick();
		// The video button opens the full web address built by the primary form and, unlike the
		// download button, leaves the screen open.
		assertEquals("https://www.youtube.com/watch?v=4lMHyKFl5zo", shadowOf(budget).getNextStartedActivity().getDataString());
		assertFalse(budget.isFinishing());
	}

	@Test
	public void oneWidgetPlacedTellsAboutAddingMore() {
		installCompanion(9);
		// Only provider 2 is placed, so the screen sees one widget and shows neither the tabs nor
		// the button.
		placeWidget(BudgetControlWidgetProvider2.class);
		Budget budget = start();
		assertTrue(text(budget, R.id.explanations_textview).contains("is installed on the home screen"));
		assertTrue(text(budget, R.id.explanations_textview).contains("Did you know?"));
		assertEquals(View.GONE, budget.findViewById(R.id.tabs_linearlayout).getVisibility());
		assertEquals(View.GONE, budget.findViewById(R.id.explanations_button).getVisibility());
	}

	@Test
	public void twoWidgetsOfferTheAccountingWidgetUntilItIsInstalled() {
		installCompanion(9);
		placeWidget(BudgetControlWidgetProvider1.class);
		placeWidget(BudgetControlWidgetProvider2.class);
		Budget budget = start();
		assertTrue(text(budget, R.id.explanations_textview).contains("You can also download the accounting widget"));
		budget.findViewById(R.id.explanations_button).performClick();
		assertEquals(AppHelper.getAccountingDownloadUri(), shadowOf(budget).getNextStartedActivity().getData());

		// Installing the accounting package through the shadow package manager and starting again
		// removes the offer and hides the button.
		PackageInfo accounting = new PackageInfo();
		accounting.packageName = "free.accounting";
		accounting.versionCode = 1;
		shadowOf(budget.getPackageManager()).installPackage(accounting);
		budget = start();
		assertFalse(text(budget, R.id.explanations_textview).contains("accounting"));
		assertEquals(View.GONE, budget.findViewById(R.id.explanations_button).getVisibility());
	}
}
