/*
 * Runs the pop-up menu for one home-screen budget widget. onCreate takes the widget id from the
 * launching intent's data string and sizes the menu panel to fit the screen. Some buttons start an
 * activity and close the menu. The currency, dates and categories buttons instead start an
 * activity for a result, and onActivityResult stores what comes back in default shared
 * preferences, under keys that end with the widget id, then redraws that widget. appWidgetId is
 * the state these methods share: it is set once in onCreate and every preference key reads it.
 */
package lorsalor.budgetcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MenuBeehive  
  extends Activity 
{
  /*! Activity Main Values */
  private Toast toast;
  /**
   * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
   * which picker has returned.
   */
  private final static int ACTIVITY_SELECT_CURRENCY = 1;
  private final static int ACTIVITY_SELECT_DATES = 2;
  private final static int ACTIVITY_PREF_CATEGORIES = 3;
  private LinearLayout beehive;
  private View m_data_selection_main_gap0;
  private View m_data_selection_main_gap1;
  private View m_data_selection_main_gap2;
  private final String appWidgetId_string="URI_SCHEME://widget/id/";
  /**
   * Stays -1 when no id was parsed; the currency and dates results then show a toast instead of
   * saving.
   */
  private int appWidgetId = -1;
    
  @SuppressLint("ShowToast")
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    // Raised as onCreate advances so the single catch can log which step failed.
    int errorStage = 1;
    try 
    {
      super.onCreate(savedInstanceState);
      
      // Made once with empty text and reused by onActivityResult through setText, so repeated
      // messages replace each other instead of stacking.
      toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      
      // With no data on the intent the string is null, indexOf throws, and the catch logs stage 1
      // before setContentView has run.
      String dataString = getIntent().getDataString();
      int index = dataString.indexOf(appWidgetId_string);
      if (index >= 0) 
      {
        // Everything after the marker must be a decimal integer, or valueOf throws and onCreate
        // stops at stage 1.
        String appWidgetId_str = dataString.substring(index+appWidgetId_string.length());
        appWidgetId = Integer.valueOf(appWidgetId_str);
      }
      
      //2. Setting Content View Of Menu Layout 
      setContentView (R.layout.menu_beehive_layout);
            
      //3. Find Current Screen Resolution
      errorStage = 2;
      Display display = getWindowManager().getDefaultDisplay();
      
      //4. Find Dialog Use
      errorStage = 3;
      beehive = findViewById(R.id.data_selection_beehive);
      
      //5. Find best arrangement
      int width = (int)(display.getWidth() * 0.9);
      // Width allows 90% of the screen and height 60%, and the smaller of the two sets the panel
      // size; on 1080x1920 that is 972 and 1152, so min is 972.
      int height = (int)(display.getHeight() * 0.6);
      
      int min = Math.min(width, height);
      
      // The panel's parent must supply margin layout params or this cast throws; the params are
      // then changed in place.
      ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams)beehive.getLayoutParams();
      mlp2.width = min;
      // The minimum width is the whole display width, not the computed min.
      beehive.setMinimumWidth(display.getWidth());
      
      errorStage = 10;
      //6. Controlling External Desine Components
      if (display.getWidth() >= 600 && display.getHeight() >= 970)
      {  
        m_data_selection_main_gap0 = findViewById(R.id.data_selection_main_gap0);
        m_data_selection_main_gap1 = findViewById(R.id.data_selection_main_gap1);
        m_data_selection_main_gap2 = findViewById(R.id.data_selection_main_gap2);
        
        mlp2.height = min + 150;
        beehive.setMinimumHeight(display.getWidth() + 150);
        
        ViewGroup.MarginLayoutParams mlp_gap0 = (ViewGroup.MarginLayoutParams)m_data_selection_main_gap0.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp_gap1 = (ViewGroup.MarginLayoutParams)m_data_selection_main_gap1.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp_gap2 = (ViewGroup.MarginLayoutParams)m_data_selection_main_gap2.getLayoutParams();
        mlp_gap0.height = 50;
        mlp_gap1.height = 50;
        mlp_gap2.height = 50;
      }
      else
      {
           // Smaller screens keep the panel square at the min size.
           mlp2.height = min;
           beehive.setMinimumHeight(display.getWidth());
      }
    } 
    catch (Exception e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.onCreate", "errorStage="+errorStage+", e="+e.toString());
    }
  }
  
  //---According To A Pressed Button We Do Something---
  
  //Exiting Pressed
  public void exitPressed(View V)
  {
    finish();
  }
  
  //Handwallet App Pressed
  public void handwalletAppPressed(View V)
  {
    // Points at a named activity in another package; the new-task flag lets it run in its own
    // task, separate from this menu.
    Intent genericIntent = new Intent();
    
    //add action and reference
    genericIntent.setClassName("lorsalor.handwallet", "lorsalor.handwallet.HandWalletActivity");
    genericIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
    try 
    {
      startActivity(genericIntent);
    } 
    catch (ActivityNotFoundException e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.handwalletAppPressed-1", e.toString());
    } 
    catch (Exception e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.handwalletAppPressed-2", e.toString());
    }
    
    // The menu closes whether or not the launch worked; failures are only logged.
    finish();
  }
  
  //New Action Pressed
  public void newActionPressed(View V)
  {
    Intent genericIntent = null;
    
    try
    {
      // Implicit intent resolved by its action string alone; if no app handles it, the failure is
      // logged and the menu still closes.
      genericIntent = new Intent("lorsalor.handwallet.intent.NEW_ACTION");
    }
    catch (Exception e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.newActionPressed-1", e.toString());
    }
      
    try 
    {
      startActivity(genericIntent);
    } 
    catch (ActivityNotFoundException e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.newActionPressed-2", e.toString());
    } 
    catch (Exception e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.newActionPressed-3", e.toString());
    }
    
    finish();
  }
  
  //Choose Currency Pressed
  public void currencyPressed(View V)
  {
    Intent genericIntent = null;
    try 
    {
      genericIntent = new Intent("lorsalor.handwallet.intent.COMBO_BOX");
      // The extra tells the combo-box activity to list currencies. The menu stays open so
      // onActivityResult can receive the chosen id.
      genericIntent.putExtra("comboBoxType", Global.CBTYPE_CURRENCIES);
    } 
    catch (Exception e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.currencyPressed-1", e.toString());
    }
    
    try 
    {
        startActivityForResult(genericIntent, ACTIVITY_SELECT_CURRENCY);
    } 
    catch (ActivityNotFoundException e) 
    {
        GeneralFunctions.hwErrorLog("MenuBeehive.currencyPressed-2", e.toString());
    } 
    catch (Exception e) 
    {
        GeneralFunctions.hwErrorLog("MenuBeehive.currencyPressed-3", e.toString());
    }
  }
  
  //View/Change Categories Pressed
  public void categoriesPressed(View V)
  {
    // Loads this widget's saved categories, with key "category7_0" for widget 7 and slot 0, and -1
    // standing for an unset slot. The code assumes Global.numOfElements is at least 3, because the
    // first three slots are read below.
    long categories[] = new long[Global.numOfElements];
    int j;
    for (j=0;j<Global.numOfElements;j++) 
    {
      categories[j] = GeneralFunctions.loadLongElement(this, "category"+appWidgetId+"_"+j, -1L);
    }
    // Unset slots among the first three fall back to fixed default ids before the array goes to
    // the categories screen.
    if (categories[0]<0) categories[0] = 998L;
    if (categories[1]<0) categories[1] = 999L;
    if (categories[2]<0) categories[2] = 995L;
        
    try
    {
      //Send Intent
      Intent genericIntent = new Intent("lorsalor.handwallet.intent.PREF_CATEGORIES");
      genericIntent.putExtra("categories", categories);
      
      //Start Activity
      startActivityForResult(genericIntent, ACTIVITY_PREF_CATEGORIES);
    }
    catch (ActivityNotFoundException e) 
    {
        GeneralFunctions.hwErrorLog("MenuBeehive.categoriesPressed-1", e.toString());
    } 
    catch (Exception e) 
    {
        GeneralFunctions.hwErrorLog("MenuBeehive.categoriesPressed-2", e.toString());
    }
  }
  
  //Filter Dates Pressed
  public void datesPressed(View V)
  {
    Intent genericIntent = null;
    int timePolicy;
    long startTime;
    long endTime;
    
    try 
    {
      genericIntent = new Intent("lorsalor.handwallet.intent.DATE_FROM_TO");
      genericIntent.putExtra("source", Global.DateFromTo_source_external_widget_budget_control);
      
      // Zeroed first so that, if loading fails below, defined values are still sent.
      timePolicy = 0;
      startTime = 0;
      endTime = 0;
      
      try
      {
        // A widget with no saved time policy is sent policy 1, and zero start and end times.
        timePolicy = GeneralFunctions.loadIntElement(this, "timePolicy"+appWidgetId, 1);
        startTime = GeneralFunctions.loadLongElement(this, "startDate"+appWidgetId, 0L);
        endTime = GeneralFunctions.loadLongElement(this, "endDate"+appWidgetId, 0L);
      }
      catch (Exception e) 
      {
          GeneralFunctions.hwErrorLog("MenuBeehive.datesPressed-0", e.toString());
      }

      // Sent as a short because onActivityResult reads it back with getShortExtra.
      genericIntent.putExtra("timePolicy", (short)timePolicy);
      genericIntent.putExtra("startTime", startTime);
      genericIntent.putExtra("endTime", endTime);
      
    } 
    catch (Exception e) 
    {
        GeneralFunctions.hwErrorLog("MenuBeehive.datesPressed-1", e.toString());
    }
    
    try 
    {
        startActivityForResult(genericIntent, ACTIVITY_SELECT_DATES);
    } 
    catch (ActivityNotFoundException e) 
    {
        GeneralFunctions.hwErrorLog("MenuBeehive.datesPressed-2", e.toString());
    } 
    catch (Exception e) 
    {
        GeneralFunctions.hwErrorLog("MenuBeehive.datesPressed-3", e.toString());
    }
  }
  
  public void displayPressed(View V)
  {
    // Display preferences open without the widget id, unlike the options screen below.
    Intent genericIntent = new Intent(this, PreferencesDisplay.class);
      
    try 
    {
      startActivity(genericIntent);
    } 
    catch (ActivityNotFoundException e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.displayPressed-1", e.toString());
    } 
    catch (Exception e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.displayPressed-2", e.toString());
    }
    
    finish();
  }

  //Options Pressed
  public void optionsPressed(View V)
  {
    Intent genericIntent = new Intent(this, PreferencesGeneral.class);
      
    try 
    {
      // Passes the widget id so the general preferences screen can act on this widget alone.
      genericIntent.putExtra("appWidgetID", appWidgetId);
      startActivity(genericIntent);
    } 
    catch (ActivityNotFoundException e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.optionsPressed-1", e.toString());
    } 
    catch (Exception e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.optionsPressed-2", e.toString());
    }
    
    finish();
  }
  
  /**
   * Bumps this widget's changeNum by one (4 becomes 5) and sets its forceUpdate flag. It then
   * looks up the widget's class and subtype and redraws only that widget. It returns 0 on success
   * and -1 if any step throws, including when no properties are found for the id.
   */
  private int refreshCurrent()
  {
    int res = -1;
    try
    {
      int changeNum = GeneralFunctions.loadIntElement(this, "changeNum"+appWidgetId, 0);
      GeneralFunctions.saveIntElement_toDefaultSharedPreferences(this, "changeNum"+appWidgetId, changeNum+1);
      GeneralFunctions.saveBooleanElement_toDefaultSharedPreferences(this, "forceUpdate"+appWidgetId, true);
      WidgetProperties widgetProperties = GeneralFunctions.findWidgetProperties(this, appWidgetId);
      GeneralFunctions.refreshOneWidget(this, appWidgetId, widgetProperties.className, widgetProperties.subType);
      res = 0;
    }
    catch (Exception e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.refreshCurrent", "e="+e.toString());
    }
    return res;
  }
  
  /**
   * Refreshes every widget through GeneralFunctions; the menu closes only when that call returns
   * 0, otherwise it stays open.
   */
  public void refreshPressed(View V)
  {
    //Refresh Home Screen Widget
    int refreshRes = GeneralFunctions.refreshAllWidgets(this, 3);
    if (refreshRes == 0) 
    {
      finish();
    }
  }
  
  /**
   * Asks the system for every instance of the widget provider, then broadcasts a standard update
   * action carrying all their ids to that provider. The menu closes even if a step throws.
   */
  public void refreshPressed1(View V)
  {
    int errorStage = 1;
    try
    {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
      errorStage = 2;
      ComponentName thisAppWidget = new ComponentName("lorsalor.budgetcontrol", "lorsalor.budgetcontrol.BudgetControlWidgetProvider");
      errorStage = 3;
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
      // Logs how many widget instances are placed, which may be zero.
      GeneralFunctions.hwErrorLogInfo("MenuBeehive.refreshPressed1", "appWidgetIds.length="+appWidgetIds.length);
      errorStage = 4;
      Intent intent = new Intent();
      intent.setClassName("lorsalor.budgetcontrol", "lorsalor.budgetcontrol.BudgetControlWidgetProvider");
      errorStage = 5;
      intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
      errorStage = 6;
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
      errorStage = 7;
      sendBroadcast(intent);
    }
    catch (Exception e) 
    {
      GeneralFunctions.hwErrorLog("MenuBeehive.refreshPressed1", "errorStage="+errorStage+", e="+e.toString());
    }
    finish();
  }

  //Internal Intents Returned Values
  
  //Returning Values
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
  {
    // The result intent is read only when resultCode is RESULT_OK; a cancelled picker leaves the
    // stored settings unchanged.
    super.onActivityResult(requestCode, resultCode, intent);
    
    if (requestCode == ACTIVITY_SELECT_CURRENCY)
    {
      if (resultCode == RESULT_OK)
      {
        if (appWidgetId >= 0) 
        {
          // A result without a selectedID extra saves currency 1.
          long currencyID = intent.getLongExtra("selectedID", 1L);
          
          GeneralFunctions.saveLongElement_toDefaultSharedPreferences(this, "currency"+appWidgetId, currencyID);
          
          boolean needToRefresh = true;
          if (needToRefresh) 
          {
            //Refresh Home Screen Widget
            int refreshRes = refreshCurrent();
            if (refreshRes >= 0) 
            {
              // The menu closes only after a successful refresh; on failure the toast explains and
              // the menu stays open so the user can retry.
              finish();
            }
            else
            {
              toast.setText(R.string.cannot_refresh_home_screen_please_try_later);
              toast.show();
            }
          }
        }
        else
        {
          toast.setText(R.string.cannot_save_settings_please_try_later);
          toast.show();
        }
      }
    }
    else if (requestCode == ACTIVITY_SELECT_DATES)
    {
      if (resultCode == RESULT_OK)
      {
        if (appWidgetId >= 0) 
        {
          try
          {
            // Read back as a short to match how datesPressed sent it, then widened to int for
            // storage.
            int timePolicy = intent.getShortExtra("timePolicy", (short)0);
            long startTime = intent.getLongExtra("startTime", 0);
            long endTime = intent.getLongExtra("endTime", 0);
            
            // All three values are saved before the refresh, so the redraw reads the new date
            // range.
            GeneralFunctions.saveIntElement_toDefaultSharedPreferences(this, "timePolicy"+appWidgetId, timePolicy);
            GeneralFunctions.saveLongElement_toDefaultSharedPreferences(this, "startDate"+appWidgetId, startTime);
            GeneralFunctions.saveLongElement_toDefaultSharedPreferences(this, "endDate"+appWidgetId, endTime);
            
            boolean needToRefresh = true;
            if (needToRefresh) 
            {
              //Refresh Home Screen Widget
              int refreshRes = refreshCurrent();
              if (refreshRes >= 0) 
              {
                finish();
              }
              else
              {
                toast.setText(R.string.cannot_refresh_home_screen_please_try_later);
                toast.show();
              }
            }
          }
          catch (Exception e) 
          {
            GeneralFunctions.hwErrorLog("MenuBeehive.onActivityResult", e.toString());
          }
        }
        else
        {
          toast.setText(R.string.cannot_save_settings_please_try_later);
          toast.show();
        }
      }
    }
    else if (requestCode == ACTIVITY_PREF_CATEGORIES)
    {
      if (resultCode == RESULT_OK)
      {
        try
        {
          // appWidgetId is not checked on this path, so with an id of -1 the keys become
          // "category-1_0" and so on.
          long[] categories = null;
          try
          {
            categories = intent.getLongArrayExtra("categories");
          }
          catch (Exception e) 
          {
            GeneralFunctions.hwErrorLog("MenuBeehive.onActivityResult", e.toString());
          }
          if (categories != null) 
          {
            boolean needToRefresh = false;
            int i;
            for (i=0;i<categories.length;i++)
            {
              // Compares each returned slot with the stored value, which reads as 0 when missing,
              // and writes only the slots that differ; if stored [998,999,995] comes back as
              // [998,5,995], only slot 1 is saved.
              long oldCategory = GeneralFunctions.loadLongElement(this, "category"+appWidgetId+"_"+i, 0L);
              if (oldCategory != categories[i]) 
              {
                needToRefresh = true;
                GeneralFunctions.saveLongElement_toDefaultSharedPreferences(this, "category"+appWidgetId+"_"+i, categories[i]);
              }
            }
            
            // The widget is redrawn only when at least one category changed. The menu stays open
            // after this result, whether or not the refresh works.
            if (needToRefresh) 
            {
              //Refresh Home Screen Widget
              int refreshRes = refreshCurrent();
              if (refreshRes < 0) 
              {
                toast.setText(R.string.cannot_refresh_home_screen_please_try_later);
                toast.show();
              }
            }
          }
        }
        catch (Exception e) 
        {
          GeneralFunctions.hwErrorLog("MenuBeehive.onActivityResult", e.toString());
        }
      }
    }
  }
}
