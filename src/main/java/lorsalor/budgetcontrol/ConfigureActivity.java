package lorsalor.budgetcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Collects no settings. The result is set in onCreate, and the activity does not finish itself.
 */
public class ConfigureActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Log.e("ConfigureActivity.onCreate", "sdfSDf");
	    
	    Intent intent = new Intent();
	    // Accept the widget placement right away
	    setResult(RESULT_OK, intent);
	}
	
}
