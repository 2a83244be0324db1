/*
 * Loads the settings screen from an XML preference resource and ties its clean entry to a
 * background Downloads scan.
 */
package com.ixravel.thecleaner.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.liquidumen.thecleaner.MemoryCleanerwuyue.R;

import unnamed.StorageScanTask;

/** Checks the Downloads categories that count; Clean sends them to the widget (action 111). */
public class MainActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Returning true marks the click as handled. The scan itself runs on an AsyncTask, so the
		// activity deletes nothing.
		findPreference("clean").setOnPreferenceClickListener(preference -> {
			new StorageScanTask(this, 111).execute();
			return true;
		});
	}
}
