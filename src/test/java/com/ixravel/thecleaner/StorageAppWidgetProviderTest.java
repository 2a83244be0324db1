/*
 * Drives the storage widget under Robolectric through broadcasts, using the helpers in
 * StorageWidgetRun. Placing a widget starts a scan, so each test writes files into the emulated
 * Downloads folder and checks categories before placing it. Each test then sends an ACTION_UPDATE
 * with an action code and reads the size text, the state of the clean button or the activity that
 * was started.
 */
package com.ixravel.thecleaner;

import static com.ixravel.thecleaner.StorageWidgetRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixravel.thecleaner.activity.MainActivity;
import com.liquidumen.thecleaner.MemoryCleanerwuyue.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class StorageAppWidgetProviderTest {
	/**
	 * Creates the parent folders so that names with a subfolder, such as sub/photo.JPG, work. The
	 * file is filled with size zero bytes.
	 */
	private static File file(String name, int size) throws Exception {
		File file = new File(downloads(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	private static Intent action(int action, long size) {
		return new Intent(StorageAppWidgetProvider.ACTION_UPDATE).putExtra("action", action)
				.putExtra("size", size).putExtra("totalRecoverable", 2 * size);
	}

	@Test
	public void placedWidgetShowsSizeOfCheckedCategories() throws Exception {
		file("sub/photo.JPG", 1000);
		file("clip.mp4", 2000);
		file("song.mp3", 4000);
		file("notes.txt", 8000);
		// Pictures (1000 bytes, in a subfolder with an upper-case extension) plus others (8000
		// bytes) make 9000 bytes, shown as 9.00 kB. The video and the song are left out.
		check("pictures", "others");
		int id = placeWidget();
		// After a deletion broadcast without widget ids and a rebuild of the views as on rotation,
		// the widget must still show the size with cleaning enabled.
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED));
		shadowOf(AppWidgetManager.getInstance(context())).reconstructWidgetViewAsIfPhoneWasRotated(id);
		assertEquals("9.00 kB", shown(id));
		assertTrue(view(id, R.id.clean).isEnabled());
	}

	@Test
	public void enabledAndDisabledSetUseWidgetPref() {
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertTrue(prefs().getBoolean("use_widget_storage", false));
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertFalse(prefs().getBoolean("use_widget_storage", true));
	}

	@Test
	public void refreshWithinLast300MsShowsScanningButStartsNoScan() throws Exception {
		int id = placeWidget();
		long now = System.currentTimeMillis();
		// A scan time of now falls inside the 300 ms window. Action 555 must then show Scanning,
		// leave the pie without a click handler and keep the stored time.
		prefs().edit().putLong("last_widget_scan_storage", now).commit();
		send(action(555, 0));
		assertEquals("Scanning", shown(id));
		assertFalse(view(id, R.id.pi).hasOnClickListeners());
		assertEquals(now, prefs().getLong("last_widget_scan_storage", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void skinPicksItsPieColours() throws Exception {
		prefs().edit().putInt("skin_color", 13).commit();
		int id = placeWidget();
		send(action(444, 50));
		Bitmap pie = ((BitmapDrawable) ((ImageView) view(id, R.id.pi)).getDrawable()).getBitmap();
		assertEquals(context().getColor(R.color.d_key_storage), pie.getPixel(150, 100));
		assertEquals(context().getColor(R.color.d_base), pie.getPixel(50, 100));
	}

	@Test
	public void mainActivityCleansCheckedDownloadsThroughWidget() throws Exception {
		File photo = file("photo.jpg", 3000);
		File song = file("song.mp3", 9000);
		int id = placeWidget();
		ListView list = Robolectric.setupActivity(MainActivity.class).getListView();
		// Relies on the order of the preference list at positions 0 and 4. Afterwards the photo
		// must be gone and the song must remain.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 4, 4);
		waitUntil(() -> !photo.exists() && shown(id).equals("All clean"));
		assertTrue(song.exists());
	}

	@Test
	public void cleanAllNowShowsZeroAndDeletes() throws Exception {
		File photo = file("photo.jpg", 3000);
		check("pictures");
		int id = placeWidget();
		// Action 777 shows 0 B at once, while the deletion finishes later, hence the wait.
		send(action(777, 0));
		assertEquals("0 B", shown(id));
		waitUntil(() -> !photo.exists());
	}

	@Test
	public void busyDisablesCleanAndMonitoringShows() throws Exception {
		int id = placeWidget();
		send(action(333, 0));
		assertFalse(view(id, R.id.clean).isEnabled());
		send(action(888, 0));
		assertEquals("Monitoring", shown(id));
	}

	@Test
	public void openAppStartsMainActivity() throws Exception {
		view(placeWidget(), R.id.open_app).performClick();
		Intent started = shadowOf(context()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("from_widget", started.getStringExtra("from"));
		assertEquals(11, started.getIntExtra("type", 0));
	}

	@Test
	public void cleanOfNothingIsAllCleanAtOnceAndSizeLeftShows() throws Exception {
		int id = placeWidget();
		// With nothing to clean, action 111 shows All clean at once. Action 666 then shows its
		// size, 5000 bytes as 5.00 kB, and re-enables cleaning.
		send(action(111, 0));
		assertEquals("All clean", shown(id));
		send(action(666, 5000));
		assertEquals("5.00 kB", shown(id));
		assertTrue(view(id, R.id.clean).isEnabled());
	}
}
