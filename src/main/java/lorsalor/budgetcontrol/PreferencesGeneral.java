/*
 * Builds the general settings screen for one home-screen widget instance, identified by the
 * "appWidgetID" intent extra that is appended to every preference key so each widget keeps its own
 * values. onCreate reads that id first and only then builds the hierarchy, because all keys and
 * stored summaries depend on it. Each checkbox and text handler saves the new value through
 * GeneralFunctions and then calls GeneralFunctions.updateOneWidget for the same widget id. The
 * average period is chosen in a separate picker started for a result, and onActivityResult stores
 * it, rewrites that row's summary through findCalculateAVG and refreshes the widget.
 */
package lorsalor.budgetcontrol;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;

/**
 * The activity where we set the general preferences to the widget.
 * 
 */
public class PreferencesGeneral extends PreferenceActivity {
	// Final variables
	private static final int ACTIVITY_SELECT_WHAT_TO_SHOW = 1;
	/**
	 * Request code used when starting the average-period picker; onActivityResult compares against
	 * it to decide which stored value the returned selection belongs to.
	 */
	private static final int ACTIVITY_CALCULATE_AVG = 2;
	// Instance variables
	private Context context = null;
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no extras, and the keys built
	 * below then end in that constant's value.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Kept as a field, assigned in createPreferenceHierarchy, so onActivityResult can rewrite this
	 * row's summary after the picker returns.
	 */
	private MultiLinesPreference intentPrefCalculateAverage;

