/*
 * Shows an onboarding screen that leads the user to install the companion app, place the budget
 * widget on the home screen, or get the accounting app. On create and on every resume,
 * refreshState reads the companion app's version and the number of placed widgets. It then shows
 * the text, tabs and single explanation button that fit that case. Each case binds a new click
 * listener to that button, and the video listener reads installState, which refreshState sets
 * before binding. The two tab buttons switch between two sets of placement steps and store the
 * choice in selectedTab, so later refreshes reopen the same tab.
 */
package lorsalor.budgetcontrol;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AppState;

/**
 * Onboarding screen for the budget widget. It checks that the "lorsalor.handwallet" app is
 * installed at version 9 or later, then counts the placed widgets and shows the matching
 * instructions or offer.
 */
public class Budget extends Activity {
	// 1 = the main app is missing or outdated, 2 = the main app is installed
	private int installState = 1; 
	/**
	 * Tab whose placement steps are shown, 1 or 2. Written only by the tab buttons and read by
	 * refreshState, so a resume reopens the tab the user last picked.
	 */
	private int selectedTab = 1;
	private TextView explanationText; 
	private TextView explanationText2; 
	private Button explanationButton; 
	private Button explanationButton2; 
	private LinearLayout tabsLayout; 
	private LinearLayout exp1Layout; 
	private LinearLayout exp2Layout; 
	private LinearLayout exp2aLayout; 
	private LinearLayout exp3Layout; 
	private LinearLayout exp4Layout; 
	private Button tab1Button; 
	private Button tab2Button; 
	private TextView exp1Text;
	private TextView exp2Text;
	private TextView exp2aText;
	private TextView exp3Text;
	private TextView exp4Text;
	private ImageView icon1Image;
	private ImageView icon2Image;
	private ImageView icon2aImage;
    private ImageView icon3aImage;
    private ImageView icon4aImage;
    private ImageView icon4bImage;
    private ImageView icon4cImage;

