/*
 * Writes a Bitmap to a file as JPEG at quality 100 and returns whether compress reported success.
 * A null file or bitmap, or a failed stream open, gives false. The stream is closed whenever it
 * was opened.
 */
package com.first.screen.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCacheHelper {

	public static boolean saveBitmap(File file, Bitmap bitmap)
	{
		boolean isSaved = false;
		if(file == null || bitmap == null)
			return isSaved;
		
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(file)
					);
			isSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(bos != null)
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return isSaved;
	}
}
