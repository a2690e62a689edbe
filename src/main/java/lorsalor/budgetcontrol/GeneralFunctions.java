/*
 * Renders and refreshes the app's home-screen widgets. updateOneWidget builds each widget's
 * RemoteViews from one of two sources: a data Bundle sent by the companion package (source 1),
 * which it also caches in the default SharedPreferences under keys ending in the widget id, or
 * that cache itself (source 2). setCategory turns each of ten category totals into a text line
 * and, through setProgressStatus, a small bar bitmap scaled either per row or to the largest value
 * of all rows. refreshAllWidgets and refreshOneWidget gather widget ids from both providers and
 * hand them to refreshWidgetsInExtrasCategories, which starts the companion package's service with
 * each widget's stored request parameters. The remaining methods wrap preference loads and saves,
 * date formatting and logging; the state they share is the preference store, a static ring of
 * request intents, and the Global color fields assigned just before the rows are drawn.
 */
package lorsalor.budgetcontrol;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static members; every method receives the Context it needs, and the static fields
 * below are shared by all callers in the process.
 */
public class GeneralFunctions {
	// *****************
	// globals and constants
	// *****************

	// variables
	private static int MAX_INTENT = 10;
	/**
	 * Ring of the most recent request intents built by refreshWidgetsInExtrasCategories; each new
	 * request overwrites the slot at currentIntent, so a slot is reused after MAX_INTENT requests.
	 */
	private static Intent[] hw_intent_arr = new Intent[MAX_INTENT];
	/**
	 * Next slot to fill in hw_intent_arr; it is reset to 0 when it reaches MAX_INTENT before being
	 * used, so as an index it stays within 0..MAX_INTENT-1.
	 */
	private static int currentIntent = 0;

	// *****************
	// utils functions
	// *****************

