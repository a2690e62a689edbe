/*
 * Static helpers shared by the widget tests. They install the companion package, bind widgets to
 * providers, deliver broadcasts, and read back the services the app started and the views the
 * widgets show. Every helper that delivers something idles the main looper afterwards, so
 * receivers have finished before the caller asserts.
 */
package lorsalor.budgetcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays the launcher and the companion app's broadcasts for the tests.
 */
class WidgetTestSupport {
	static final String COMPANION = "lorsalor.handwallet";
	/**
	 * This counter is never reset here. Tests therefore use the ids that placeWidget returns
	 * rather than fixed numbers.
	 */
	static int nextWidgetId = 1;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void installCompanion(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = COMPANION;
		info.versionCode = versionCode;
		// The version name is derived from the code, so 9 gives "9.0".
		info.versionName = versionCode + ".0";
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	/** Places a widget of the given provider, as the launcher does, and returns its id. */
	static int placeWidget(Class<?> provider) {
		int id = nextWidgetId++;
		widgets().bindAppWidgetId(id, new ComponentName(app(), provider));
		return id;
	}

	/**
	 * The intent is implicit, so it reaches every registered receiver whose filter matches, which
	 * can include both providers. The extras may be null.
	 */
	static void broadcast(String action, Bundle extras) {
		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		app().sendBroadcast(intent);
		idle();
	}

	/**
	 * A broadcast addressed to one provider, as the launcher and the companion send them. Robolectric
	 * hands an explicit broadcast to every receiver whose filter matches, so it is delivered here.
	 */
	static void send(Class<? extends BudgetControlWidgetProvider> provider, String action, Bundle extras) throws Exception {
		Intent intent = new Intent(action).putExtras(extras);
		intent.setComponent(new ComponentName(app(), provider));
		// A fresh provider instance is used on each call, so nothing carries over between calls
		// except what the provider stores.
		provider.getDeclaredConstructor().newInstance().onReceive(app(), intent);
		idle();
	}

	static void idle() {
		// Runs every task already queued on the paused main looper, including pending broadcast
		// deliveries.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last request that the widget sent to the companion's data service, or null. */
	static Intent takeRequest() {
		// Drains the whole queue and keeps only the newest request. Callers that need to count
		// requests call getNextStartedService first.
		Intent last = null;
		Intent next;
		while ((next = shadowOf(app()).getNextStartedService()) != null) {
			last = next;
		}
		return last;
	}

	static String text(int widgetId, int viewId) {
		// Fails with a cast or null error if the widget has no view or the id is not a TextView.
		return ((TextView) widgets().getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	static int visibility(int widgetId, int viewId) {
		View view = widgets().getViewFor(widgetId).findViewById(viewId);
		return view.getVisibility();
	}
}
