/*
 * A plain preference whose title may wrap; its static helper is the one the other MultiLines
 * preferences call from onBindView.
 */
package lorsalor.budgetcontrol;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

/**
 * A preference whose title wraps over several lines instead of being cut to one.
 */
public class MultiLinesPreference extends Preference {

	public MultiLinesPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		showTitleOnSeveralLines(view);
	}

	/**
	 * Shared by the other MultiLines preferences.
	 */
	static void showTitleOnSeveralLines(View view) {
		TextView title = view.findViewById(android.R.id.title);
		// Layouts with no view of id android.R.id.title are left unchanged instead of failing.
		if (title != null) {
			title.setSingleLine(false);
		}
	}
}
