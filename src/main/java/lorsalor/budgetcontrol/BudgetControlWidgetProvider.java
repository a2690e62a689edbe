/*
 * Abstract base for the budget home-screen widget providers, which replaces the default broadcast
 * dispatch with its own action chain. Subclasses supply a class name, a class and a subtype
 * number. The subtype number is appended to the request, progress and response actions, so each
 * subclass reacts only to broadcasts carrying its own suffix. Per-widget state lives in default
 * shared preferences under keys built from the widget id: lastProgress, lastResponse and
 * lastResponseType. A global numOfChanges counter is raised by change broadcasts and reset by a
 * response, so at most one redraw fires between responses. Every handler catches and logs its own
 * exceptions rather than letting them escape the receiver.
 */
package lorsalor.budgetcontrol;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

public abstract class BudgetControlWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Does not call super.onReceive, so the framework's own routing to onUpdate never happens.
	 * Only the deleted, enabled and disabled branches below call the lifecycle methods, and they
	 * do it explicitly.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = "";
		try {
			Bundle extras = null;
			if (intent != null) {
				action = intent.getAction();
				extras = intent.getExtras();
			}
			// These checks only write a log entry. Processing continues below even when extras or
			// context is null.
			if (extras == null) {
				GeneralFunctions.hwErrorLogInfo("BudgetControlWidgetProvider.onReceive", "action=" + action + ", extras is null");
			} else if (action == null) {
				GeneralFunctions.hwErrorLogInfo("BudgetControlWidgetProvider.onReceive", "action is null");
			} else if (context == null) {
				GeneralFunctions.hwErrorLogInfo("BudgetControlWidgetProvider.onReceive", "context is null");
			} else if (!action.equals("lorsalor.handwallet.action.APPWIDGET_STATISTICS_PROGRESS_ST" + getWidgetSubType())) {
				// progress broadcasts are frequent, so they are not logged
				GeneralFunctions.hwErrorLogInfo("BudgetControlWidgetProvider.onReceive", "action=" + action + ", extras OK");
			}
			if (action != null) {
				// The system update broadcast redraws every widget first and then refreshes them
				// all with code 2. It never reaches onUpdate.
				if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
					GeneralFunctions.redrawAllWidgets(context, false, -1);
					GeneralFunctions.refreshAllWidgets(context, 2);
				} else if (action.equals("lorsalor.handwallet.action.REFRESH_ALL")) {
					GeneralFunctions.refreshAllWidgets(context, 4);
				} else if (action.equals("lorsalor.handwallet.action.REFRESH_ONE")) {
					if (extras != null) {
						int appWidgetID = 0;
						boolean cont = false;
						try {
							// Bundle.getInt returns 0 for a missing key, so cont is still set and
							// widget id 0 is passed on.
							appWidgetID = extras.getInt("appWidgetID");
							cont = true;
						} catch (Exception e) {
							GeneralFunctions.hwErrorLog("BudgetControlWidgetProvider.onReceive", "action=" + action + ", e=" + e.toString());
						}
						if (cont) {
							GeneralFunctions.refreshOneWidget(context, appWidgetID, getCls(), getWidgetSubType());
						}
					}
				} else if (action.equals("lorsalor.handwallet.action.APPWIDGET_GOT_REQUEST_ST" + getWidgetSubType())) {
					if (extras != null) {
						try {
							int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
							GeneralFunctions.redrawAllWidgets(context, true, appWidgetId);
							GeneralFunctions.updateOneWidget(context, AppWidgetManager.getInstance(context), appWidgetId, null, View.VISIBLE, "", 0, 2, false);
						} catch (Exception e) {
							GeneralFunctions.hwErrorLog("BudgetControlWidgetProvider.onReceive", "action=" + action + ", e=" + e.toString());
						}
					} else {
						GeneralFunctions.redrawAllWidgets(context, false, -1);
					}
				} else if (action.equals("lorsalor.handwallet.action.APPWIDGET_STATISTICS_PROGRESS_ST" + getWidgetSubType())) {
					if (extras != null) {
						// stage records the last step reached, so the log in the catch shows which
						// read or call threw.
						int stage = 1;
						try {
							int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
							stage = 2;
							float progress = extras.getFloat("progress");
							stage = 3;
							int progressStage = extras.getInt("stage");
							stage = 4;
							float oldProgress = GeneralFunctions.loadFloatElement(context, "lastProgress" + appWidgetId, 0);
							stage = 5;
							// Redraws only when the whole percentage changes. A stored 41.6 and a
							// new 42.4 both round to 42, so nothing happens. A new 42.6 rounds to
							// 43, so it is saved and shown as "43%". With no stored value the
							// default is 0, so a first progress below 0.5 is skipped.
							if (Math.round(oldProgress) != Math.round(progress)) {
								stage = 6;
								GeneralFunctions.saveFloatElement_toDefaultSharedPreferences(context, "lastProgress" + appWidgetId, progress);
								AppWidgetManager appWidgetManager = null;
								try {  
									appWidgetManager = AppWidgetManager.getInstance(context);  
								} catch (Exception e) {  
								} 
								stage = 8;
								// If getInstance threw, the new progress is already saved but the
								// widget is not redrawn.
								if (appWidgetManager != null) {
									GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetId, null, View.VISIBLE, "" + Math.round(progress) + "%", progressStage, 2, false);
								}
							}
						} catch (Exception e) {
							GeneralFunctions.hwErrorLog("BudgetControlWidgetProvider.onReceive", "action=" + action + ", stage=" + stage + ", e=" + e.toString());
						}
					}
				} else if (action.equals("lorsalor.handwallet.action.APPWIDGET_RESPONSE_ST" + getWidgetSubType())) {
					if (extras != null) {
						int appWidgetId = 0;
						boolean cont = false;
						try {
							appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
							cont = true;
						} catch (Exception e) {
							GeneralFunctions.hwErrorLog("BudgetControlWidgetProvider.onReceive", "action=" + action + ", e=" + e.toString());
						}
						if (cont) {
							// Stores the response time and type 1, and resets numOfChanges so the
							// next change broadcast triggers a redraw again. The received extras
							// are handed to updateOneWidget.
							GeneralFunctions.saveLongElement_toDefaultSharedPreferences(context, "lastResponse" + appWidgetId, GeneralFunctions.getCurrentTimeLong());
							GeneralFunctions.saveIntElement_toDefaultSharedPreferences(context, "lastResponseType" + appWidgetId, 1);
							GeneralFunctions.saveIntElement_toDefaultSharedPreferences(context, "numOfChanges", 0);
							GeneralFunctions.updateOneWidget(context, AppWidgetManager.getInstance(context), appWidgetId, extras, View.INVISIBLE, "", 0, 1, false);
						}
					}
				} else if (action.equals("lorsalor.handwallet.action.APPWIDGET_NONEEDRESPONSE_ST" + getWidgetSubType())) {
					if (extras != null) {
						int appWidgetId = 0;
						boolean cont = false;
						try {
							appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
							cont = true;
						} catch (Exception e) {
							GeneralFunctions.hwErrorLog("BudgetControlWidgetProvider.onReceive", "action=" + action + ", e=" + e.toString());
						}
						if (cont) {
							GeneralFunctions.saveLongElement_toDefaultSharedPreferences(context, "lastResponse" + appWidgetId, GeneralFunctions.getCurrentTimeLong());
							// Type 2 records the time in the same way but leaves numOfChanges
							// untouched.
							GeneralFunctions.saveIntElement_toDefaultSharedPreferences(context, "lastResponseType" + appWidgetId, 2);
							GeneralFunctions.updateOneWidget(context, AppWidgetManager.getInstance(context), appWidgetId, null, View.INVISIBLE, "", 0, 2, false);
						}
					}
				} else if (action.equals("lorsalor.handwallet.action.CHANGED")) {
					if (extras != null) {
						boolean cont = false;
						int changeType = 0;
						try {							
							changeType = extras.getInt("changeType");
							cont = true;
						} catch (Exception e) {
							GeneralFunctions.hwErrorLog("BudgetControlWidgetProvider.onReceive", "action=" + action + ", e=" + e.toString());
						}
						// A changeType of 0, which includes a missing key, is ignored.
						if ((cont) && (changeType > 0)) {
							int prefNumOfChanges = GeneralFunctions.loadIntElement(context, "numOfChanges", 0);
							GeneralFunctions.saveIntElement_toDefaultSharedPreferences(context, "numOfChanges", prefNumOfChanges + 1);
							// Only the first change after a reset redraws. A counter of 0 becomes
							// 1 and redraws, while 1 becomes 2 without a redraw.
							if (prefNumOfChanges == 0) {
								GeneralFunctions.redrawAllWidgets(context, false, -1);
							}
						}
					}
				} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
					// containsKey is checked so a missing id is not read as widget 0.
					if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
						final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
						// In this class onDeleted only logs, so no stored per-widget keys are
						// removed.
						this.onDeleted(context, new int[] { appWidgetId });
					}
				} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
					this.onEnabled(context);
					GeneralFunctions.redrawAllWidgets(context, false, -1);
				} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
					this.onDisabled(context);
				}
			}
		} catch (Exception e) {
			GeneralFunctions.hwErrorLog("BudgetControlWidgetProvider.onReceive", "action=" + action + ", e=" + e.toString());
		}
	}

	/**
	 * Only logs. Routine updates are handled in the update branch of onReceive instead.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (appWidgetIds != null) {
			GeneralFunctions.hwErrorLogInfo("BudgetControlWidgetProvider.onUpdate", "length=" + appWidgetIds.length);
		} else {
			GeneralFunctions.hwErrorLogInfo("BudgetControlWidgetProvider.onUpdate", "appWidgetIds is null");
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		if (appWidgetIds != null) {
			GeneralFunctions.hwErrorLogInfo("BudgetControlWidgetProvider.onDeleted", "length=" + appWidgetIds.length);
		} else {
			GeneralFunctions.hwErrorLogInfo("BudgetControlWidgetProvider.onDeleted", "appWidgetIds is null");
		}
	}

	@Override
	public void onEnabled(Context context) {
		try {
			GeneralFunctions.hwErrorLogInfo("BudgetControlWidgetProvider.onEnabled", "className=" + getCls());
			super.onEnabled(context);
		} catch (Exception e) {
			GeneralFunctions.hwErrorLog("BudgetControlWidgetProvider.onEnabled", e.toString());
		}
	}

	@Override
	public void onDisabled(Context context) {
		try {
			GeneralFunctions.hwErrorLogInfo("BudgetControlWidgetProvider.onDisabled", "className=" + getCls());
			super.onDisabled(context);
		} catch (Exception e) {
			GeneralFunctions.hwErrorLog("BudgetControlWidgetProvider.onDisabled", e.toString());
		}
	}

	/**
	 * Used as the class name in the ComponentName at 212, so it must be the fully qualified
	 * provider class name.
	 */
	abstract String getCls();
	
	/**
	 * Appended after "ST" in the subtype-specific action names checked in onReceive.
	 */
	abstract int getWidgetSubType();
	
	abstract Class<?> getClsClass();
	
	/**
	 * Builds an explicit update broadcast aimed at this provider class, listing every widget id
	 * currently bound to it. Returns null if any step throws.
	 */
	protected Intent get_ACTION_APPWIDGET_UPDATE_Intent(Context context) {
		Intent intent = null;
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getCls());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			intent = new Intent(context, getClsClass());
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		} catch (Exception e) {
			GeneralFunctions.hwErrorLog("BudgetControlWidgetProvider.get_ACTION_APPWIDGET_UPDATE_Intent", e.toString());
		}
		return intent;
	}
	
	/**
	 * Returns the installed versionCode of the given package, or -1 when it is not found or the
	 * lookup fails.
	 */
	public static int isPackageExists(Context context, String targetPackage) {
		int res = -1;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			res = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		return res;
	}

}
