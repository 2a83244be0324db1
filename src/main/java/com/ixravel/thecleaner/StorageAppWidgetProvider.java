/*
 * Drives a home-screen storage widget by routing every broadcast through one handler that redraws
 * all placed instances of this provider. Lifecycle broadcasts record in shared preferences whether
 * the widget is in use and log analytics events. After that, all intents reach handleWidgetUpdate,
 * which reads an integer "action" extra, or a "progress" extra, to choose the text, pie image and
 * click targets to show. Scan, clean and progress work is handed to StorageScanTask, CleanAllTask
 * and CleanProgressThread, each given this provider. State comes back as ACTION_UPDATE broadcasts
 * carrying the same extras, as the action 111 branch shows by re-sending action 666.
 */
package com.ixravel.thecleaner;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.crittercism.app.Crittercism;
import com.ixravel.thecleaner.activity.MainActivity;
import com.ixravel.thecleaner.lib.StorageCleanerManager;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.liquidumen.thecleaner.MemoryCleanerwuyue.R;

import unnamed.CleanAllTask;
import unnamed.CleanProgressThread;
import unnamed.StorageScanTask;

public class StorageAppWidgetProvider extends BaseWidgetProvider {
	/**
	 * Used both for the action 666 result broadcast sent from the handler and for the pie's click
	 * intent, which carries action 555.
	 */
	public static final String ACTION_UPDATE = "com.ixravel.thecleaner.STORAGE_UPDATE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Crittercism.initialize(context, "YOUR_CRITTERCISM_APP_ID");
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// Ids of every placed instance of this provider; each drawing branch below renders the
		// same content into each of them.
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						StorageAppWidgetProvider.class));
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		AnalyticsUtils.setUpGoogleAnalytics(context);
		// The flag is written with commit so it is stored before handling goes on. Deleting a
		// single instance only logs an event; the flag is cleared only on DISABLED, which the
		// platform sends when the last instance is removed.
		if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction())) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("use_widget_storage", true);
			editor.commit();

			AnalyticsUtils.sendWidgetActionEvent(
	                context, "storage_enabled");
		}
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
			AnalyticsUtils.sendWidgetActionEvent(
	                context, "storage_deleted");
		}
		if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("use_widget_storage", false);
			editor.commit();

			AnalyticsUtils.sendWidgetActionEvent(
	                context, "storage_disabled");
		}

		// Lifecycle intents also reach the handler; without a recognised extra or an update action
		// they fall to the skip branch and draw nothing.
		handleWidgetUpdate(context, intent, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// With a null intent every branch in the handler's loop fails, so a plain onUpdate call
		// neither draws nor scans.
		handleWidgetUpdate(context, null, appWidgetManager, appWidgetIds);
	}

	private void handleWidgetUpdate(Context context, Intent intent,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Action 111 is handled once for all widgets, not per widget. A positive size starts the
		// progress thread; zero or less is sent straight back as action 666, so the result branch
		// shows the all-clean state.
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("action")
				&& intent.getExtras().getInt("action") == 111) {
			long total = intent.getExtras().getLong("size");
			// 总空间大小
			long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
			
			if (total > 0) {
				new CleanProgressThread(this, context, total, totalRecoverable).start();
			}else{
				context.sendBroadcast(new Intent(ACTION_UPDATE)
					.putExtra("action", 666)
					.putExtra("size", total)
					.putExtra("totalRecoverable", totalRecoverable));
			}
		} else {
			RemoteViews views = null;
			for (int widgetId : appWidgetIds) {
				// A fresh RemoteViews is built for each widget, so settings from one widget's
				// drawing do not carry into the next.
				views = selectSkinLayout(context, views);
				if (intent != null
						&& intent.getExtras() != null
						&& intent.getExtras().containsKey("action")
						&& intent.getExtras().getInt("action") == 444) {

					long total = intent.getExtras().getLong("size");
					long totalRecoverable = intent.getExtras().getLong("totalRecoverable");

					// The pie percent is size divided by totalRecoverable, times 100; for example,
					// 250 of 1000 gives 25.
					views.setTextViewText(R.id.size,
							Formatter.formatFileSize(context, total));
					views.setImageViewBitmap(
							R.id.pi,
							drawCircleToBitmap(
									context,
									(int) (((float)total / totalRecoverable * 100
											))));
					bindPendingIntents(context, views);
					
					enableCleanButton(views);
				} else if (intent != null
						&& intent.getExtras() != null
						&& intent.getExtras().containsKey("action")
						&& intent.getExtras().getInt("action") == 333) {

					// Action 333 locks the widget: the clean button is turned off and the click
					// targets are removed while work runs.
					disableCleanButton(views);
					deletePendingIntents(context, views);

				} else if (intent != null
						&& intent.getExtras() != null
						&& intent.getExtras().containsKey("progress")) {
					// 总大小
					long total = intent.getExtras().getLong("size");
					// 总空间大小
					long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
					// The shown size grows with progress: total minus the unfinished share. At
					// total 1000 and progress 40, that is 1000 - 1000*60/100 = 400. The pie scales
					// the same way, so 25 percent at progress 40 gives 10.
					int progress = intent.getExtras().getInt("progress");
					
					views.setTextViewText(R.id.size, Formatter.formatFileSize(
							context, (long) (total - total * (100 - progress) / 100.00)));
					views.setImageViewBitmap(
							R.id.pi,
							drawCircleToBitmap(
									context,
									(int) (((float)total / totalRecoverable * 100) * (progress / 100.00))));
					
					disableCleanButton(views);
					deletePendingIntents(context, views);

				} else if (intent != null
						&& intent.getExtras() != null
						&& intent.getExtras().containsKey("action")
						&& intent.getExtras().getInt("action") == 666) {

					long total = intent.getExtras().getLong("size");
					// 总空间大小
					long totalRecoverable = intent.getExtras().getLong("totalRecoverable");

					views.setImageViewBitmap(
							R.id.pi,
							drawCircleToBitmap(
									context,
									(int) (((float)total / totalRecoverable * 100))));

					// A positive result offers cleaning. Zero or less shows the all-clean text and
					// starts the clean-all task immediately.
					if (total > 0) {
						views.setTextViewText(R.id.size,
								Formatter.formatFileSize(context, total));
						enableCleanButton(views);
					} else {
						views.setTextViewText(R.id.size,	context.getString(R.string.all_celean));
						disableCleanButton(views);
						
						startCleanTask(context);
					}
					bindPendingIntents(context, views);
				}else if (intent != null
						&& intent.getExtras() != null
						&& intent.getExtras().containsKey("action")
						&& intent.getExtras().getInt("action") == 777) {
					
					views = selectSkinLayout(context, views);
					
					views.setTextViewText(R.id.size,
							Formatter.formatFileSize(context, 0));
					views.setImageViewBitmap(
							R.id.pi,
							drawCircleToBitmap(
									context,
									0));
					
					// Action 777 resets the size and pie to zero, then starts the clean-all task
					// with the button disabled.
					startCleanTask(context);
					disableCleanButton(views);
					bindPendingIntents(context, views);
					
				}else if (intent != null
						&& intent.getExtras() != null
						&& intent.getExtras().containsKey("action")
						&& intent.getExtras().getInt("action") == 888) {
						
					views.setTextViewText(R.id.size, context.getString(R.string.monitoring));
					bindPendingIntents(context, views);
					
				} else if (intent != null
						&& intent.getExtras() != null
						&& intent.getExtras().containsKey("action")
						&& intent.getExtras().getInt("action") == 555) {
					views.setTextViewText(R.id.size, context.getString(R.string.scanning));
					views.setImageViewBitmap(
							R.id.pi,
							drawCircleToBitmap(
									context,
									0));
					// The scan runs only if it is due. Because the timestamp is committed there,
					// later widgets in the same loop normally skip it.
					startScanIfDue(context);

					disableCleanButton(views);
					deletePendingIntents(context, views);
					
					AnalyticsUtils.sendWidgetClickEvent(
			                context, "refresh");
				} else if (intent != null
						&& intent.getAction() != null
						&& intent.getAction().startsWith(
								AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
					// A framework update broadcast, matched by prefix, only triggers the due-check
					// scan and never redraws the views.
					startScanIfDue(context);
					continue;
				} else {
					continue;
				}					
				// Reached only by the branches that drew something; both continue statements skip
				// it.
				appWidgetManager.updateAppWidget(widgetId, views);
			}
		}
	}

	/**
	 * Request codes 11, 22 and 33 keep the three PendingIntents distinct. The open-app and clean
	 * intents carry identical extras and differ only by request code. FLAG_UPDATE_CURRENT
	 * refreshes the extras of an existing match instead of creating a new one. A click on the pie
	 * sends action 555 back to this provider to rescan.
	 */
	private static void bindPendingIntents(Context context, RemoteViews views) {
		int externalMemory = 11;
		PendingIntent openApp = PendingIntent.getActivity(
				context,
				externalMemory,
				new Intent(context, MainActivity.class).putExtra("from",
                        "from_widget").putExtra("type", externalMemory),
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent clean = PendingIntent
				.getActivity(
						context,
						externalMemory * 2,
						new Intent(context, MainActivity.class).putExtra("from",
		                        "from_widget").putExtra("type", externalMemory),
						PendingIntent.FLAG_UPDATE_CURRENT);

		// 扫描
		PendingIntent action = PendingIntent.getBroadcast(context,
				externalMemory * 3, new Intent(ACTION_UPDATE).putExtra(
						"action", 555),
				PendingIntent.FLAG_UPDATE_CURRENT);

		views.setOnClickPendingIntent(R.id.pi, action);
		views.setOnClickPendingIntent(R.id.clean, clean);
		views.setOnClickPendingIntent(R.id.open_app, openApp);
	}

	private RemoteViews selectSkinLayout(Context context, RemoteViews views) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);

			// The default of 11 selects skin b. Values outside 10 to 15 match no case and return
			// views unchanged.
			int whichStyle = prefs.getInt("skin_color", 11);
			switch (whichStyle) {
			case 10: {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_storage_a);
				// Besides the layout, each case sets the inherited piColor and bgColor fields, so
				// this color state is shared by all widgets and set afresh before each one is
				// drawn.
				piColor = R.color.a_key_storage;
				bgColor = R.color.a_base;
				break;
			}
			case 11: {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_storage_b);
				piColor = R.color.b_key_storage;
				bgColor = R.color.b_base;
				break;
			}
			case 12: {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_storage_c);
				piColor = R.color.c_key_storage;
				bgColor = R.color.c_base;
				break;
			}
			case 13: {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_storage_d);
				piColor = R.color.d_key_storage;
				bgColor = R.color.d_base;
				break;
			}

			case 14: {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_storage_e);
				piColor = R.color.e_key_storage;
				bgColor = R.color.e_base;
				break;
			}
			case 15: {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_storage_f);
				piColor = R.color.f_key_storage;
				bgColor = R.color.f_base;
				break;
			}
			}

		return views;
	}

	private  void startCleanTask(Context context){
		new CleanAllTask(this, context).start();
	}
	
	private void startScanIfDue(Context context) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		long lastWidgetScanTime = prefs.getLong("last_widget_scan_storage", 0);
		long nowTime = System.currentTimeMillis();
		long interval = (nowTime - lastWidgetScanTime);

		// The interval is in milliseconds. With no stored time, the default of 0 makes the first
		// call due.
		if (interval >= 300) {
			new StorageScanTask(this, context).execute();

			final SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("last_widget_scan_storage", nowTime);
			editor.commit();
		}

	}
	
	/**
	 * Adds only the categories whose checked flag is true. Flags default to false, so with none
	 * set the result is 0. The others category is sized through getOthersSize rather than read
	 * from a field.
	 */
	public static long sumCheckedDownloads(StorageCleanerManager.Downloads downloads,
			SharedPreferences prefs) {
		long total = 0;
		if (prefs.getBoolean("downloads_pictures_checked", false)) {
			total += downloads.pictures;
		}
		if (prefs.getBoolean("downloads_videos_checked", false)) {
			total += downloads.videos;
		}
		if (prefs.getBoolean("downloads_music_checked", false)) {
			total += downloads.music;
		}
		if (prefs.getBoolean("downloads_others_checked", false)) {
			total += downloads.getOthersSize();
		}
		return total;
	}
}