	/**
	 * Rebuilds the screen from the current device state. It resets installState and hides the
	 * tabs, step rows and step icons before branching, because an earlier call may have shown
	 * them. Each branch then shows only what it needs.
	 */
	private void refreshState() {
		installState = 1;
		// A value of 0 or below is taken as not installed. 1 to 8 counts as too old, and 9 or more
		// as usable.
		int handWalletVersion = AppHelper.getInstalledVersion(this, "lorsalor.handwallet"); 
		tabsLayout.setVisibility(View.GONE);		explanationText2.setVisibility(View.GONE);
		explanationButton2.setVisibility(View.GONE);
		exp1Layout.setVisibility(View.GONE);
		exp2Layout.setVisibility(View.GONE);
		exp2aLayout.setVisibility(View.GONE);
	 	exp3Layout.setVisibility(View.GONE);
	 	exp4Layout.setVisibility(View.GONE);
	 	icon2aImage.setVisibility(View.GONE);
	    icon3aImage.setVisibility(View.GONE);
	    icon4aImage.setVisibility(View.GONE);
	    icon4bImage.setVisibility(View.GONE);
	    icon4cImage.setVisibility(View.GONE);
	    // not installed
	    if (handWalletVersion<=0) {
			explanationButton.setVisibility(View.VISIBLE);		
			explanationButton.setText(R.string.download_now);
			// installState is still 1 here, so a click opens the main app's download page rather
			// than a video.
			bindWatchVideoListener();
			String out1 = ""+getText(R.string.in_order_to_use_this_widget_you_need_first_to_install_handwallet); 
			explanationText.setText(out1);
	    }
	    // installed version is too old
	    else if (handWalletVersion<=8) {
			// Only versions 1 to 8 reach this branch. Version 9 and up fall through to the
			// installed branch below.
			explanationButton.setVisibility(View.VISIBLE);		
			explanationButton.setText(R.string.upgrade_now);
			bindWatchVideoListener();
			String out1 = ""+getText(R.string.in_order_to_use_this_widget_you_need_first_to_install_a_newer_version_of_handwallet); 
			explanationText.setText(out1);
	    }
		else {
			// Marks the main app as present, so the video listener plays the guide instead of
			// starting a download.
			installState = 2;
			// Stays -1 if the widget manager call throws, which sends the flow to the "not yet
			// placed" branch with the tabs.
			int widgetsTotal = -1;
			try {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
				// Widgets from both provider classes are summed. For example, 1 from the first and
				// 2 from the second gives 3, which selects the accounting offer below.
				widgetsTotal= appWidgetManager.getAppWidgetIds(new ComponentName(this, BudgetControlWidgetProvider1.class)).length;
				widgetsTotal+= appWidgetManager.getAppWidgetIds(new ComponentName(this, BudgetControlWidgetProvider2.class)).length;
			}
			catch (Exception e) {AppHelper.logError("Budget.refreshState", e.toString());}

			if (widgetsTotal<=0) {
				tabsLayout.setVisibility(View.VISIBLE);
				explanationButton.setVisibility(View.VISIBLE);
				
				// Restores the tab chosen before this refresh instead of always resetting to tab
				// 1.
				if (selectedTab==2) showTab2Content();
				else showTab1Content(); 
				bindWatchVideoListener();

				String out1 = ""+getText(R.string.the_budget_control_widget_is_not_yet_installed_on_the_home_screen_of_your_device); 
				out1 += "\n"+getText(R.string.install_the_widget_in_one_of_these_ways_depending_on_your_device);
				explanationText.setText(out1);
				explanationText.setTypeface(null,Typeface.BOLD);
				explanationButton.setText(R.string.watch_a_video);
			}
			else {
				
				// Exactly one widget placed. The button is hidden and no listener is rebound, so
				// only the tip about adding more widgets is shown.
				if (widgetsTotal<=1) {
					explanationButton.setVisibility(View.GONE);
					String out1 = ""+getText(R.string.the_budget_control_widget_is_installed_on_the_home_screen_of_your_device); 
					out1 += "\n\n";
					out1 += getText(R.string.did_you_know); out1 += "\n";
					out1 += getText(R.string.you_can_add_the_budget_control_widget_several_times_on_the_home_screen_of_your_phone_each_one_with_a_different_period_or_other_settings); 
					explanationText.setText(out1);
				}
				else {
					explanationButton.setVisibility(View.VISIBLE);
					String out1 = ""+getText(R.string.the_budget_control_widget_is_installed_on_the_home_screen_of_your_device); 
					// The accounting offer and its button appear only when that app reports
					// version 0 or below. Otherwise only the status line is shown.
					int accountingVersion = AppHelper.getInstalledVersion(this, "free.accounting"); 
					if (accountingVersion <=0) {
						out1 += "\n\n";
						out1 += getText(R.string.you_can_also_download_the_accounting_widget_it_will_let_you_see_the_current_balance_of_your_accounts);
						explanationButton.setText(R.string.download_now);
						bindDownloadAccountingListener();
						explanationButton.setVisibility(View.VISIBLE);
					}
					else {
						explanationButton.setVisibility(View.GONE);
					}
					explanationText.setText(out1);
				}

			}
		}		
	}
	/**
	 * Web fallback for the accounting offer, used when the store link cannot be opened. It picks
	 * https only above API 22 (LOLLIPOP_MR1) and http on older devices, and it logs any failure
	 * instead of throwing.
	 */
	private void installAccountingFromHW() {
		try {
			String scheme = "http://";
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) scheme = "https://"; 

			Uri uri = Uri.parse(scheme+"www.budget-maker.example/expensemanager/android.asp"); 
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		catch (Throwable t) {AppHelper.logError("Budget.installAccountingFromHW", t.toString());}
	}
	/**
	 * Web fallback for the main app, reached from bindWatchVideoListener when the download intent
	 * throws. It opens the same page as installAccountingFromHW.
	 */
	private void installFromHW() {
		try {
			String scheme = "http://";
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) scheme = "https://"; 
			Uri uri = Uri.parse(scheme+"www.budget-maker.example/expensemanager/android.asp"); 
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		catch (Throwable t) {AppHelper.logError("Budget.installFromHW", t.toString());}
	}

	private void bindDownloadAccountingListener() {
		explanationButton.setOnClickListener(
			(view) -> {
	    	 	try {
	    	 		Uri uri = AppHelper.getAccountingDownloadUri();
	        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        		startActivity(intent);
	        		// Closes the onboarding screen only after the store activity has started. If
	        		// startActivity throws, this screen stays open and the web page is tried
	        		// instead.
	        		finish();
	    	 	}
	    	 	catch (Throwable t) {
	    	 		installAccountingFromHW();
	    	 	}
			}
		);
	}	

