/*
 * A plain stand-in for the data service of the companion app lorsalor.handwallet, which can't be
 * had here. It is on the test class path only and never ships with the widget. Given the request
 * that the widget starts with context.startService, it answers each listed widget with the
 * broadcast the companion sends: the ledger rows of each requested category summed within the
 * request's dates (the current month where they are 0). The ledger is stubs/ledger.csv.
 */
package lorsalor.handwallet;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class RemoteServiceStandIn {

	public static final String LEDGER = "stubs/ledger.csv";

	public static void answer(Context context, Intent request) throws IOException, ParseException {
		List<String> ledger = Files.readAllLines(Paths.get(LEDGER), StandardCharsets.UTF_8);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (int appWidgetId : request.getIntArrayExtra("appWidgetIds")) {
			Bundle parameters = request.getBundleExtra("parameters" + appWidgetId);
			long startDate = parameters.getLong("startDate");
			long endDate = parameters.getLong("endDate");
			if ((startDate == 0) || (endDate == 0)) {
				Calendar month = Calendar.getInstance();
				month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
				month.set(Calendar.MILLISECOND, 0);
				startDate = month.getTimeInMillis();
				month.add(Calendar.MONTH, 1);
				endDate = month.getTimeInMillis() - 1;
			}

			Intent response = new Intent("lorsalor.handwallet.action.APPWIDGET_RESPONSE_ST" + parameters.getInt("appSubType"));
			response.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			response.putExtra("startDate", startDate);
			response.putExtra("endDate", endDate);
			response.putExtra("lastUpdate", System.currentTimeMillis());
			response.putExtra("currency", parameters.getLong("currencyID"));
			response.putExtra("changeNum", parameters.getInt("changeNum"));

			long[] categories = parameters.getLongArray("categories");
			for (int i = 0; i < categories.length; i++) {
				String name = null;
				double amount = 0;
				double budget = 0;
				for (String line : ledger) {
					if (line.startsWith("#") || line.trim().isEmpty()) {
						continue;
					}
					// category id, name, date, amount, budget
					String[] row = line.split(",");
					if (Long.parseLong(row[0].trim()) != categories[i]) {
						continue;
					}
					name = row[1].trim();
					budget = Double.parseDouble(row[4].trim());
					long date = dateFormat.parse(row[2].trim()).getTime();
					if ((date >= startDate) && (date <= endDate)) {
						amount += Double.parseDouble(row[3].trim());
					}
				}
				if (name != null) {
					response.putExtra("category" + i + "Name", name);
					response.putExtra("category" + i + "Amount", amount);
					response.putExtra("category" + i + "Budget", budget);
				}
			}
			context.sendBroadcast(response);
		}
	}
}
