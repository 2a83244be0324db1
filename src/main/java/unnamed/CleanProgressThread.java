/*
 * Broadcasts a countdown of widget updates followed by a final update. Running on its own thread
 * keeps the sleeps from blocking the caller.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixravel.thecleaner.StorageAppWidgetProvider;

public class CleanProgressThread extends Thread {
	private final Context context;
	private final long total;
	private final long totalRecoverable;

	public CleanProgressThread(StorageAppWidgetProvider provider, Context context,
			long total, long totalRecoverable) {
		this.context = context;
		this.total = total;
		this.totalRecoverable = totalRecoverable;
	}

	@Override
	public void run() {
		// This sends eleven updates with progress 100, 90 and so on down to 0, 50 ms apart, about
		// half a second in all. Every update carries the unchanged total as its size.
		for (int progress = 100; progress >= 0; progress -= 10) {
			context.sendBroadcast(new Intent(StorageAppWidgetProvider.ACTION_UPDATE)
					.putExtra("progress", progress)
					.putExtra("size", total)
					.putExtra("totalRecoverable", totalRecoverable));
			SystemClock.sleep(50);
		}
		// The final update has no progress extra. It carries action 666 and size 0 and keeps
		// totalRecoverable.
		context.sendBroadcast(new Intent(StorageAppWidgetProvider.ACTION_UPDATE)
				.putExtra("action", 666)
				.putExtra("size", 0L)
				.putExtra("totalRecoverable", totalRecoverable));
	}
}
