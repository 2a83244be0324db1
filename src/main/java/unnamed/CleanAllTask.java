/*
 * Deletes the Downloads files of the checked categories on a separate thread, reading the checks
 * from the default shared preferences.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixravel.thecleaner.StorageAppWidgetProvider;
import com.ixravel.thecleaner.lib.StorageCleanerManager;

public class CleanAllTask extends Thread {
	private final Context context;

	/**
	 * The provider is not stored. Only the context is used.
	 */
	public CleanAllTask(StorageAppWidgetProvider provider, Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		StorageCleanerManager.cleanDownloads(PreferenceManager.getDefaultSharedPreferences(context));
	}
}