	/**
	 * Decides what to do at click time, not when bound, by reading installState. With state 2 it
	 * plays a guide video, and otherwise it tries the store and then the web fallback.
	 */
	private void bindWatchVideoListener() {
			explanationButton.setOnClickListener(
			(view) -> {
				if (installState==2) {

					String lng = AppHelper.getLanguage();
	    		 	// A Russian locale gets its own video id, and every other language uses the
	    		 	// default one. Both are opened through site 1.
	    		 	if (lng.equals("ru")==true) playVideo(1, "Pi_uXfwVrRM");
	    		 	else playVideo(1, "4lMHyKFl5zo");

    	 		}
	    	 	else {
		    	 	try {
		    	 		Uri uri = AppHelper.getMainAppDownloadUri();
		        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        		startActivity(intent);
		        		finish();
		    	 	}
		    	 	catch (Throwable t) {
		    	 		installFromHW();
		    	 	}
	    	 	}
			}
		);
	}	
	/**
	 * Tab 1 shows four steps: home screen, app drawer, widgets tab, then dragging the widget. The
	 * long-press row exp2a stays hidden.
	 */
	private void showTab1Content() {
		tab1Button.setBackgroundColor(Color.YELLOW);
		tab2Button.setBackgroundColor(Color.GRAY); 
		exp1Layout.setVisibility(View.VISIBLE);
		exp2Layout.setVisibility(View.VISIBLE);
		exp2aLayout.setVisibility(View.GONE);
	 	exp3Layout.setVisibility(View.VISIBLE);
	 	exp4Layout.setVisibility(View.VISIBLE);
	 	icon2aImage.setVisibility(View.VISIBLE);
	    icon3aImage.setVisibility(View.VISIBLE);
	    icon4aImage.setVisibility(View.VISIBLE);
	    icon4bImage.setVisibility(View.VISIBLE);
	    icon4cImage.setVisibility(View.VISIBLE);
	    
		exp1Text.setText(R.string.press_the_home_screen);
		exp2Text.setText(R.string.press_the_app_drawer_where_you_can_see_all_the_apps_installed_on_your_device);
		exp3Text.setText(R.string.press_the_widgets_tab);
		exp4Text.setText(R.string.select_the_control_budget_widget_and_drag_it_to_an_empty_place_in_your_home_screen);
		
		icon1Image.setImageResource(R.drawable.home);
		icon2Image.setImageResource(R.drawable.app_tray);
		// icon2aImage is made visible above and hidden again here, so it ends up hidden on this
		// tab.
		icon2aImage.setVisibility(View.GONE);
		icon3aImage.setImageResource(R.drawable.widgets);
		icon4aImage.setImageResource(R.drawable.budget_widget1);
		icon4bImage.setImageResource(R.drawable.budget_widget2);
		icon4cImage.setVisibility(View.VISIBLE);
		
		String lng = AppHelper.getLanguage();
		// Both "he" and "iw" are Hebrew language codes, and either one selects the Hebrew
		// screenshot.
		if ((lng.equals("he")==true) || (lng.equals("iw")==true)) icon4cImage.setImageResource(R.drawable.budget_widget3heb);
		else icon4cImage.setImageResource(R.drawable.budget_widget3);
	}
	/**
	 * Tab 2 swaps the app-drawer row for the long-press row exp2a. It ends by hiding icon4cImage,
	 * because this path uses only three widget screenshots.
	 */
	private void showTab2Content() {
		tab1Button.setBackgroundColor(Color.GRAY);
		tab2Button.setBackgroundColor(Color.YELLOW);
		exp1Layout.setVisibility(View.VISIBLE);
		exp2Layout.setVisibility(View.GONE);
		exp2aLayout.setVisibility(View.VISIBLE);
	 	exp3Layout.setVisibility(View.VISIBLE);
	 	exp4Layout.setVisibility(View.VISIBLE);
	 	icon2aImage.setVisibility(View.VISIBLE);
	    icon3aImage.setVisibility(View.VISIBLE);
	    icon4aImage.setVisibility(View.VISIBLE);
	    icon4bImage.setVisibility(View.VISIBLE);
	    
		exp1Text.setText(R.string.press_the_home_screen);
		exp2aText.setText(R.string.either_long_press_an_empty_space_on_your_home_screen_or_press_menu_then_add);
		icon2aImage.setVisibility(View.VISIBLE);
		icon2aImage.setImageResource(R.drawable.widget1);
		exp3Text.setText(R.string.select_widgets_and_allow_the_list_to_load);
		exp4Text.setText(R.string.select_the_budget_control_widget);
		icon1Image.setImageResource(R.drawable.home);
		icon2Image.setImageResource(R.drawable.app_tray);
		icon3aImage.setImageResource(R.drawable.widget2);
		icon4aImage.setImageResource(R.drawable.widget3);
		String lng = AppHelper.getLanguage();
		// The same Hebrew check as tab 1, applied here to the second-to-last screenshot.
		if ((lng.equals("he")==true) || (lng.equals("iw")==true)) icon4bImage.setImageResource(R.drawable.widget4heb);
		else icon4bImage.setImageResource(R.drawable.widget4);
		icon4cImage.setVisibility(View.GONE);
	}
	/**
	 * Opens a video in whatever app handles ACTION_VIEW. Sites 1 to 3 build a full URL from the
	 * id, and any other site number uses the id itself as the URL.
	 */
	private void playVideo(int videoSite, String videoId) {
		try {
				AppHelper.logDebug("Budget.playVideo", "videoSite=" + videoSite);
        		// A null or empty id does nothing and shows no message.
        		if ((videoId!=null) && (videoId.length()>0)) {
        			// an unknown site opens the id as it is
        			String url = videoId;
        			if (videoSite==1) {
        				url = AppHelper.buildPrimarySiteVideoUrl(videoId);
        			}
        			else if (videoSite==2) {
        				url = AppHelper.buildSecondarySiteVideoUrl(videoId);
        			}		
        			else if (videoSite==3) {
        				url = AppHelper.buildTertiarySiteVideoUrl(videoId);
        			}		

        			Intent myIntent = new Intent(Intent.ACTION_VIEW);
        			myIntent.setData(Uri.parse(url));
        			startActivity(myIntent);
        		}	    		 	
		}
		catch (Exception e) {AppHelper.logError("Budget.playVideo", e.toString());}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		sendBroadcast(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		super.onCreate(savedInstanceState);
		AppState.currentActivity = Budget.this;
		setContentView(R.layout.budget);

		explanationText = findViewById(R.id.explanations_textview);
		explanationText2 = findViewById(R.id.explanations_textview2);
		explanationButton = findViewById(R.id.explanations_button);
		explanationButton2 = findViewById(R.id.explanations_button2);
		
		tabsLayout = findViewById(R.id.tabs_linearlayout);
		exp1Layout = findViewById(R.id.exp1_linearlayout);
		exp2Layout = findViewById(R.id.exp2_linearlayout);
		exp2aLayout = findViewById(R.id.exp2a_linearlayout);
	 	exp3Layout = findViewById(R.id.exp3_linearlayout);
	 	exp4Layout = findViewById(R.id.exp4_linearlayout);
		
		// Shown here at startup, but refreshState hides the tabs again unless no widget is placed.
		tabsLayout.setVisibility(View.VISIBLE);		
		
		exp1Text = findViewById(R.id.exp1);
		exp2Text = findViewById(R.id.exp2);
		exp2aText = findViewById(R.id.exp2a);
		exp3Text = findViewById(R.id.exp3);
		exp4Text = findViewById(R.id.exp4);

		icon1Image = findViewById(R.id.icon1);
		icon2Image = findViewById(R.id.icon2);
		icon2aImage = findViewById(R.id.icon2a);
	    icon3aImage = findViewById(R.id.icon3a);
	    icon4aImage = findViewById(R.id.icon4a);
	    icon4bImage = findViewById(R.id.icon4b);
	    icon4cImage = findViewById(R.id.icon4c);
	    
	    tab1Button = findViewById(R.id.tab1_button);
	    // Each tab stores its number before redrawing, so refreshState can restore it later.
	    tab1Button.setOnClickListener((view) -> {
	    	selectedTab = 1;
	    	showTab1Content();
			}
		);
	    tab2Button = findViewById(R.id.tab2_button);
	    tab2Button.setOnClickListener((view) -> {
	    	selectedTab = 2;
	    	showTab2Content();
			}
		);
	    
		// Starting colours match tab 1, which refreshState shows by default while selectedTab is
		// 1.
		tab1Button.setBackgroundColor(Color.YELLOW);
		tab2Button.setBackgroundColor(Color.GRAY);

	    refreshState();		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checks the install state and widget count each time the screen returns, for example
		// after the user installs the main app or places a widget. On first launch refreshState
		// therefore runs twice, once from onCreate and once here.
		refreshState();
	}

}
