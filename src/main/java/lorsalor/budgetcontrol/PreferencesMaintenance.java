/*
 * Shows a read-only screen of diagnostic facts about one widget instance, identified by the
 * "appWidgetID" intent extra. onCreate reads that id before building the screen, since the
 * widget-type lookup and every stored key read here depend on it. Each row is a
 * MultiLinesPreference whose click listener returns true, so taps are consumed and change nothing.
 * Values come from the app's version constant, the installed version name of another package,
 * GeneralFunctions.findWidgetProperties, and long and int values saved per widget.
 */
package lorsalor.budgetcontrol;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The activity showing maintenance information about the widget.
 * 
 */
public class PreferencesMaintenance extends PreferenceActivity {

	// instance variables
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
	        Bundle extras = getIntent().getExtras();
			// Without extras the exception is logged and the id stays INVALID_APPWIDGET_ID, so the
			// lookups below use that value.
			appWidgetId = extras.getInt("appWidgetID");
		}
		catch(Exception ex){
			GeneralFunctions.hwErrorLog("PreferencesMaintenance.onCreate", ex.toString());
		}
		setPageTitle();
		setPreferenceScreen(createPreferenceHierarchy());
	}
	
	
	private void setPageTitle(){
	}

	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        MultiLinesPreference prefVersion = new MultiLinesPreference(this);
        prefVersion.setTitle(R.string.version);
        prefVersion.setSummary(Global.CURRENT_VERSION);
        prefVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        root.addPreference(prefVersion);
        
        MultiLinesPreference prefHWVersion = new MultiLinesPreference(this);
        prefHWVersion.setTitle(R.string.handwallet_version);
        // Version name of the named package as returned by GeneralFunctions, shown unchanged.
        String hwVersionName = GeneralFunctions.getPackageVersionName(this, "lorsalor.handwallet");
        prefHWVersion.setSummary(hwVersionName);
        prefHWVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        root.addPreference(prefHWVersion);
        
        // Only subType of the returned properties is displayed; className is not shown on this
        // screen.
        WidgetProperties widgetType = GeneralFunctions.findWidgetProperties(this, appWidgetId);
        
        MultiLinesPreference prefWidgetType = new MultiLinesPreference(this);
        prefWidgetType.setTitle(R.string.widget_type);
        prefWidgetType.setSummary(Integer.toString(widgetType.subType));
        prefWidgetType.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        root.addPreference(prefWidgetType);
        
        MultiLinesPreference prefWidgetNumber = new MultiLinesPreference(this);
        prefWidgetNumber.setTitle(R.string.widget_number);
        // The raw widget id, which is also the suffix of every stored key read on this screen.
        prefWidgetNumber.setSummary(Integer.toString(appWidgetId));
        prefWidgetNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        root.addPreference(prefWidgetNumber);
        
        MultiLinesPreference prefWidgetLastResponse = new MultiLinesPreference(this);
        prefWidgetLastResponse.setTitle(R.string.communication_with_handwallet);
        // Both timestamps default to 0 when nothing was stored, and a value of 0 or less is shown
        // as unknown rather than formatted.
        long lastRequest = GeneralFunctions.loadLongElement(this, "lastRequest" + appWidgetId, 0);
        long lastResponse = GeneralFunctions.loadLongElement(this, "lastResponse" + appWidgetId, 0);
        int lastResponseType = GeneralFunctions.loadIntElement(this, "lastResponseType" + appWidgetId, 0);
        String lastResponseTitle;
        // Response type 2 switches the label to the no-change wording; any other value, including
        // the default 0, uses the plain label.
        if (lastResponseType == 2){
        	lastResponseTitle = (String) getText(R.string.last_response_no_change);
        }
        else{
        	lastResponseTitle = (String) getText(R.string.last_response);
        }
        String lastRequestString;
        String lastResponseString;
        if (lastRequest > 0){
        	lastRequestString = GeneralFunctions.dateLong2FullString(lastRequest);
        }
        else{
        	lastRequestString = (String) getText(R.string.unknown);
        }
        if (lastResponse > 0){
        	lastResponseString = GeneralFunctions.dateLong2FullString(lastResponse);
        }
        else{
        	lastResponseString = (String) getText(R.string.unknown);
        }
        String communicationSummary;
        // Lists the earlier event first: with request 1000 and response 2000 the request lines
        // lead, while a newer request puts the response lines first; equal values, including both
        // 0, keep the request first.
        if (lastRequest <= lastResponse){
        	communicationSummary = getText(R.string.last_request_for_data) + "\n" + 
        					lastRequestString + "\n" +
        					lastResponseTitle + "\n" +
        					lastResponseString;
        }
        else {
        	communicationSummary = lastResponseTitle + "\n" + 
					lastResponseString + "\n" + 
					getText(R.string.last_request_for_data) + "\n" +
					lastRequestString;
        }
        prefWidgetLastResponse.setSummary(communicationSummary);
        prefWidgetLastResponse.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        root.addPreference(prefWidgetLastResponse);
        
        MultiLinesPreference prefLastUpdate = new MultiLinesPreference(this);
        prefLastUpdate.setTitle(R.string.last_update);
        // Same rule as the communication times: a stored time above 0 is formatted by
        // dateLong2FullString, otherwise unknown is shown.
        long lastUpdate = GeneralFunctions.loadLongElement(this, "lastUpdate" + appWidgetId, 0);
        String lastUpdateString;
        if (lastUpdate > 0){
        	lastUpdateString = GeneralFunctions.dateLong2FullString(lastUpdate);
        }
        else{
        	lastUpdateString = (String) getText(R.string.unknown);
        }
        prefLastUpdate.setSummary(lastUpdateString);
        prefLastUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        root.addPreference(prefLastUpdate);

        return root;
	}
	
}
