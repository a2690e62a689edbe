/*
 * A text-entry preference whose title may wrap onto several lines, using the title handling shared
 * in MultiLinesPreference.
 */
package lorsalor.budgetcontrol;

import android.content.Context;
import android.preference.EditTextPreference;
import android.view.View;

/**
 * A EditTextPreference whose title wraps over several lines instead of being cut to one.
 */
public class MultiLinesEditTextPreference extends EditTextPreference {

	public MultiLinesEditTextPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Must follow super.onBindView, which binds the title text.
		MultiLinesPreference.showTitleOnSeveralLines(view);
	}
}
