// Stands in for Google Analytics, whose SDK no registry serves: each event goes to the log.
package com.ixravel.thecleaner.util;

import android.content.Context;
import android.util.Log;

public class AnalyticsUtils {
	/**
	 * Does nothing, so none of the send methods needs it called first.
	 */
	public static void setUpGoogleAnalytics(Context context) {
	}

	/**
	 * The context is unused. The label goes to an info log line after the widget_action prefix.
	 */
	public static void sendWidgetActionEvent(Context context, String label) {
		Log.i("AnalyticsUtils", "widget_action: " + label);
	}

	public static void sendWidgetClickEvent(Context context, String label) {
		Log.i("AnalyticsUtils", "widget_click: " + label);
	}
}
