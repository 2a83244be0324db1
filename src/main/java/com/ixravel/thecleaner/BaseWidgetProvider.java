/*
 * Supplies widget providers with a pie-chart bitmap and with RemoteViews edits for the clean
 * button and click handlers. Subclasses choose the pie colours by setting the two colour fields
 * before drawing.
 */
package com.ixravel.thecleaner;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RemoteViews;

import com.liquidumen.thecleaner.MemoryCleanerwuyue.R;

public class BaseWidgetProvider extends AppWidgetProvider {
	/**
	 * Colour resource ids, not ARGB values, because they go through getResources().getColor.
	 */
	protected int piColor;
	protected int bgColor;

	protected Bitmap drawCircleToBitmap(Context context, int percent) {
		int size = 200;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF oval = new RectF(0, 0, size, size);
		paint.setColor(context.getResources().getColor(bgColor));
		canvas.drawOval(oval, paint);
		paint.setColor(context.getResources().getColor(piColor));
		// The sweep starts at -90 degrees, which is 12 o'clock, and runs clockwise, so 50 percent
		// gives a 180-degree sweep that fills the right half. Passing true closes the arc to the
		// centre as a wedge.
		canvas.drawArc(oval, -90, percent * 360 / 100f, true, paint);
		return bitmap;
	}

	protected void enableCleanButton(RemoteViews views) {
		views.setBoolean(R.id.clean, "setEnabled", true);
	}

	protected void disableCleanButton(RemoteViews views) {
		views.setBoolean(R.id.clean, "setEnabled", false);
	}

	protected void deletePendingIntents(Context context, RemoteViews views) {
		// Passing null removes the click handler from each of the three views.
		views.setOnClickPendingIntent(R.id.pi, null);
		views.setOnClickPendingIntent(R.id.clean, null);
		views.setOnClickPendingIntent(R.id.open_app, null);
	}
}
