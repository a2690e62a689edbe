package lorsalor.budgetcontrol;

import static lorsalor.budgetcontrol.WidgetTestSupport.installCompanion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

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
		assertEquals(AppHelper.getMainAppDownloadUri(), opened.getData());
		assertTrue(budget.isFinishing());
	}
}
