/*
 * Holds a runnable Robolectric entry point plus the static helpers that the widget tests share.
 * The run method copies the files from the folder named by the downloads system property into the
 * emulated Downloads folder. It then checks the categories listed in the checked property, places
 * one widget and prints what it shows. The helpers place widgets, send broadcasts and read views
 * through the AppWidgetManager shadow, idling the main looper so that queued work runs before
 * anything is read.
 */
package com.ixravel.thecleaner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.liquidumen.thecleaner.MemoryCleanerwuyue.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (see README): the home screen's part for one storage widget. */
@RunWith(RobolectricTestRunner.class)
public class StorageWidgetRun {
	@Test
	public void run() throws Exception {
		// Only the folder's direct entries are copied. Files.copy copies a subfolder as an empty
		// folder.
		for (File file : new File(System.getProperty("downloads", ".")).listFiles()) {
			Files.copy(file.toPath(), new File(downloads(), file.getName()).toPath());
		}
		// Category names are comma-separated, for example pictures,others.
		check(System.getProperty("checked", "").split(","));
		int id = placeWidget();
		System.out.println("Widget shows: " + shown(id) + ", clean "
				+ (view(id, R.id.clean).isEnabled() ? "enabled" : "disabled"));
	}

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	static File downloads() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	static void check(String... categories) {
		for (String category : categories) {
			prefs().edit().putBoolean("downloads_" + category + "_checked", true).commit();
		}
	}

	static int placeWidget() throws InterruptedException {
		// createWidget runs the provider's update for the new id. The wait then idles the looper
		// until the size text is non-empty, meaning the first result has arrived.
		int id = shadowOf(AppWidgetManager.getInstance(context()))
				.createWidget(StorageAppWidgetProvider.class, R.layout.widget_storage_b);
		waitUntil(() -> shown(id).length() > 0);
		return id;
	}

	static void send(Intent intent) {
		context().sendBroadcast(intent);
		// Idling runs the receiver, and anything it posted to the main thread, before the caller
		// reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View view(int widgetId, int viewId) {
		return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId).findViewById(viewId);
	}

	static String shown(int widgetId) {
		// Reads the size TextView from the widget's current view tree.
		return ((TextView) view(widgetId, R.id.size)).getText().toString();
	}

	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for at most 1000 rounds, about 10 s, idling the looper each time so
		// that posted results are delivered. The final assert fails if the condition is still
		// false.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