	public static void updateOneWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle extras, int progressBarVisibility, String progressText, int progressStage, int source, boolean checkHWVersion) {
		// Builds a complete RemoteViews for one widget and pushes it with updateAppWidget. When
		// checkHWVersion is set and the companion package is missing or older than
		// Global.MIN_HW_MANIFEST_VERSION, only an install or upgrade message with an install
		// button is drawn and the normal rendering is skipped. Otherwise source 1 takes dates and
		// category rows from extras and caches them, source 2 reads that cache back, and any other
		// source leaves the dates at 0. extras is read only when source is 1, so callers pass null
		// with source 2.
		int i;

		// The outer catch logs any exception; if it is thrown before updateAppWidget runs, the
		// widget keeps showing its previous views.
		try {
			// get preferences
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			// check handwallet version
			boolean hwVersionCont = true;
			// getPackageVersionNumber returns -1 when the package is not installed; any other code
			// below Global.MIN_HW_MANIFEST_VERSION counts as too old and also takes this branch.
			if (checkHWVersion) {
				String pkgHandwallet = "lorsalor.handwallet";
				int hwPackageVersionNum = GeneralFunctions.getPackageVersionNumber(context, pkgHandwallet);
				if ((hwPackageVersionNum == -1) || (hwPackageVersionNum < Global.MIN_HW_MANIFEST_VERSION)) {
					hwVersionCont = false;
					int color_title = Color.WHITE;
					// set layout
					String textMessage;
					// The message screen reuses the normal widget layout: it hides the progress
					// row, the title icon and the last-update row, and writeMessage puts the text
					// into the first category view while blanking the others.
					RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.budgetcontrol_layout);
					try {
						remoteViews.setViewVisibility(R.id.progress_bar_linearlayout, View.GONE);
						remoteViews.setTextViewText(R.id.textview_progress_left2, "");
					} catch (Exception e) {
						GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "set progressbar. e=" + e.toString());
					}

					// set title
					try {
						String widgetTitle = (String) context.getText(R.string.pay_attention);
						remoteViews.setTextViewText(R.id.textview_title, widgetTitle);
						remoteViews.setTextViewText(R.id.textview_title_what, "");
						// The warning title uses a fixed size of 9, independent of the user's
						// fontSize preference.
						GeneralFunctions.setFontSizeTitle(remoteViews, 9);
						remoteViews.setViewVisibility(R.id.imageview_title, View.GONE);
					} catch (Exception e) {
						GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "set widgetTitle. e=" + e.toString());
					}

					// set LastUpdate
					remoteViews.setViewVisibility(R.id.linearlayout_lastupdate, View.GONE);

					// set message
					boolean needToInstallOrUpgrade = true;
					// A code of -1 selects the install wording; any other too-old code selects the
					// upgrade wording.
					if (hwPackageVersionNum == -1) {
						textMessage = context.getText(R.string.in_order_to_use_this_widget_you_need_first_to_install_handwallet) + " " + context.getText(R.string.press_the_menu_button_to_download_for_free_or_to_check_again_if_it_is_installed);
					} else {
						textMessage = context.getText(R.string.in_order_to_use_this_widget_you_need_first_to_install_a_newer_version_of_handwallet) + " " + context.getText(R.string.press_the_menu_button_to_upgrade_for_free);
					}
					// The message size in sp is chosen by the default locale's language code and
					// starts at 13 for codes not listed; for example a locale whose language is
					// "de" gives 11, and "ar" gives 12.5.
					float sizeInSp;
					if (needToInstallOrUpgrade) {
						sizeInSp = 13;
						String s = Locale.getDefault().getLanguage();
						if (s != null) {
							if (s.equals("af")) {
								sizeInSp = 13f;
							} else if (s.equals("ar")) {
								sizeInSp = 12.5f;
							} else if (s.equals("bg")) {
								sizeInSp = 10.7f;
							} else if (s.equals("cs")) {
								sizeInSp = 11f;
							} else if (s.equals("da")) {
								sizeInSp = 12f;
							} else if (s.equals("de")) {
								sizeInSp = 11f;
							} else if (s.equals("el")) {
								sizeInSp = 10.7f;
							} else if (s.equals("es")) {
								sizeInSp = 12f;
							} else if (s.equals("fi")) {
								sizeInSp = 11f;
							} else if (s.equals("fr")) {
								sizeInSp = 11f;
							} else if (s.equals("hu")) {
								sizeInSp = 10.7f;
							} else if (s.equals("in")) {
								sizeInSp = 11f;
							} else if (s.equals("ja")) {
								sizeInSp = 10.7f;
							} else if (s.equals("ms")) {
								sizeInSp = 10.7f;
							} else if (s.equals("nl")) {
								sizeInSp = 11f;
							} else if (s.equals("pl")) {
								sizeInSp = 10.7f;
							} else if (s.equals("pt")) {
								sizeInSp = 11f;
							} else if (s.equals("ro")) {
								sizeInSp = 11f;
							} else if (s.equals("ru")) {
								sizeInSp = 11f;
							} else if (s.equals("ru")) {
								sizeInSp = 11f;
							} else if (s.equals("tr")) {
								sizeInSp = 11f;
							} else if (s.equals("ur")) {
								sizeInSp = 12.5f;
							}
						}
						// The language-dependent size applies only to this warning text; the
						// normal rows use the fontSize preference instead.
						GeneralFunctions.writeMessage(context, remoteViews, textMessage, sizeInSp, color_title);
					}
					// The menu tap targets open InstallHandWallet rather than the menu activity,
					// with this widget's id in the intent data.
					enableButtonHWInstall(context, remoteViews, appWidgetId);

					try {
						// After this push hwVersionCont stays false, so none of the normal
						// rendering below runs for this call.
						appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
					} catch (Exception e) {
						GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "updateAppWidget. e=" + e.toString());
					}
				}
			}

			// continue
			if (hwVersionCont) {
				// get parameters
				String backgroundTypeString = "1";
				// Defaults used when a preference is missing or unreadable; most reads below sit
				// in their own try, so one bad key keeps its default without aborting the rest.
				short backgroundType = 1;
				int fontColor = Color.WHITE;
				int backgroundColor = 0;
				String widgetTitle = "";
				boolean invertNumbers = false;
				boolean splitLines = false;
				long startDate = 0;
				long endDate = 0;
				long lastUpdate = 0;
				long currencyID = 0;
				boolean currencyExchangeRatesMissing = false;

				// Per-widget display switches; with nothing stored, the amount column is shown and
				// budget and gap are not.
				boolean showActions = true;
				boolean showBudget = false;
				boolean showGap = false;
				boolean compareCategories = true;
				// calculateAvg selects the averaging period used by setCategory and the title
				// icon: 1 day, 2 week, 3 month, 4 quarter, 5 year; any other value shows the raw
				// totals.
				long calculateAvg = 0;

				try {
					// The title is per widget; an empty title makes the title row show the date
					// range and the column legend instead.
					widgetTitle = sharedPref.getString("widgetTitle" + appWidgetId, "");
				} catch (Exception e) {
				}

				try {
					// These two flags use global keys without the widget id, so they apply to
					// every widget alike.
					invertNumbers = sharedPref.getBoolean("invertNumbers", false);
					splitLines = sharedPref.getBoolean("splitLines", false);
				} catch (Exception e) {
				}

				// *************************************
				// recreate parameters from shared preferences
				// *************************************
				// background
				try {
					// The background type is stored as a string code; text that does not parse
					// falls back to 1, which draws the default shape background below.
					backgroundTypeString = sharedPref.getString("backgroundType", backgroundTypeString);
					backgroundType = GeneralFunctions.safeConvertStringToShort(backgroundTypeString, (short) 1);
				} catch (Exception e) {
				}

				// dateSeparator
				String dateSeparatorCodeString = "1"; // default
				String dateSeparator = "/"; // default
				try {
					// Separator codes 1, 2 and 3 give "/", "-" and "."; any other code keeps "/"
					// through findSeparator.
					dateSeparatorCodeString = sharedPref.getString("dateSeparator", dateSeparatorCodeString);
					short dateSpareatorShort = GeneralFunctions.safeConvertStringToShort(dateSeparatorCodeString, (short) 1);
					dateSeparator = GeneralFunctions.findSeparator(dateSpareatorShort);

				} catch (Exception e) {
				}

				// dateFormat
				String dateFormatCodeString = "2"; // default
				// This default is replaced by the buildDateFormat result whenever the code parses;
				// code 2 with "/" gives "dd/MM/yy". An unrecognised code yields an empty pattern,
				// which formats each date as an empty string.
				String dateFormat = "DD/MM/YYYY"; // default
				try {
					dateFormatCodeString = sharedPref.getString("dateFormat", dateFormatCodeString);
					short dateFormatShort = GeneralFunctions.safeConvertStringToShort(dateFormatCodeString, (short) 2);
					dateFormat = GeneralFunctions.buildDateFormat(dateFormatShort, dateSeparator);
				} catch (Exception e) {
				}

				// colors
				try {
					// Colors are stored as ints; loadIntElement logs and returns the given default
					// if the stored value has another type.
					fontColor = GeneralFunctions.loadIntElement(context, "fontColor", fontColor);
					backgroundColor = GeneralFunctions.loadIntElement(context, "backgroundColor", backgroundColor);
				} catch (Exception e) {
					GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "read fontColor and backgroundColor. e=" + e.toString());
				}

				// *************************************
				// set the data
				// *************************************
				if (source == 1) {
					// from extras (from handwallet)
					startDate = extras.getLong("startDate");
					// Bundle getters return 0 or false for missing keys, so a bundle without dates
					// leaves startDate and endDate at 0 and the category section below is skipped.
					endDate = extras.getLong("endDate");
					lastUpdate = extras.getLong("lastUpdate");
					currencyID = extras.getLong("currency");
					currencyExchangeRatesMissing = extras.getBoolean("currencyExchangeRatesMissing");

					// set preferences
					GeneralFunctions.saveLongElement_toDefaultSharedPreferences(context, "last_startDate" + appWidgetId, startDate);
					// These header values are cached under widget-id keys so that a later source 2
					// redraw can rebuild the same view without a new bundle.
					GeneralFunctions.saveLongElement_toDefaultSharedPreferences(context, "last_endDate" + appWidgetId, endDate);
					GeneralFunctions.saveLongElement_toDefaultSharedPreferences(context, "lastUpdate" + appWidgetId, lastUpdate);
					GeneralFunctions.saveLongElement_toDefaultSharedPreferences(context, "viewCurrency" + appWidgetId, currencyID);
					GeneralFunctions.saveBooleanElement_toDefaultSharedPreferences(context, "currencyExchangeRatesMissing" + appWidgetId, currencyExchangeRatesMissing);

					// The bundle's changeNum is compared with the value stored under
					// "changeNum"+id, which is the value refreshWidgetsInExtrasCategories sends in
					// its request. On a match forceUpdate is cleared, so the next request no
					// longer asks for a forced refresh. A missing key gives 0; with nothing stored
					// the saved side is -1, so the two never match in that case.
					int changeNumFROMEXTRA = 0;
					try {
						changeNumFROMEXTRA = extras.getInt("changeNum");
					} catch (Exception e) {
					}
					int changeNumSaved = loadIntElement(context, "changeNum" + appWidgetId, -1);
					if (changeNumFROMEXTRA == changeNumSaved) {
						GeneralFunctions.saveBooleanElement_toDefaultSharedPreferences(context, "forceUpdate" + appWidgetId, false);
					}
				} else if (source == 2) {
					// from old parameters (from widget provider)
					try {
						// Reads back the cache written by the source 1 branch; a type mismatch
						// lands in the catch, which resets only lastUpdate and keeps whichever
						// values were read before it.
						startDate = sharedPref.getLong("last_startDate" + appWidgetId, 0);
						endDate = sharedPref.getLong("last_endDate" + appWidgetId, 0);
						lastUpdate = sharedPref.getLong("lastUpdate" + appWidgetId, 0);
						currencyID = sharedPref.getLong("viewCurrency" + appWidgetId, 0);
						currencyExchangeRatesMissing = sharedPref.getBoolean("currencyExchangeRatesMissing" + appWidgetId, false);
					} catch (Exception e) {
						// last update becomes unknown
						lastUpdate = 0;
					}
				} else {
					// An unknown source leaves every date at 0, so only the background, progress
					// row and menu button are drawn.
					GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "unknown source=" + source);
				}

				// Unlike the reads above these calls have no try of their own; a value of the
				// wrong stored type throws to the outer catch and this update is abandoned.
				showActions = sharedPref.getBoolean("showActions" + appWidgetId, showActions);
				showBudget = sharedPref.getBoolean("showBudget" + appWidgetId, showBudget);
				showGap = sharedPref.getBoolean("showGap" + appWidgetId, showGap);

				compareCategories = sharedPref.getBoolean("compareCategories" + appWidgetId, compareCategories);
				calculateAvg = sharedPref.getLong("calculateAVG" + appWidgetId, calculateAvg);

				// *************************************
				// set layout
				// *************************************
				// set layout
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.budgetcontrol_layout);

				// set background
				try {
					// Background codes: 2 transparent, 3 the stored backgroundColor, 4 the
					// myshape_in drawable, anything else, including the default 1, the myshape
					// drawable. RemoteViews exposes no direct view access, so each setting is a
					// named setter call applied when the views are inflated.
					if (backgroundType == 2) {
						remoteViews.setInt(R.id.main_linearlayout, "setBackgroundColor", Color.TRANSPARENT);
					} else if (backgroundType == 3) {
						remoteViews.setInt(R.id.main_linearlayout, "setBackgroundColor", backgroundColor);
					} else if (backgroundType == 4) {
						remoteViews.setInt(R.id.main_linearlayout, "setBackgroundResource", R.drawable.myshape_in);
					} else {
						remoteViews.setInt(R.id.main_linearlayout, "setBackgroundResource", R.drawable.myshape);
					}
				} catch (Exception e) {
				}

				// set font size
				float textSize = Global.DEFAULT_fontSize;
				// "-1" is the default for fontSize. It parses to -1, and setFontSizeTitle,
				// setFontSizeAndColor and setCategory skip a non-positive size, which keeps the
				// layout's size.
				String fontSizeSTR = GeneralFunctions.loadStringElement(context, "fontSize", "-1");
				// An empty stored string keeps Global.DEFAULT_fontSize; a non-numeric string is
				// logged and also keeps it.
				if ((fontSizeSTR != null) && (fontSizeSTR.length() > 0)) {
					try {
						textSize = Float.parseFloat(fontSizeSTR);
					} catch (Exception e) {
						GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", e.toString());
					}
				}

				try {
					// Visibility and text come straight from the caller; redrawAllWidgets passes
					// INVISIBLE and "" so the row is hidden. progressStage 1 shows the progress
					// image and every other stage hides it.
					remoteViews.setViewVisibility(R.id.progress_bar_linearlayout, progressBarVisibility);
					remoteViews.setTextViewText(R.id.textview_progress_left2, progressText);
					if (progressStage == 1) {
						remoteViews.setViewVisibility(R.id.progress_image, View.VISIBLE);
						remoteViews.setImageViewResource(R.id.progress_image, R.drawable.dropbox);
					} else {
						remoteViews.setViewVisibility(R.id.progress_image, View.GONE);
					}

				} catch (Exception e) {
					GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "set progressbar. e=" + e.toString());
				}

				// if there are dates
				if ((startDate > 0) && (endDate > 0)) {
					// set category
					String[] categoryName = new String[Global.numOfElements];
					// Index i in these arrays belongs to category views cat(i+1); only indices 0
					// to 9 are drawn below. Rows whose name stays empty are blanked by
					// setCategory.
					double[] categoryAmount = new double[Global.numOfElements];
					double[] categoryBudget = new double[Global.numOfElements];
					for (i = 0; i < Global.numOfElements; i++) {
						try {
							// Source 1 copies each row from extras and caches it as strings,
							// amounts through ""+double, so 12.5 is stored as "12.5" and read back
							// with Double.valueOf under source 2.
							if (source == 1) {
								// from extras (from handwallet)
								categoryName[i] = extras.getString("category" + i + "Name");
								categoryAmount[i] = extras.getDouble("category" + i + "Amount");
								categoryBudget[i] = extras.getDouble("category" + i + "Budget");
								// save preferences
								GeneralFunctions.saveStringElement_toDefaultSharedPreferences(context, "data" + appWidgetId + "category" + i + "Name", categoryName[i]);
								GeneralFunctions.saveStringElement_toDefaultSharedPreferences(context, "data" + appWidgetId + "category" + i + "Amount", "" + categoryAmount[i]);
								GeneralFunctions.saveStringElement_toDefaultSharedPreferences(context, "data" + appWidgetId + "category" + i + "Budget", "" + categoryBudget[i]);
							} else if (source == 2) {
								// from old parameters (from widget provider)
								categoryName[i] = sharedPref.getString("data" + appWidgetId + "category" + i + "Name", "");
								// An empty cached name marks an unused row, so its amounts are not
								// parsed; a non-numeric cached amount throws and the catch blanks
								// the whole row.
								if (categoryName[i].length() > 0) {
									categoryAmount[i] = Double.valueOf(sharedPref.getString("data" + appWidgetId + "category" + i + "Amount", ""));
									categoryBudget[i] = Double.valueOf(sharedPref.getString("data" + appWidgetId + "category" + i + "Budget", ""));
								} else {
									categoryAmount[i] = 0;
									categoryBudget[i] = 0;
								}
							}
						} catch (Exception e) {
							// reset to empty values
							categoryName[i] = "";
							categoryAmount[i] = 0;
							categoryBudget[i] = 0;
						}
					}

					// set title
					// *************************************
					if (widgetTitle.length() > 0) {
						// A custom title replaces both the date range and the column legend and
						// hides the averaging icon.
						GeneralFunctions.setFontSizeTitle(remoteViews, textSize);
						GeneralFunctions.setFontSizeAndColor(remoteViews, R.id.textview_title, textSize, fontColor);
						try {
							remoteViews.setTextViewText(R.id.textview_title, widgetTitle);
							remoteViews.setTextViewText(R.id.textview_title_what, "");
							remoteViews.setViewVisibility(R.id.imageview_title, View.GONE);
						} catch (Exception e) {
							GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "set widgetTitle. e=" + e.toString());
						}
					} else {
						try {
							// The icon is shown only for the five averaging modes, and its
							// drawable is picked to match the period.
							if ((calculateAvg >= 1) && (calculateAvg <= 5)) {
								remoteViews.setViewVisibility(R.id.imageview_title, View.VISIBLE);
							} else {
								remoteViews.setViewVisibility(R.id.imageview_title, View.GONE);
							}

							if (calculateAvg == 1) {
								remoteViews.setImageViewResource(R.id.imageview_title, R.drawable.avg_day);
							} else if (calculateAvg == 2) {
								remoteViews.setImageViewResource(R.id.imageview_title, R.drawable.avg_week);
							} else if (calculateAvg == 3) {
								remoteViews.setImageViewResource(R.id.imageview_title, R.drawable.avg_month);
							} else if (calculateAvg == 4) {
								remoteViews.setImageViewResource(R.id.imageview_title, R.drawable.avg_quarter);
							} else if (calculateAvg == 5) {
								remoteViews.setImageViewResource(R.id.imageview_title, R.drawable.avg_year);
							}

						} catch (Exception e) {
							GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "set imageview_title. e=" + e.toString());
						}
						// The title is the period as start and end joined by a hyphen in the
						// chosen pattern; with pattern "dd.MM" each date prints as day.month.
						String tempTitle = GeneralFunctions.dateLong2StringByFormat(dateFormat, startDate) + "-" + GeneralFunctions.dateLong2StringByFormat(dateFormat, endDate);
						GeneralFunctions.setFontSizeAndColor(remoteViews, R.id.textview_title, textSize, fontColor);
						try {
							remoteViews.setTextViewText(R.id.textview_title, tempTitle);
						} catch (Exception e) {
							GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "set textview title. e=" + e.toString());
						}

						// Legend letters follow the order in which setCategory writes the numbers:
						// sigma for amount, beta for budget, delta for gap. With all three
						// switches off the legend is empty.
						tempTitle = "";
						if (showActions) {
							tempTitle += "\u03a3";
						}
						if (showBudget) {
							tempTitle += "\u0392";
						}
						if (showGap) {
							tempTitle += "\u0394";
						}
						GeneralFunctions.setFontSizeTitle(remoteViews, textSize);
						GeneralFunctions.setFontSizeAndColor(remoteViews, R.id.textview_title_what, textSize, fontColor);
						try {
							remoteViews.setTextViewText(R.id.textview_title_what, tempTitle);
						} catch (Exception e) {
							GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "set textview title what. e=" + e.toString());
						}
					}

					// update image
					try {
						// The update icon depends on the global numOfChanges preference, not on a
						// per-widget key, so it shows on every widget or on none.
						int prefNumOfChanges = GeneralFunctions.loadIntElement(context, "numOfChanges", 0);
						if (prefNumOfChanges > 0) {
							remoteViews.setImageViewResource(R.id.imageview_lastupdate_update, R.drawable.update);
							remoteViews.setViewVisibility(R.id.linearlayout_imageview_lastupdate_update, View.VISIBLE);
						} else {
							remoteViews.setViewVisibility(R.id.linearlayout_imageview_lastupdate_update, View.GONE);
						}
					} catch (Exception e) {
						GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "update image. e=" + e.toString());
					}

					// set currency
					try {
						// The currency id is narrowed to int for the icon lookup; a result of 0
						// means no icon, and the currency row is hidden.
						int currencyRsc = GeneralComboboxIcons.findCurrencyIcon((int) currencyID);
						if (currencyRsc != 0) {
							remoteViews.setImageViewResource(R.id.imageview_currency, currencyRsc);
							remoteViews.setViewVisibility(R.id.linearlayout_currency, View.VISIBLE);
						} else {
							remoteViews.setViewVisibility(R.id.linearlayout_currency, View.GONE);
						}
					} catch (Exception e) {
						GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "set currency image. e=" + e.toString());
					}

					// set last update
					// *************************************
					String tempLastUpdate;
					// Zero or below covers both a missing cache and the source 2 read failure that
					// resets lastUpdate; such values display as the unknown text.
					if (lastUpdate <= 0) {
						tempLastUpdate = (String) context.getText(R.string.unknown);
					} else {
						tempLastUpdate = GeneralFunctions.dateLong2DDMMYYYYHHMMString(lastUpdate);
					}
					GeneralFunctions.setFontSizeAndColor(remoteViews, R.id.textview_lastupdate_label, textSize, fontColor);
					GeneralFunctions.setFontSizeAndColor(remoteViews, R.id.textview_lastupdate_date, textSize, fontColor);
					try {
						remoteViews.setTextViewText(R.id.textview_lastupdate_label, context.getText(R.string.last_update));
						remoteViews.setTextViewText(R.id.textview_lastupdate_date, tempLastUpdate);
					} catch (Exception e) {
						GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "set lastupdate. e=" + e.toString());
					}

					// A per-widget switch that defaults to shown; an unreadable stored value also
					// keeps the row shown.
					boolean showLastUpdate = true;
					try {
						showLastUpdate = sharedPref.getBoolean("showLastUpdate" + appWidgetId, true);
					} catch (Exception e) {
					}
					if (showLastUpdate) {
						remoteViews.setViewVisibility(R.id.linearlayout_lastupdate, View.VISIBLE);
					} else {
						remoteViews.setViewVisibility(R.id.linearlayout_lastupdate, View.GONE);
					}

					// set progress status (find max value)
					// *************************************
					double maxAmount = 0;
					// With compareCategories every bar is scaled to the largest absolute amount or
					// budget among the named rows; otherwise -1 tells setCategory to scale each
					// row to itself. For example, rows (50, 100) and (200, 150) give maxAmount
					// 200. If every named row is zero, maxAmount stays 0, which setCategory also
					// treats as per-row scaling.
					if (compareCategories) {
						for (i = 0; i < Global.numOfElements; i++) {
							boolean drawCategory = false;
							if ((categoryName[i] != null) && (categoryName[i].length() > 0)) {
								drawCategory = true;
							}

							if (drawCategory) {
								if (Math.abs(categoryAmount[i]) > maxAmount) {
									maxAmount = Math.abs(categoryAmount[i]);
								}
								if (Math.abs(categoryBudget[i]) > maxAmount) {
									maxAmount = Math.abs(categoryBudget[i]);
								}
							}
						}
					} else {
						maxAmount = -1;
					}

					// When rates are missing and amounts or gap are shown, all rows are replaced
					// by one message; a budget-only view still draws the rows.
					if (currencyExchangeRatesMissing && (showActions || showGap)) {
						// show message
						String currencyRemark = (String) context.getText(R.string.exchange_rates_are_missing_change_currency_or_start_handwallet_and_download_exchange_rates);
						GeneralFunctions.writeMessage(context, remoteViews, currencyRemark, textSize, fontColor);
					} else {
						// update categories
						// *************************************
						// a period within one day counts as one day, so the averages never divide by 0
						long numberOfDays = Math.max(1, (endDate - startDate) / Global.MILISEC_IN_DAY);

						// get colors
						// ----------
						Global.color_minus = sharedPref.getInt("minusColor", Global.color_red1);
						// setCategory reads these static fields for the bar colors, so they must
						// be assigned before the calls below.
						Global.color_minus_exception = sharedPref.getInt("minusExceptionColor", Global.color_red2);
						Global.color_plus = sharedPref.getInt("plusColor", Global.color_green1);
						Global.color_plus_exception = sharedPref.getInt("plusExceptionColor", Global.color_green2);

						// Ten fixed rows, one per text and image view pair, all sharing
						// numberOfDays and maxAmount, so bars share one scale when
						// compareCategories is set.
						setCategory(context, remoteViews, showActions, showBudget, showGap, calculateAvg, numberOfDays, R.id.textview_cat1, R.id.imageview_cat1, categoryName[0], categoryAmount[0], categoryBudget[0], textSize, fontColor, invertNumbers, splitLines, maxAmount);
						setCategory(context, remoteViews, showActions, showBudget, showGap, calculateAvg, numberOfDays, R.id.textview_cat2, R.id.imageview_cat2, categoryName[1], categoryAmount[1], categoryBudget[1], textSize, fontColor, invertNumbers, splitLines, maxAmount);
						setCategory(context, remoteViews, showActions, showBudget, showGap, calculateAvg, numberOfDays, R.id.textview_cat3, R.id.imageview_cat3, categoryName[2], categoryAmount[2], categoryBudget[2], textSize, fontColor, invertNumbers, splitLines, maxAmount);
						setCategory(context, remoteViews, showActions, showBudget, showGap, calculateAvg, numberOfDays, R.id.textview_cat4, R.id.imageview_cat4, categoryName[3], categoryAmount[3], categoryBudget[3], textSize, fontColor, invertNumbers, splitLines, maxAmount);
						setCategory(context, remoteViews, showActions, showBudget, showGap, calculateAvg, numberOfDays, R.id.textview_cat5, R.id.imageview_cat5, categoryName[4], categoryAmount[4], categoryBudget[4], textSize, fontColor, invertNumbers, splitLines, maxAmount);
						setCategory(context, remoteViews, showActions, showBudget, showGap, calculateAvg, numberOfDays, R.id.textview_cat6, R.id.imageview_cat6, categoryName[5], categoryAmount[5], categoryBudget[5], textSize, fontColor, invertNumbers, splitLines, maxAmount);
						setCategory(context, remoteViews, showActions, showBudget, showGap, calculateAvg, numberOfDays, R.id.textview_cat7, R.id.imageview_cat7, categoryName[6], categoryAmount[6], categoryBudget[6], textSize, fontColor, invertNumbers, splitLines, maxAmount);
						setCategory(context, remoteViews, showActions, showBudget, showGap, calculateAvg, numberOfDays, R.id.textview_cat8, R.id.imageview_cat8, categoryName[7], categoryAmount[7], categoryBudget[7], textSize, fontColor, invertNumbers, splitLines, maxAmount);
						setCategory(context, remoteViews, showActions, showBudget, showGap, calculateAvg, numberOfDays, R.id.textview_cat9, R.id.imageview_cat9, categoryName[8], categoryAmount[8], categoryBudget[8], textSize, fontColor, invertNumbers, splitLines, maxAmount);
						setCategory(context, remoteViews, showActions, showBudget, showGap, calculateAvg, numberOfDays, R.id.textview_cat10, R.id.imageview_cat10, categoryName[9], categoryAmount[9], categoryBudget[9], textSize, fontColor, invertNumbers, splitLines, maxAmount);

					}

				}

				// The click intents belong to this new RemoteViews and updateAppWidget replaces
				// the widget's previous views, so the menu button is attached again on every
				// normal redraw.
				enableButton(context, remoteViews, appWidgetId);

				try {
					appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
				} catch (Exception e) {
					GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", "updateAppWidget. e=" + e.toString());
				}

			} // endif hwVersion OK
		} catch (Exception e) {
			GeneralFunctions.hwErrorLog("GeneralFunctions.updateOneWidget", e.toString());
		}
	}

	/**
	 * Shows one message in the first category view and blanks the other nine texts and all ten
	 * bars, so no stale category data remains. A non-positive textSize keeps the view's current
	 * size, while the color is always applied.
	 */
	private static void writeMessage(Context context, RemoteViews remoteViews, String s, float textSize, int color_title) {
		try {
			if (textSize > 0) {
				try {
					remoteViews.setFloat(R.id.textview_cat1, "setTextSize", textSize);
				} catch (Exception e) {
					hwErrorLog("GeneralFunctions.writeMessage", e.toString());
				}
			}
			try {
				remoteViews.setInt(R.id.textview_cat1, "setTextColor", color_title);
			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.writeMessage", e.toString());
			}
			remoteViews.setTextViewText(R.id.textview_cat1, s);
			remoteViews.setTextViewText(R.id.textview_cat2, "");
			remoteViews.setTextViewText(R.id.textview_cat3, "");
			remoteViews.setTextViewText(R.id.textview_cat4, "");
			remoteViews.setTextViewText(R.id.textview_cat5, "");
			remoteViews.setTextViewText(R.id.textview_cat6, "");
			remoteViews.setTextViewText(R.id.textview_cat7, "");
			remoteViews.setTextViewText(R.id.textview_cat8, "");
			remoteViews.setTextViewText(R.id.textview_cat9, "");
			remoteViews.setTextViewText(R.id.textview_cat10, "");
			clearProgressStatus(context, remoteViews, R.id.imageview_cat1);
			clearProgressStatus(context, remoteViews, R.id.imageview_cat2);
			clearProgressStatus(context, remoteViews, R.id.imageview_cat3);
			clearProgressStatus(context, remoteViews, R.id.imageview_cat4);
			clearProgressStatus(context, remoteViews, R.id.imageview_cat5);
			clearProgressStatus(context, remoteViews, R.id.imageview_cat6);
			clearProgressStatus(context, remoteViews, R.id.imageview_cat7);
			clearProgressStatus(context, remoteViews, R.id.imageview_cat8);
			clearProgressStatus(context, remoteViews, R.id.imageview_cat9);
			clearProgressStatus(context, remoteViews, R.id.imageview_cat10);
		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.writeMessage", "currency message. e=" + e.toString());
		}
	}

	/**
	 * Wall-clock milliseconds since the epoch; used here for the lastRequest and lastRefresh
	 * timestamps.
	 */
	public static long getCurrentTimeLong() {
		return System.currentTimeMillis();
	}

	/**
	 * Maps a separator code to its character; codes other than 2 and 3 give "/".
	 */
	public static String findSeparator(short dateSeparatorShort) {
		String res = "/";

		if (dateSeparatorShort == 1) {
			res = "/";
		} else if (dateSeparatorShort == 2) {
			res = "-";
		} else if (dateSeparatorShort == 3) {
			res = ".";
		}
		return res;
	}

	/**
	 * Builds a SimpleDateFormat pattern from a code from 1 to 9; for example code 7 with "-" gives
	 * "yyyy-MM-dd", and codes 6 and 9 give the same pattern. Any other code returns "", which
	 * formats each date as an empty string.
	 */
	public static String buildDateFormat(short i, String dateSeparator) {
		String res = "";

		switch (i) {
		case 1:
			res = "dd" + dateSeparator + "MM" + dateSeparator + "yyyy";
			break;
		case 2:
			res = "dd" + dateSeparator + "MM" + dateSeparator + "yy";
			break;
		case 3:
			res = "dd" + dateSeparator + "MM";
			break;
		case 4:
			res = "MM" + dateSeparator + "dd" + dateSeparator + "yyyy";
			break;
		case 5:
			res = "MM" + dateSeparator + "dd" + dateSeparator + "yy";
			break;
		case 6:
			res = "MM" + dateSeparator + "dd";
			break;
		case 7:
			res = "yyyy" + dateSeparator + "MM" + dateSeparator + "dd";
			break;
		case 8:
			res = "yy" + dateSeparator + "MM" + dateSeparator + "dd";
			break;
		case 9:
			res = "MM" + dateSeparator + "dd";
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * Parses s as a decimal short; null, empty, non-numeric or out-of-range text (outside
	 * -32768..32767) makes Short.valueOf throw, and defaultS is returned instead.
	 */
	public static short safeConvertStringToShort(String s, short defaultS) {
		short res = defaultS;
		try {
			res = Short.valueOf(s);
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Makes both the menu row and the menu button open MenuBeehive. PendingIntent matching ignores
	 * extras but compares the data URI, so putting the widget id in the URI keeps each widget's
	 * intent distinct even though every call uses request code 0.
	 */
	public static void enableButton(Context context, RemoteViews remoteViews, int appWidgetId) {
		try {
			Intent i = new Intent(context, MenuBeehive.class);

			Uri data = Uri.withAppendedPath(Uri.parse("URI_SCHEME://widget/id/"), String.valueOf(appWidgetId));
			i.setData(data);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
			remoteViews.setOnClickPendingIntent(R.id.menu_linearlayout, pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.buttonMenu, pendingIntent);

		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.enableButton", e.toString());
		}
	}

	/**
	 * Same wiring as enableButton but aimed at InstallHandWallet; the install or upgrade message
	 * screen in updateOneWidget uses it.
	 */
	public static void enableButtonHWInstall(Context context, RemoteViews remoteViews, int appWidgetId) {
		try {
			Intent i = new Intent(context, InstallHandWallet.class);

			Uri data = Uri.withAppendedPath(Uri.parse("URI_SCHEME://widget/id/"), String.valueOf(appWidgetId));
			i.setData(data);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
			remoteViews.setOnClickPendingIntent(R.id.menu_linearlayout, pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.buttonMenu, pendingIntent);

		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.enableButtonHWInstall", e.toString());
		}
	}

	/**
	 * Points both tap targets at the store listing through a market: VIEW intent; the widget id is
	 * not put into the intent, so every widget opens the same page.
	 */
	public static void enableButtonDownloadHandwallet(Context context, RemoteViews remoteViews, int appWidgetId) {
		try {
			Uri uri = Uri.parse("market://details?id=lorsalor.handwallet");

			// Create the intent
			Intent i = new Intent(Intent.ACTION_VIEW, uri);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
			remoteViews.setOnClickPendingIntent(R.id.menu_linearlayout, pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.buttonMenu, pendingIntent);

		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.enableButtonDownloadHandwallet", e.toString());
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the empty bar's space in the layout, so the rows do not
	 * shift.
	 */
	private static void clearProgressStatus(Context context, RemoteViews remoteViews, int imageview) {
		try {
			remoteViews.setViewVisibility(imageview, View.INVISIBLE);
		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.clearProgressStatus", e.toString());
		}
	}

	/**
	 * Draws a 120x6 pixel bar for one row into imageview. p1 and p2 are percentages of the width,
	 * and the first segment spans 0..p1 in c1. With drawP2 a second full-height segment spans
	 * p1..p2 in c2; otherwise, with drawP2Guide, a 2-pixel line in c1 at mid-height marks p1..p2.
	 * Segments past 100 percent are clipped at the bitmap edge by the canvas.
	 */
	private static void setProgressStatus(Context context, RemoteViews remoteViews, float p1, float p2, int c1, int c2, int imageview, boolean drawP2, boolean drawP2Guide) {
		Bitmap bitmap = null;

		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setStyle(Paint.Style.FILL);
		paint1.setColor(c1);

		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setColor(c2);

		int w = 120;
		int h = 6;
		// p1 is cast to int before scaling, so percentages are truncated: p1 62.9 gives 62*120/100
		// = 74 pixels, and p2 80 gives 96.
		int w1 = (int) p1 * w / 100;
		int w2 = (int) p2 * w / 100;

		try {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.setProgressStatus", e.toString());
		}

		Canvas canvas = new Canvas(bitmap);

		// draw first rectangle
		// -----------------------------
		canvas.drawRect(new RectF(0, 0, w1, h), paint1);

		// drawP2Guide is consulted only when drawP2 is false.
		if (drawP2) {
			canvas.drawRect(new RectF(w1, 0, w2, h), paint2);
		} else if (drawP2Guide) {
			paint2.setColor(c1);
			canvas.drawRect(new RectF(w1, 2, w2, 4), paint2);
		}

		remoteViews.setImageViewBitmap(imageview, bitmap);
		remoteViews.setViewVisibility(imageview, View.VISIBLE);

	}

	/**
	 * Applies one size to all four title views; a non-positive size leaves the sizes from the
	 * layout.
	 */
	public static void setFontSizeTitle(RemoteViews remoteViews, float textSize) {
		if (textSize > 0) {
			try {
				remoteViews.setFloat(R.id.textview_title_l, "setTextSize", textSize);
				remoteViews.setFloat(R.id.textview_title_what, "setTextSize", textSize);
				remoteViews.setFloat(R.id.textview_title, "setTextSize", textSize);
				remoteViews.setFloat(R.id.textview_title_r, "setTextSize", textSize);
			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.setFontSizeTitle", e.toString());
			}
		}
	}

	/**
	 * The color is set even when the size is non-positive and therefore skipped.
	 */
	public static void setFontSizeAndColor(RemoteViews remoteViews, int viewId, float textSize, int textColor) {
		if (textSize > 0) {
			try {
				remoteViews.setFloat(viewId, "setTextSize", textSize);
			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.setFontSizeAndColor", e.toString());
			}
		}
		try {
			remoteViews.setInt(viewId, "setTextColor", textColor);
		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.setFontSizeAndColor", e.toString());
		}
	}

	/**
	 * Writes one category row. It converts totals to the chosen average, picks the bar percentages
	 * and colors from the signs and sizes of amount and budget, builds the row text from the
	 * enabled columns, and then draws the bar or blanks the row when the name is empty.
	 */
	public static void setCategory(Context context, RemoteViews remoteViews, boolean showActions, boolean showBudget, boolean showGap, long calculateAvg, long numberOfDays, int textview, int imageview, String categoryName, double categoryAmount, double categoryBudget, float textSize, int textColor, boolean invertNumbers, boolean splitLines, double maxValue) {

		// set correct values according to avg parameter
		if (calculateAvg == 1) {
			// per day
			categoryAmount = categoryAmount / numberOfDays;
			// numberOfDays is whole days with a floor of 1, so 300 spent over 30 days averages to
			// 10 per day, 70 per week and 10*DAYS_IN_YEAR/12 per month; budget is scaled the same
			// way.
			categoryBudget = categoryBudget / numberOfDays;
		} else if (calculateAvg == 2) {
			// per week
			categoryAmount = (categoryAmount / numberOfDays) * 7.0;
			categoryBudget = (categoryBudget / numberOfDays) * 7.0;
		} else if (calculateAvg == 3) {
			// per month
			categoryAmount = ((categoryAmount / numberOfDays) * Global.DAYS_IN_YEAR) / 12.0;
			categoryBudget = ((categoryBudget / numberOfDays) * Global.DAYS_IN_YEAR) / 12.0;
		} else if (calculateAvg == 4) {
			// per quarter
			categoryAmount = ((categoryAmount / numberOfDays) * Global.DAYS_IN_YEAR) / 4.0;
			categoryBudget = ((categoryBudget / numberOfDays) * Global.DAYS_IN_YEAR) / 4.0;
		} else if (calculateAvg == 5) {
			// per year
			categoryAmount = (categoryAmount / numberOfDays) * Global.DAYS_IN_YEAR;
			categoryBudget = (categoryBudget / numberOfDays) * Global.DAYS_IN_YEAR;
		}

		// p1 and p2 are bar percentages and c1 and c2 colors. They keep these defaults, giving an
		// empty bar with color 0, when amount and budget have opposite signs or are both 0.
		float p1 = 0;
		float p2 = 0;
		int c1 = 0;
		int c2 = 0;
		boolean drawP2 = true;
		boolean drawP2Guide = false;

		boolean normalize = false;
		if (maxValue > 0) {
			// a positive maxValue means normalize to it
			normalize = true;
		}

		// if both are non-negative or both are non-positive
		if (((categoryAmount >= 0) && (categoryBudget >= 0)) || ((categoryAmount <= 0) && (categoryBudget <= 0))) {
			// Only same-sign pairs get a bar; zero counts as either sign, so an amount of 0 with a
			// budget of -40 qualifies.
			double absAmount = Math.abs(categoryAmount);
			double absBudget = Math.abs(categoryBudget);

			// Under budget, the amount fills 0..p1 in the plain color. Unscaled, an amount of 30
			// with a budget of 120 gives p1 25. Normalized to a maximum of 200 it gives p1 15 and
			// p2 60, and the thin guide from 15 to 60 percent shows the unused budget.
			if (absBudget > absAmount) {
				if (absBudget > 0) {
					if (normalize) {
						p1 = (float) (100.0 * absAmount / maxValue);
						p2 = (float) (100.0 * absBudget / maxValue);
						drawP2Guide = true;
					} else {
						p1 = (float) (100.0 * absAmount / absBudget);
						p2 = 100.0f - p1;
					}
					// The budget's sign picks the color; a zero budget cannot reach here because
					// absBudget is positive.
					if (categoryBudget > 0) {
						c1 = Global.color_plus;
					} else {
						c1 = Global.color_minus;
					}
					drawP2 = false;
				} else {
					// absBudget<=0 (impossible since absBudget > absAmount >= 0)
					hwErrorLog("GeneralFunctions.setCategory", "absBudget<=0");
				}
			} else // absAmount>=absBudget
			{
				// At or over budget, the budget share fills 0..p1 in the plain color and the
				// excess fills p1..p2 in the exception color. Unscaled, an amount of 150 with a
				// budget of 100 gives p1 66.7 and p2 100; normalized to 200 it gives p1 50 and p2
				// 75.
				if (absAmount > 0) {
					if (normalize) {
						p1 = (float) (100.0 * absBudget / maxValue);
						p2 = (float) (100.0 * absAmount / maxValue);
					} else {
						p1 = (float) (100.0 * absBudget / absAmount);
						// the amount is this row's full scale, so the excess runs to the end of the bar
						p2 = 100.0f;
					}
					// The amount's sign picks the color pair; an amount of 0 cannot reach here
					// because absAmount is positive.
					if (categoryAmount > 0) {
						c1 = Global.color_plus;
						c2 = Global.color_plus_exception;
					} else {
						c1 = Global.color_minus;
						c2 = Global.color_minus_exception;
					}
				} else {
					// absAmount==0: nothing to paint
				}
			}
		}

		boolean drawCategory = false;
		if ((categoryName != null) && (categoryName.length() > 0)) {
			drawCategory = true;
		}

		if (drawCategory) {
			if (textSize > 0) {
				try {
					remoteViews.setFloat(textview, "setTextSize", textSize);
				} catch (Exception e) {
					hwErrorLog("GeneralFunctions.setCategory", e.toString());
				}
			}
			try {
				remoteViews.setInt(textview, "setTextColor", textColor);
			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.setCategory", e.toString());
			}
			// The text is the name followed by ": " or a newline, then the enabled numbers
			// truncated toward zero and joined by commas. An amount of -45.8 and a budget of 100
			// with all three columns give "Rent: -45,100,-145".
			String tmpText = categoryName;
			if (splitLines) {
				tmpText = tmpText + "\n";
			} else {
				tmpText = tmpText + ": ";
			}

			// The mark is placed before the numbers so a leading minus sign stays on the left in
			// right-to-left text.
			if (invertNumbers) {
				// left-to-right mark
				tmpText = tmpText + "\u200e";
			}

			if (showActions) {
				tmpText = tmpText + (int) (categoryAmount);
			}

			if (showBudget) {
				if (showActions) {
					tmpText = tmpText + ",";
				}
				tmpText = tmpText + (int) (categoryBudget);
			}

			if (showGap) {
				if (showActions || showBudget) {
					tmpText = tmpText + ",";
				}
				// The gap is computed from the already averaged values, so it follows the same
				// period as the other columns.
				tmpText = tmpText + (int) (categoryAmount - categoryBudget);
			}

			remoteViews.setTextViewText(textview, tmpText);

			// An empty name never reaches this point, so bars are drawn only for named rows.
			setProgressStatus(context, remoteViews, p1, p2, c1, c2, imageview, drawP2, drawP2Guide);
		} else {
			remoteViews.setTextViewText(textview, "");
			clearProgressStatus(context, remoteViews, imageview);
		}
	}

	/**
	 * Looks the id up among provider 1's instances, then provider 2's, and fills className and
	 * subType from the first match. For an unknown id the object is returned without either field
	 * assigned here.
	 */
	public static WidgetProperties findWidgetProperties(Context context, int widgetID) {
		WidgetProperties res = new WidgetProperties();

		boolean found = false;

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName appWidget1 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider1.class.getName());
		ComponentName appWidget2 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider2.class.getName());
		int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(appWidget1);
		int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(appWidget2);

		int i;

		// The !found test stops the scan at the first match, and the second loop then runs no
		// iterations.
		for (i = 0; (i < appWidgetIds1.length) && (!found); i++) {
			try {
				if (appWidgetIds1[i] == widgetID) {
					found = true;
					res.className = BudgetControlWidgetProvider1.class.getName();
					res.subType = 1;
				}
			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.findWidgetProperties", e.toString());
			}
		}

		for (i = 0; (i < appWidgetIds2.length) && (!found); i++) {
			try {
				if (appWidgetIds2[i] == widgetID) {
					found = true;
					res.className = BudgetControlWidgetProvider2.class.getName();
					res.subType = 2;
				}
			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.findWidgetProperties", e.toString());
			}
		}

		return res;
	}

	/**
	 * Redraws every widget of both providers from cached data (source 2) with the progress row
	 * hidden, skipping exceptappWidgetID only when useExcept is set. The companion version check
	 * runs for each widget.
	 */
	public static int redrawAllWidgets(Context context, boolean useExcept, int exceptappWidgetID) {
		int res = -2;

		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName appWidget1 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider1.class.getName());
			ComponentName appWidget2 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider2.class.getName());
			int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(appWidget1);
			int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(appWidget2);

			for (int i = 0; i < appWidgetIds1.length; i++) {
				try {
					// Each widget has its own try, so a failure on one is logged and the remaining
					// widgets are still redrawn.
					if (!useExcept || (appWidgetIds1[i] != exceptappWidgetID)) {
						GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetIds1[i], null, View.INVISIBLE, "", 0, 2, true);
					}
				} catch (Exception e) {
					hwErrorLog("GeneralFunctions.redrawAllWidgets", e.toString());
				}
			}

			for (int i = 0; i < appWidgetIds2.length; i++) {
				try {
					if (!useExcept || (appWidgetIds2[i] != exceptappWidgetID)) {
						GeneralFunctions.updateOneWidget(context, appWidgetManager, appWidgetIds2[i], null, View.INVISIBLE, "", 0, 2, true);
					}
				} catch (Exception e) {
					hwErrorLog("GeneralFunctions.redrawAllWidgets", e.toString());
				}
			}

		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.redrawAllWidgets", e.toString());
		}
		return res;
	}

	/**
	 * Wraps one widget in the same three parallel arrays that refreshAllWidgets builds, so both
	 * use the same request path.
	 */
	public static void refreshOneWidget(Context context, int appWidgetId, String className, int subType) {
		int[] appWidgetIds = new int[1];
		String[] appClassNames = new String[1];
		int[] appSubTypes = new int[1];

		appWidgetIds[0] = appWidgetId;
		appClassNames[0] = className;
		appSubTypes[0] = subType;

		Bundle extras2 = new Bundle();
		extras2.putIntArray("appWidgetIds", appWidgetIds);
		extras2.putStringArray("appClassNames", appClassNames);
		extras2.putIntArray("appSubTypes", appSubTypes);

		refreshWidgetsInExtrasCategories(context, extras2);
	}

	/**
	 * Starts the companion package's RemoteService once for all ids in appWidgetIds. Each widget
	 * gets a Bundle under "parameters"+id holding its stored time policy, dates, forceUpdate flag,
	 * changeNum, currency and category ids, plus its class name and subtype when those parallel
	 * arrays are long enough. Null extras are logged, and a null or empty id array sends nothing.
	 */
	public static void refreshWidgetsInExtrasCategories(Context context, Bundle extras) {
		if (extras != null) {
			int[] appWidgetIds = null;
			String[] appClassNames = null;
			int[] appSubTypes = null;

			// Each array is read separately, so a failure drops only that array; missing class
			// names or subtypes just leave those keys out of the per-widget bundles.
			try {
				appWidgetIds = extras.getIntArray("appWidgetIds");
			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.refreshWidgetsInExtrasCategories", e.toString());
			}

			try {
				appClassNames = extras.getStringArray("appClassNames");
			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.refreshWidgetsInExtrasCategories", e.toString());
			}
			try {
				appSubTypes = extras.getIntArray("appSubTypes");
			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.refreshWidgetsInExtrasCategories", e.toString());
			}

			if (appWidgetIds != null) {
				if (appWidgetIds.length > 0) {
					// Wrapping before use keeps the index inside the array; the eleventh request
					// overwrites slot 0.
					if (currentIntent >= MAX_INTENT) {
						currentIntent = 0;
					}
					hw_intent_arr[currentIntent] = new Intent();
					Intent hw_intent = hw_intent_arr[currentIntent];
					currentIntent++;

					// The target is named by package and class, so the service is reached
					// explicitly rather than through an intent filter.
					hw_intent.setClassName("lorsalor.handwallet", "lorsalor.handwallet.RemoteService");

					hw_intent.putExtra("appWidgetIds", appWidgetIds);
					hw_intent.putExtra("buildNumber", Global.BUILD_NUMBER);
					// Sent as requestType so the service can tell this widget request apart; the
					// build number is sent alongside it.
					final int REQUEST_TYPE_WIDGET = 1;
					hw_intent.putExtra("requestType", REQUEST_TYPE_WIDGET);

					for (int i = 0; i < appWidgetIds.length; i++) {
						Bundle bundel = new Bundle();

						// Defaults for a widget that has never stored settings are time policy 1,
						// dates 0, forceUpdate true, changeNum -1 and currency 0. Because
						// forceUpdate defaults to true, a new widget keeps asking for a forced
						// refresh until updateOneWidget clears it on a matching changeNum.
						int timePolicy = loadIntElement(context, "timePolicy" + appWidgetIds[i], 1);
						long startDate = loadLongElement(context, "startDate" + appWidgetIds[i], 0);
						long endDate = loadLongElement(context, "endDate" + appWidgetIds[i], 0);
						long lastUpdate = loadLongElement(context, "lastUpdate" + appWidgetIds[i], 0);
						boolean forceUpdate = loadBooleanElement(context, "forceUpdate" + appWidgetIds[i], true);
						int changeNum = loadIntElement(context, "changeNum" + appWidgetIds[i], -1);
						long currency = loadLongElement(context, "currency" + appWidgetIds[i], 0);

						// A stored policy outside the Global bounds is replaced by 1 in the
						// request but is not written back.
						if ((timePolicy < Global.MIN_TIME_POLICY) || (timePolicy > Global.MAX_TIME_POLICY)) {
							timePolicy = 1;
						}

						bundel.putInt("timePolicy", timePolicy);
						bundel.putLong("startDate", startDate);
						bundel.putLong("endDate", endDate);
						bundel.putLong("lastUpdate", lastUpdate);
						bundel.putBoolean("forceUpdate", forceUpdate);
						bundel.putInt("changeNum", changeNum);
						bundel.putLong("currencyID", currency);

						if (appClassNames != null) {
							if (i < appClassNames.length) {
								bundel.putString("appClassName", appClassNames[i]);
							}
						}

						if (appSubTypes != null) {
							if (i < appSubTypes.length) {
								bundel.putInt("appSubType", appSubTypes[i]);
							}
						}

						// A missing or negative category id is replaced and written back, so later
						// requests read the stored value. Slot 0 becomes 998, slot 1 becomes 999
						// and every other slot becomes 0.
						long[] categories = new long[Global.numOfElements];
						for (int cat = 0; cat < Global.numOfElements; cat++) {
							categories[cat] = loadLongElement(context, "category" + appWidgetIds[i] + "_" + cat, -1);
							boolean needToWriteDefault = false;
							if (categories[cat] < 0) {
								if (cat == 0) {
									categories[cat] = 998L;
									needToWriteDefault = true;
								} else if (cat == 1) {
									categories[cat] = 999L;
									needToWriteDefault = true;
								} else if (cat == 2) {
									categories[cat] = 0;
									needToWriteDefault = true;
								} else {
									categories[cat] = 0;
									needToWriteDefault = true;
								}
							}
							if (needToWriteDefault) {
								GeneralFunctions.saveLongElement_toDefaultSharedPreferences(context, "category" + appWidgetIds[i] + "_" + cat, categories[cat]);
							}
						}
						bundel.putLongArray("categories", categories);

						hw_intent.putExtra("parameters" + appWidgetIds[i], bundel);
						// lastRequest is stamped per widget when its bundle is built, before the
						// service is started.
						saveLongElement_toDefaultSharedPreferences(context, "lastRequest" + appWidgetIds[i], getCurrentTimeLong());
					}

					try {
						// The flag is added only where its constant exists, from HONEYCOMB_MR1 on;
						// older releases send the intent unchanged.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
							hw_intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						}
					} catch (Exception e) {
					}
					// startService has no try of its own, so an exception here propagates to this
					// method's caller.
					context.startService(hw_intent);
				} // end if array is not empty
			} // end if (appWidgetIds!=null)
		} else {
			hwErrorLog("GeneralFunctions.refreshWidgetsInExtrasCategories", "extras is null");
		}
	}
	
	/**
	 * Pushes, through updateAppWidget, a RemoteViews whose only setting is the last-update row's
	 * visibility for one widget.
	 */
	public static void xxxsetLastUpdateVisability(Context context, int widgetID, int visability) {
		try {

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.budgetcontrol_layout);
			remoteViews.setViewVisibility(R.id.linearlayout_lastupdate, visability);
			AppWidgetManager.getInstance(context).updateAppWidget(widgetID, remoteViews);

		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.setLastUpdateVisability", "e=" + e.toString());
		}
	}

	/**
	 * Hides the progress row on every widget of both providers, leaving the rest of each widget as
	 * it is. exceptWidget is not consulted.
	 */
	public static void clearProgressAllWidgetsExcepOld(Context context, int exceptWidget) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		ComponentName appWidget1 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider1.class.getName());
		ComponentName appWidget2 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider2.class.getName());
		int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(appWidget1);
		int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(appWidget2);

		for (int i = 0; i < appWidgetIds1.length; i++) {
			try {

				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.budgetcontrol_layout);
				remoteViews.setViewVisibility(R.id.progress_bar_linearlayout, View.INVISIBLE);
				// partiallyUpdateAppWidget merges this one change into the widget's current views
				// rather than replacing them, so titles and rows stay as drawn.
				AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetIds1[i], remoteViews);

			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.clearProgressAllWidgetsExcep", e.toString());
			}
		}

		for (int i = 0; i < appWidgetIds2.length; i++) {
			try {

				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.budgetcontrol_layout);
				remoteViews.setViewVisibility(R.id.progress_bar_linearlayout, View.INVISIBLE);
				AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetIds2[i], remoteViews);

			} catch (Exception e) {
				hwErrorLog("GeneralFunctions.clearProgressAllWidgetsExcep", e.toString());
			}
		}

	}

	/**
	 * Collects every widget of both providers into parallel id, class and subtype arrays, provider
	 * 1 first. It then stamps lastRefresh and sends one request covering them all. Being
	 * synchronized on the class, two calls of this method cannot overlap. With no widgets the
	 * arrays are empty and nothing is sent, but lastRefresh is still saved.
	 */
	public synchronized static int refreshAllWidgets(Context context, int refreshType) {
		int res = 0;

		if (refreshType == 2) {
			long lastRefreshAll = loadLongElement(context, "lastRefresh", -1);

			long currentTime = getCurrentTimeLong();
			long timeFromLastRefresh = currentTime - lastRefreshAll;
			if (timeFromLastRefresh < Global.MIN_GAP_BETWEEN_AUTO_SYNCS) // less than 5 minutes: still refreshed
			{
			}
		}
		boolean needToSync = true;

		// hwErrorLogInfo has an empty body, so these info messages are not written anywhere.
		hwErrorLogInfo("GeneralFunctions.refreshAllWidgets", "refreshType=" + refreshType + ", " + "needToSync=" + needToSync);
		if (needToSync) {
			saveLongElement_toDefaultSharedPreferences(context, "lastRefresh", getCurrentTimeLong());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName appWidget1 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider1.class.getName());
			ComponentName appWidget2 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider2.class.getName());
			int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(appWidget1);
			int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(appWidget2);
			// With two provider-1 widgets and one provider-2 widget the arrays have length 3:
			// indices 0 and 1 get subtype 1, and index 2 gets subtype 2.
			int numOfElements = appWidgetIds1.length + appWidgetIds2.length;
			int[] appWidgetIds = new int[numOfElements];
			String[] appClassNames = new String[numOfElements];
			int[] appSubTypes = new int[numOfElements];
			int pos = 0;

			for (int i = 0; i < appWidgetIds1.length; i++) {
				appWidgetIds[pos] = appWidgetIds1[i];
				appClassNames[pos] = BudgetControlWidgetProvider1.class.getName();
				appSubTypes[pos] = 1;
				pos++;
			}

			for (int i = 0; i < appWidgetIds2.length; i++) {
				appWidgetIds[pos] = appWidgetIds2[i];
				appClassNames[pos] = BudgetControlWidgetProvider2.class.getName();
				appSubTypes[pos] = 2;
				pos++;
			}

			hwErrorLogInfo("GeneralFunctions.refreshAllWidgets", "appWidgetIds.length=" + appWidgetIds.length);

			Bundle extras2 = new Bundle();
			extras2.putIntArray("appWidgetIds", appWidgetIds);
			extras2.putStringArray("appClassNames", appClassNames);
			extras2.putIntArray("appSubTypes", appSubTypes);

			refreshWidgetsInExtrasCategories(context, extras2);
		}

		return res;
	}

	/**
	 * Sends the REFRESH_ALL action as an implicit broadcast; it returns 0 once sent and -1 if
	 * building or sending threw.
	 */
	public static int sendRefreshAllBroadcast(Context context) {
		int res = -1;

		try {
			Intent broadcast1 = new Intent();
			broadcast1.setAction("lorsalor.handwallet.action.REFRESH_ALL");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				broadcast1.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}

			context.sendBroadcast(broadcast1);

			res = 0;
		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.sendRefreshAllBroadcast", "e=" + e.toString());
		}
		return res;
	}

	// check if package exists and return its version name
	public static String getPackageVersionName(Context context, String targetPackage) {
		String res = "";

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			res = info.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		} catch (Exception e) {
		}

		return res;
	}

	// check if package exists and return its version number
	public static int getPackageVersionNumber(Context context, String targetPackage) {
		// Returns -2 if getPackageManager throws, -1 if the package is not installed or the lookup
		// fails, and otherwise the versionCode that updateOneWidget compares with its minimum.
		int res = -2;

		try {
			PackageManager pm = context.getPackageManager();
			res = -1;
			PackageInfo info = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			res = info.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		} catch (Exception e) {
		}

		return res;
	}

	/**
	 * Uses the Date(year, month, day) constructor in the local time zone with a 0-based month and
	 * a full year, returning midnight in milliseconds. Out-of-range days roll over, so day 32 of
	 * month 0 becomes day 1 of month 1.
	 */
	public static long date2long(int day, int month, int year) {
		long res;
		Date date = new Date(year - 1900, month, day);
		res = date.getTime();
		return res;
	}

	// save/ load element
	// -----------------------------------------
	public static int loadIntElement(Context context, String elementName, int defaultElementValue) {
		// Each load helper reads the default SharedPreferences, the same store updateOneWidget
		// reads directly. A stored value of another type makes the typed getter throw
		// ClassCastException, which is logged, and the default is returned.
		int res = defaultElementValue;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			res = sharedPref.getInt(elementName, defaultElementValue);
		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.loadIntElement", "e=" + e.toString());
		}
		return res;
	}

	public static long loadLongElement(Context context, String elementName, long defaultElementValue) {
		long res = defaultElementValue;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			res = sharedPref.getLong(elementName, defaultElementValue);
		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.loadLongElement", "e=" + e.toString());
		}
		return res;
	}

	public static String loadStringElement(Context context, String elementName, String defaultElementValue) {
		// A null default is passed through, so a missing key yields null here and callers must
		// check for it, as updateOneWidget does for fontSize.
		String res = defaultElementValue;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			res = sharedPref.getString(elementName, defaultElementValue);
		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.loadStringElement", "e=" + e.toString());
		}
		return res;
	}

	public static float loadFloatElement(Context context, String elementName, float defaultElementValue) {
		float res = defaultElementValue;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			res = sharedPref.getFloat(elementName, defaultElementValue);
		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.loadFloatElement", "e=" + e.toString());
		}
		return res;
	}

	public static boolean loadBooleanElement(Context context, String elementName, boolean defaultElementValue) {
		boolean res = defaultElementValue;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			res = sharedPref.getBoolean(elementName, defaultElementValue);
		} catch (Exception e) {
			hwErrorLog("GeneralFunctions.loadBooleanElement", "e=" + e.toString());
		}
		return res;
	}

	public static void saveIntElement_toDefaultSharedPreferences(Context context, String elementName, int elementValue) {
		// Each save helper commits synchronously with commit(), so a load that follows sees the
		// value; any failure is swallowed without logging.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		try {
			prefEditor.putInt(elementName, elementValue);
			prefEditor.commit();
		} catch (Exception e) {
		}

	}

	public static void saveLongElement_toDefaultSharedPreferences(Context context, String elementName, long elementValue) {
		// Every call opens and commits its own editor, so a source 1 redraw in updateOneWidget
		// performs many separate synchronous commits.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		try {
			prefEditor.putLong(elementName, elementValue);
			prefEditor.commit();
		} catch (Exception e) {
		}

	}

	public static void saveFloatElement_toDefaultSharedPreferences(Context context, String elementName, float elementValue) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		try {
			prefEditor.putFloat(elementName, elementValue);
			prefEditor.commit();
		} catch (Exception e) {
		}

	}

	public static void saveStringElement_toDefaultSharedPreferences(Context context, String elementName, String elementValue) {
		// putString with a null value removes the key, so a category name missing from the extras
		// is deleted from the cache and later reads back as the "" default.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		try {
			prefEditor.putString(elementName, elementValue);
			prefEditor.commit();
		} catch (Exception e) {
		}

	}

	public static void saveBooleanElement_toDefaultSharedPreferences(Context context, String elementName, boolean elementValue) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		try {
			prefEditor.putBoolean(elementName, elementValue);
			prefEditor.commit();
		} catch (Exception e) {
		}

	}

	/**
	 * Logs at error level with the tag "Error in: " plus the given tag; any exception from logging
	 * is swallowed.
	 */
	public static void hwErrorLog(String tag, String msg) {
		try {
			Log.e("Error in: " + tag, msg);
		} catch (Exception e) {
		}
	}

	/**
	 * The body is empty; calls to it still build their message strings but nothing is logged.
	 */
	public static void hwErrorLogInfo(String tag, String msg) {
	}

	/**
	 * Formats in the default locale and time zone; an invalid pattern or a formatting failure
	 * yields "".
	 */
	public static String dateLong2StringByFormat(String dateFormat, long dateLong) {
		String dateString = "";

		try {
			dateString = new SimpleDateFormat(dateFormat).format(new Date(dateLong));
		}
		catch (Exception e) {
		}

		return dateString;
	}

	/**
	 * Unlike dateLong2StringByFormat these helpers have no try; a null Long is unboxed for new
	 * Date and throws NullPointerException.
	 */
	public static String dateLong2StringRegular(Long dateLong) {
		String dateString = new SimpleDateFormat("dd/MM/yyyy").format(new Date(dateLong));

		return dateString;
	}

	public static String dateLong2FullString(Long dateLong) {
		String dateString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(dateLong));

		return dateString;
	}

	/**
	 * Fixed pattern used for the last-update line, independent of the dateFormat preference.
	 */
	public static String dateLong2DDMMYYYYHHMMString(Long dateLong) {
		String dateString = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(dateLong));

		return dateString;
	}
}
