/*
 * Walks through the app as a user would see it, with no assertions. It opens the launcher
 * activity, places one widget of each provider, and answers every data request with
 * RemoteServiceStandIn until none remain. It then resumes the launcher again. For each of these
 * screens it prints the visible texts and saves a PNG under target. Native graphics mode is needed
 * so that drawing onto a Bitmap produces real pixels.
 */
package lorsalor.budgetcontrol;

import static lorsalor.budgetcontrol.WidgetTestSupport.app;
import static lorsalor.budgetcontrol.WidgetTestSupport.installCompanion;
import static lorsalor.budgetcontrol.WidgetTestSupport.placeWidget;
import static lorsalor.budgetcontrol.WidgetTestSupport.widgets;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import lorsalor.handwallet.RemoteServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the launcher's part under Robolectric, which plays Android. Run it with
 * mvn -q test -Dtest=Start; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The MAIN and LAUNCHER intent is what a home-screen icon sends.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<Budget> launcher = Robolectric.buildActivity(Budget.class, launch).setup();
		show("Launcher screen", launcher.get().findViewById(android.R.id.content), "budget");

		// The companion must be installed before the updates. Without it, the widgets show the
		// install message instead of requesting data.
		installCompanion(9);
		int[] ids = { placeWidget(BudgetControlWidgetProvider1.class), placeWidget(BudgetControlWidgetProvider2.class) };
		WidgetTestSupport.send(BudgetControlWidgetProvider1.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, new Bundle());
		WidgetTestSupport.send(BudgetControlWidgetProvider2.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, new Bundle());
		Intent request;
		// Answering broadcasts a response for each listed widget. Idling delivers those
		// broadcasts, and the loop repeats until no started service is left, so requests made
		// while handling a response are answered too.
		while ((request = shadowOf(app()).getNextStartedService()) != null) {
			RemoteServiceStandIn.answer(app(), request);
			WidgetTestSupport.idle();
		}

		// Running onPause and onResume again lets the screen show its state now that widgets are
		// placed.
		launcher.pause().resume();
		show("Launcher screen, back from the home screen", launcher.get().findViewById(android.R.id.content), "budget-placed");
		for (int i = 0; i < ids.length; i++) {
			show("Widget " + (i + 1), widgets().getViewFor(ids[i]), "widget" + (i + 1));
		}
	}

	private static void show(String title, View view, String file) throws Exception {
		System.out.println("== " + title + " ==");
		printTexts(view);
		// The width is fixed at 480 px and the height is left unspecified, so the view takes its
		// natural height. Bitmap.createBitmap throws if that height comes out as 0.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		// the window's light background behind the launcher screen, the wallpaper behind a widget
		bitmap.eraseColor(file.startsWith("widget") ? Color.rgb(40, 60, 90) : Color.WHITE);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and each run overwrites the previous
		// image.
		try (FileOutputStream out = new FileOutputStream("target/" + file + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(saved target/" + file + ".png)");
	}

	/**
	 * Walks the tree depth-first. It skips invisible or gone subtrees completely and prints each
	 * non-empty TextView, which includes buttons, indented by two spaces.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if ((view instanceof TextView) && (((TextView) view).getText().length() > 0)) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
