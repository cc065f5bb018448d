package com.selrimex.common.util;

import android.content.Context;

public class FileUtils {

	/** Folder on external storage that downloaded pictures go to. */
	public static final String SAVE_DIR = "RayNews/images";

	/**
	 * Downloads the picture at imageUrl into SAVE_DIR.
	 */
	public static void saveBitmap(Context context, String imageUrl) {
		new Downloader(context).downloadImageAndRenderTo(imageUrl, SAVE_DIR, null);
	}
}
