package lorsalor.budgetcontrol;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Collects no settings. The result, with the widget's id, is set in onCreate, and the activity
 * finishes right away.
 */
public class ConfigureActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Log.e("ConfigureActivity.onCreate", "sdfSDf");
	    
	    Intent intent = new Intent();
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
	    // Accept the widget placement right away
	    setResult(RESULT_OK, intent);
	    finish();
	}
	
}
