/*
 * Thin static helpers: the version lookup and logging forward to GeneralFunctions, and the rest
 * build the language, store and video addresses from fixed strings.
 */
package lorsalor.budgetcontrol;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

/**
 * Small helpers for the launcher screen. Package lookups and logging hand on to GeneralFunctions.
 */
public class AppHelper {

	/**
	 * Returns the installed versionCode, or 0 or less when the package is not installed.
	 */
	public static int getInstalledVersion(Context context, String packageName) {
		return GeneralFunctions.getPackageVersionNumber(context, packageName);
	}

	public static void logError(String tag, String msg) {
		GeneralFunctions.hwErrorLog(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		GeneralFunctions.hwErrorLogInfo(tag, msg);
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	// the store page that InstallHandWallet opens too
	public static Uri getMainAppDownloadUri() {
		// The market scheme opens the package's page in a store app rather than in a browser.
		return Uri.parse("market://details?id=lorsalor.handwallet");
	}

	public static Uri getAccountingDownloadUri() {
		return Uri.parse("market://details?id=free.accounting");
	}

	/**
	 * Three forms of a link to the same video id: the web page, the short link and the vnd.youtube
	 * app scheme; the launcher test expects the first.
	 */
	public static String buildPrimarySiteVideoUrl(String videoId) {
		return "https://www.youtube.com/watch?v=" + videoId;
	}

	public static String buildSecondarySiteVideoUrl(String videoId) {
		return "https://youtu.be/" + videoId;
	}

	public static String buildTertiarySiteVideoUrl(String videoId) {
		return "vnd.youtube:" + videoId;
	}
}
