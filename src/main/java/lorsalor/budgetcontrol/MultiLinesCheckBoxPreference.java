/*
 * A checkbox preference whose title may wrap onto several lines, using the title handling shared
 * in MultiLinesPreference.
 */
package lorsalor.budgetcontrol;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;

/**
 * A CheckBoxPreference whose title wraps over several lines instead of being cut to one.
 */
public class MultiLinesCheckBoxPreference extends CheckBoxPreference {

	public MultiLinesCheckBoxPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Must follow super.onBindView, which binds the title text.
		MultiLinesPreference.showTitleOnSeveralLines(view);
	}
}
