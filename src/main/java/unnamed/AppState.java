/*
 * One static Activity reference that any code can read or replace.
 */
package unnamed;

import android.app.Activity;

/**
 * Holds the activity that is in front, set by the screen when it is created.
 */
public class AppState {
	public static Activity currentActivity;
}
