/*
 * Measures or deletes the files under the public Downloads folder by category, and takes each
 * category from the MIME type of the file's extension. Both public methods share one recursive
 * walk. A non-null Downloads holder makes the walk count sizes, and a null holder makes it delete
 * files whose category is checked in preferences.
 */
package com.ixravel.thecleaner.lib;

import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

public class StorageCleanerManager {
	public static class Downloads {
		public long total;
		public long pictures;
		public long videos;
		public long music;

		/**
		 * Others is whatever the three named categories leave of the total. Each file adds to the
		 * total and to at most one category, so the result never goes negative.
		 */
		public long getOthersSize() {
			return total - pictures - videos - music;
		}
	}

	public static Downloads scanDownloads() {
		Downloads downloads = new Downloads();
		walk(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downloads, null);
		return downloads;
	}

	public static void cleanDownloads(SharedPreferences prefs) {
		walk(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), null, prefs);
	}

	/** Counts the files below dir into downloads or, with none, deletes those of checked categories. */
	private static void walk(File dir, Downloads downloads, SharedPreferences prefs) {
		File[] files = dir.listFiles();
		// For an unreadable or missing folder, listFiles returns null, and the loop treats that as
		// an empty folder.
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			String name = file.getName();
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(name.lastIndexOf('.') + 1).toLowerCase());
			// Unknown types, and types outside image, video and audio, count as others.
			String category = type == null ? "others" : type.startsWith("image/") ? "pictures"
					: type.startsWith("video/") ? "videos" : type.startsWith("audio/") ? "music" : "others";
			if (file.isDirectory()) {
				walk(file, downloads, prefs);
			} else if (downloads == null) {
				// The key looks like downloads_pictures_checked and defaults to false, so an
				// absent key deletes nothing. Folders are only entered and never deleted.
				if (prefs.getBoolean("downloads_" + category + "_checked", false)) {
					file.delete();
				}
			} else {
				downloads.total += file.length();
				downloads.pictures += category.equals("pictures") ? file.length() : 0;
				downloads.videos += category.equals("videos") ? file.length() : 0;
				downloads.music += category.equals("music") ? file.length() : 0;
			}
		}
	}
}
