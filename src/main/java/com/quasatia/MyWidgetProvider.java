/*
 * Refreshes every placed instance of the home screen widget. onUpdate reads five unread counters
 * from MyPreferences and writes them into a fresh RemoteViews for each widget id, then pushes that
 * through AppWidgetManager. clickIntent builds the PendingIntent behind each of the five tiles;
 * the tiles differ only in their "TypeClick" value and request code.
 */
package com.quasatia;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import utils.MyPreferences;

/**
 * Home screen widget with the unread counts kept in the preferences. Each tile opens
 * BaseActivity with extra "TypeClick" naming its section.
 */
public class MyWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		MyPreferences my = new MyPreferences(context);

		for (int widgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget);

			views.setTextViewText(R.id.tvNoticeCount, "" + my.getNOTICE_UNREAD());
			views.setTextViewText(R.id.tvAptCount, "" + my.getAPT_CHAT_UNREAD());
			views.setTextViewText(R.id.tvNeighborCount, "" + my.getAREA_UNREAD());
			views.setTextViewText(R.id.tvPrivateCount, "" + my.getUNREAD_COUNT_OTO());
			views.setTextViewText(R.id.tvInhwCount, "" + my.getUNREAD_COUNT_INHW());

			// Each tile needs its own request code. The intents differ only in extras, which do
			// not make PendingIntents distinct, so a shared code would give all tiles one
			// PendingIntent carrying the last "TypeClick".
			views.setOnClickPendingIntent(R.id.llNotice, clickIntent(context, "notice", 1));
			views.setOnClickPendingIntent(R.id.llApt, clickIntent(context, "apt", 2));
			views.setOnClickPendingIntent(R.id.llNeighbor, clickIntent(context, "neighbor", 3));
			views.setOnClickPendingIntent(R.id.llPrivate, clickIntent(context, "private", 4));
			views.setOnClickPendingIntent(R.id.llInhw, clickIntent(context, "inhw", 5));

			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	private PendingIntent clickIntent(Context context, String typeClick,
			int requestCode) {
		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("TypeClick", typeClick);
		// FLAG_UPDATE_CURRENT writes the current extra into an existing PendingIntent with the
		// same request code.
		return PendingIntent.getActivity(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
