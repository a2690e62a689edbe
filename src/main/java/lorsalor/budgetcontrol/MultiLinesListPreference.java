/*
 * A list preference whose title may wrap onto several lines, using the title handling shared in
 * MultiLinesPreference.
 */
package lorsalor.budgetcontrol;

import android.content.Context;
import android.preference.ListPreference;
import android.view.View;

/**
 * A ListPreference whose title wraps over several lines instead of being cut to one.
 */
public class MultiLinesListPreference extends ListPreference {

	public MultiLinesListPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Must follow super.onBindView, which binds the title text.
		MultiLinesPreference.showTitleOnSeveralLines(view);
	}
}
