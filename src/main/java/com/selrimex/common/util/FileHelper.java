package com.selrimex.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.content.Context;
import android.os.Environment;

/**
 * Files on external storage, by paths relative to its root.
 */
public class FileHelper {

	private File root = Environment.getExternalStorageDirectory();

	public FileHelper(Context context) {
	}

	public File createSDDir(String dir) {
		File file = new File(root, dir);
		file.mkdirs();
		return file;
	}

	public OutputStream appendSDFile(String path) throws IOException {
		return new FileOutputStream(new File(root, path), true);
	}

	public OutputStream writeSDFile(String path) throws IOException {
		return new FileOutputStream(new File(root, path));
	}
}
