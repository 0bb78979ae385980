package com.first.screen.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text files in the root of external storage.
 */
public class FileHelper {

	private static final String TAG = FileHelper.class.getSimpleName();

	public FileHelper(Context context) {
	}

	/**
	 * Replaces the file's contents with the text, in UTF-8.
	 */
	public void writeSDFile(String fileName, String text) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName));
			fos.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					LogUtil.e(TAG, e.toString());
				}
		}
	}
}
