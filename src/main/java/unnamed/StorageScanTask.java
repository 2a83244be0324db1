/*
 * Runs the Downloads scan off the main thread, then broadcasts the result to the storage widget
 * with an action code chosen by the caller.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ixravel.thecleaner.StorageAppWidgetProvider;
import com.ixravel.thecleaner.lib.StorageCleanerManager;

public class StorageScanTask extends AsyncTask<Void, Void, StorageCleanerManager.Downloads> {
	private final Context context;
	private final int action;

	/**
	 * This form ignores the provider and always uses action 444.
	 */
	public StorageScanTask(StorageAppWidgetProvider provider, Context context) {
		this(context, 444);
	}

	/** Scans Downloads, then sends the widget this action with the checked size. */
	public StorageScanTask(Context context, int action) {
		this.context = context;
		this.action = action;
	}

	@Override
	protected StorageCleanerManager.Downloads doInBackground(Void... params) {
		return StorageCleanerManager.scanDownloads();
	}

	@Override
	protected void onPostExecute(StorageCleanerManager.Downloads downloads) {
		// Runs on the main thread after the scan. The size extra counts only the checked
		// categories, through sumCheckedDownloads, while totalRecoverable holds the full Downloads
		// total.
		context.sendBroadcast(new Intent(StorageAppWidgetProvider.ACTION_UPDATE)
				.putExtra("action", action)
				.putExtra("size", StorageAppWidgetProvider.sumCheckedDownloads(downloads,
						PreferenceManager.getDefaultSharedPreferences(context)))
				.putExtra("totalRecoverable", downloads.total));
	}
}