	/**
	 * Reads the widget id before building the screen; calling createPreferenceHierarchy earlier
	 * would build every key from the invalid id instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listeners created later are anonymous inner classes, so they reach the activity
		// through this field rather than their own this.
		context = this;
		GeneralFunctions.hwErrorLogInfo("PreferencesGeneral.onCreate", "onCreate");
		
		try{
	        Bundle extras = getIntent().getExtras();
			// A missing key makes getInt return 0; a null extras bundle throws here, the exception
			// is logged, and the invalid id stays in place.
			appWidgetId = extras.getInt("appWidgetID");
		}
		catch(Exception ex){
			GeneralFunctions.hwErrorLog("PreferencesGeneral.onCreate", ex.toString());
		}
		setPageTitle();
		setPreferenceScreen(createPreferenceHierarchy());
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	private void setPageTitle(){
	}

	/**
	 * Returns a root screen holding one category of display options, followed by the maintenance
	 * entry, which is added to root after the category.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		PreferenceCategory preferenceCategory = new PreferenceCategory(this);
        preferenceCategory.setTitle(R.string.what_to_show);
        root.addPreference(preferenceCategory);

        MultiLinesCheckBoxPreference prefShowActions = new MultiLinesCheckBoxPreference(this);
        prefShowActions.setTitle(R.string.actions);
        prefShowActions.setDefaultValue(true);
        // Per-widget key: for widget id 7 this becomes "showActions7", so two widgets on one home
        // screen keep independent checkboxes.
        prefShowActions.setKey("showActions" + appWidgetId);
        prefShowActions.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference,
            						Object newVal) {
        		try{
	                // The checkbox delivers a Boolean; when it is null nothing is saved and the
	                // widget is not refreshed.
	                Boolean s = (Boolean) newVal;
	                if (s != null){
	                	// Stored explicitly under the same per-widget key, then the widget is
	                	// refreshed with the fixed argument set that every handler in this class
	                	// passes.
	                	GeneralFunctions.saveBooleanElement_toDefaultSharedPreferences(context, "showActions" + appWidgetId, s);
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	                	GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetId, null, View.INVISIBLE, "", 0, 2, true);
	                }
        		}
        		catch(Exception ex){
        			GeneralFunctions.hwErrorLog("PreferencesGeneral.createPreferenceHierarchy", ex.toString());
        		}
                // Returning true even after a caught exception lets the framework accept the
                // change, so the checkbox still shows its new state.
                return true;
            }
        });
        preferenceCategory.addPreference(prefShowActions);
        
        // Same save-then-refresh handler as the actions checkbox, under "showBudget" plus the
        // widget id.
        MultiLinesCheckBoxPreference prefShowBudget = new MultiLinesCheckBoxPreference(this);
        prefShowBudget.setTitle(R.string.budget);
        prefShowBudget.setKey("showBudget" + appWidgetId);
        prefShowBudget.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference,
            						Object newVal) {
        		try{
	                Boolean s = (Boolean) newVal;
	                if (s != null){
	                	GeneralFunctions.saveBooleanElement_toDefaultSharedPreferences(context, "showBudget" + appWidgetId, s);
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	                	GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetId, null, View.INVISIBLE, "", 0, 2, true);
	                }
        		}
        		catch(Exception ex){
        			GeneralFunctions.hwErrorLog("PreferencesGeneral.createPreferenceHierarchy", ex.toString());
        		}
                return true;
            }
        });
        preferenceCategory.addPreference(prefShowBudget);
        
        // Same save-then-refresh handler again, under "showGap" plus the widget id.
        MultiLinesCheckBoxPreference prefShowGap = new MultiLinesCheckBoxPreference(this);
        prefShowGap.setTitle(R.string.gap_between_actions_and_budget);
        prefShowGap.setKey("showGap" + appWidgetId);
        prefShowGap.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference,
            						Object newVal) {
        		try{
	                Boolean s = (Boolean) newVal;
	                if (s != null){
	                	GeneralFunctions.saveBooleanElement_toDefaultSharedPreferences(context, "showGap" + appWidgetId, s);
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	                	GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetId, null, View.INVISIBLE, "", 0, 2, true);
	                }
        		}
        		catch(Exception ex){
        			GeneralFunctions.hwErrorLog("PreferencesGeneral.createPreferenceHierarchy", ex.toString());
        		}
                return true;
            }
        });
        preferenceCategory.addPreference(prefShowGap);
        
        // Wrapped so that a failure while building this row is logged and the rest of the screen
        // is still built without it.
        try{
	        MultiLinesCheckBoxPreference prefCompareCategories = new MultiLinesCheckBoxPreference(this);
	        prefCompareCategories.setTitle(R.string.compare_categories);
	        prefCompareCategories.setSummary(R.string.mark_this_option_if_you_want_to_show_the_categories_proportionally);
	        prefCompareCategories.setKey("compareCategories" + appWidgetId);
	        prefCompareCategories.setDefaultValue(true);
	        prefCompareCategories.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	        	@Override
	            public boolean onPreferenceChange(Preference preference,
	            						Object newVal) {
	        		try{
		                Boolean s = (Boolean) newVal;
		                if (s != null){
		                	GeneralFunctions.saveBooleanElement_toDefaultSharedPreferences(context, "compareCategories" + appWidgetId, s);
							AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		                	GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetId, null, View.INVISIBLE, "", 0, 2, true);
		                }
	        		}
	        		catch(Exception ex){
	        			GeneralFunctions.hwErrorLog("PreferencesGeneral.createPreferenceHierarchy", ex.toString());
	        		}
	                return true;
	            }
	        });
	        preferenceCategory.addPreference(prefCompareCategories);
        }
		catch(Exception ex){
			GeneralFunctions.hwErrorLog("PreferencesGeneral.createPreferenceHierarchy", ex.toString());
		}

        // Plain row with no key: its value lives under "calculateAVG" plus the widget id and is
        // changed only through the picker and onActivityResult.
        intentPrefCalculateAverage = new MultiLinesPreference(this);
        intentPrefCalculateAverage.setTitle(R.string.calculate_average);
        
        // Defaults to 0 when nothing is stored, so a new widget shows only the "no" text in this
        // summary.
        long calculateAVG = GeneralFunctions.loadLongElement(context, "calculateAVG" + appWidgetId, 0); 
        intentPrefCalculateAverage.setSummary(findCalculateAVG(calculateAVG));

        intentPrefCalculateAverage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
        	public boolean onPreferenceClick(Preference preference) {
        		try{
	                // Opens the picker through an implicit action; if no installed activity
	                // answers it, the exception is caught and logged and the click still counts as
	                // handled.
	                Intent intent = new Intent("lorsalor.handwallet.intent.COMBO_BOX");
	                // Tells the shared picker which list of choices to show.
	                intent.putExtra("comboBoxType", Global.CBTYPE_CALCULATE_AVERAGE);
	                startActivityForResult(intent, ACTIVITY_CALCULATE_AVG);
        		}
        		catch (Exception ex) {
        			GeneralFunctions.hwErrorLog("PreferencesGeneral.createPreferenceHierarchy", ex.toString());
            	}
                return true;
            }
        });
        
        preferenceCategory.addPreference(intentPrefCalculateAverage);
        
        // Same save-then-refresh handler as the other checkboxes, under "showLastUpdate" plus the
        // widget id, checked by default.
        MultiLinesCheckBoxPreference prefShowLastUpdate = new MultiLinesCheckBoxPreference(this);
        prefShowLastUpdate.setTitle(R.string.show_last_update);
        prefShowLastUpdate.setKey("showLastUpdate" + appWidgetId);
        prefShowLastUpdate.setDefaultValue(true);
        prefShowLastUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference,
            						Object newVal) {
        		try{
	                Boolean s = (Boolean) newVal;
	                if (s != null){
	                	GeneralFunctions.saveBooleanElement_toDefaultSharedPreferences(context, "showLastUpdate" + appWidgetId, s);
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	                	GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetId, null, View.INVISIBLE, "", 0, 2, true);
	                }
        		}
        		catch(Exception ex){
        			GeneralFunctions.hwErrorLog("PreferencesGeneral.createPreferenceHierarchy", ex.toString());
        		}
                return true;
            }
        });
        preferenceCategory.addPreference(prefShowLastUpdate);

        // The catch for this whole block is empty, so any failure while building the title row
        // silently leaves the row out.
        try{
           	MultiLinesEditTextPreference prefWidgetTitle = new MultiLinesEditTextPreference(this);
               prefWidgetTitle.setTitle(R.string.widget_title);
        	// The summary starts from the title stored for this widget, or an empty string if none
        	// was saved.
        	String widgetTitle = GeneralFunctions.loadStringElement(context, "widgetTitle" + appWidgetId, "");
        	prefWidgetTitle.setSummary(widgetTitle);
        	prefWidgetTitle.setKey("widgetTitle" + appWidgetId);
        	prefWidgetTitle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            	@Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
            		try{
                        // The typed text is saved, copied into the row summary by hand, and the
                        // widget refreshed; an exception anywhere here is swallowed without
                        // logging and the change is still accepted.
                        String newTitle = (String) newVal;
                    	GeneralFunctions.saveStringElement_toDefaultSharedPreferences(context, "widgetTitle" + appWidgetId, newTitle);
                    	preference.setSummary(newTitle);
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    	GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetId, null, View.INVISIBLE, "", 0, 2, true);
            		}
            		catch (Exception e) {
					}
                    return true;
                }
            });
            preferenceCategory.addPreference(prefWidgetTitle);
        }
        catch (Exception e) {
		}
        
        // Opened directly through setIntent rather than a click listener; the id travels under the
        // same "appWidgetID" key that PreferencesMaintenance reads in its onCreate.
        MultiLinesPreference intentPrefMaintenance = new MultiLinesPreference(this);
        Intent i2 = new Intent(this, PreferencesMaintenance.class);
        i2.putExtra("appWidgetID", appWidgetId);
        intentPrefMaintenance.setIntent(i2);
        intentPrefMaintenance.setTitle(R.string.maintenance);
        root.addPreference(intentPrefMaintenance);
        
        return root;
	}
	
    /**
     * Applies a picker's result only on RESULT_OK; a cancelled picker leaves the stored value and
     * the summary unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, 
									int resultCode, 
									Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        GeneralFunctions.hwErrorLogInfo("PreferencesGeneral.onActivityResult", "requestCode=" + requestCode);
        if (requestCode == ACTIVITY_SELECT_WHAT_TO_SHOW) {
        	if (resultCode == RESULT_OK){
        		try {
					// Stores the returned "selectedID" (0 when absent) under "whatToShow" plus the
					// widget id, then refreshes the widget.
					long whatToShow = intent.getLongExtra("selectedID", 0);
		            GeneralFunctions.hwErrorLogInfo("PreferencesGeneral.onActivityResult", "whatToShow=" + whatToShow);
                    GeneralFunctions.saveLongElement_toDefaultSharedPreferences(this, "whatToShow" + appWidgetId, whatToShow);
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetId, null, View.INVISIBLE, "", 0, 2, true);
        		} 
        		catch (Exception ex) {
        			GeneralFunctions.hwErrorLog("PreferencesGeneral.onActivityResult", ex.toString());
            	}
        	}
        } else
        if (requestCode == ACTIVITY_CALCULATE_AVG) {
        	if (resultCode == RESULT_OK){
        		try {
					// Example: a picker returning 3 sets the summary to the monthly text plus the
					// note, saves 3 under "calculateAVG" plus the id, and refreshes the widget.
					long calculateAvg = intent.getLongExtra("selectedID", 0L);
		            GeneralFunctions.hwErrorLogInfo("PreferencesGeneral.onActivityResult", "calculateAvg=" + calculateAvg);
		            // The summary is updated only when the row object exists; saving and
		            // refreshing happen either way.
		            if (intentPrefCalculateAverage != null){
			        	intentPrefCalculateAverage.setSummary(findCalculateAVG(calculateAvg));
		            }
                    GeneralFunctions.saveLongElement_toDefaultSharedPreferences(this, "calculateAVG" + appWidgetId, calculateAvg);
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetId, null, View.INVISIBLE, "", 0, 2, true);
        		} 
        		catch (Exception ex) {
        			GeneralFunctions.hwErrorLog("PreferencesGeneral.onActivityResult", ex.toString());
            	}
        	}
        }
    }

    /**
     * Maps a stored period code to display text: 0 no, 1 daily, 2 weekly, 3 monthly, 4 quarterly,
     * 5 yearly; any other code returns an empty string.
     */
    private String findCalculateAVG(long calcAVG){
    	String res = "";
        if (calcAVG == 0L){
        	// getText returns a CharSequence; the cast to String holds for unstyled string
        	// resources.
        	res = (String) getText(R.string.no);
        } else if (calcAVG == 1L){
        	res = (String) getText(R.string.daily);
        } else if (calcAVG == 2L){
        	res = (String) getText(R.string.weekly);
        } else if (calcAVG == 3L){
        	res = (String) getText(R.string.monthly);
        } else if (calcAVG == 4L){
        	res = (String) getText(R.string.quarterly);
        } else if (calcAVG == 5L){
        	res = (String) getText(R.string.yearly);
        }
        // Only real periods get the explanation: 2 yields the weekly text, a blank line, then the
        // note, while 0 yields just the "no" text.
        if (calcAVG >= 1L && 
        	calcAVG <= 5L){
        	res = res + "\n\n" + getText(R.string.the_average_is_based_on_the_selected_period);
        }
    	return res;
    }
    
}
