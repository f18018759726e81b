package d.android.base.canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import d.android.base.activity.DApplication;
import d.android.base.file.DFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBitmap {
	

	public static void saveToFile(Bitmap bitmap, String relativePath, String filenameWithoutDir) {
		// The suffix check ignores case. The "jpeg" test has no dot, so any name ending in "jpeg"
		// counts as JPEG. PNG uses quality 100 and JPEG uses 80.
		String fnl = filenameWithoutDir.toLowerCase();
		if(fnl.endsWith(".png"))
			DBitmap.saveToFile(bitmap, relativePath, filenameWithoutDir, Bitmap.CompressFormat.PNG, 100);
		else if(fnl.endsWith(".jpg") || fnl.endsWith("jpeg"))
			DBitmap.saveToFile(bitmap, relativePath, filenameWithoutDir, Bitmap.CompressFormat.JPEG, 80);
		else
			throw new RuntimeException("Unsupported graphics format: "+filenameWithoutDir);
	}
	public static void saveToFile(Bitmap bitmap, String filenameWithoutDir){
		String fnl = filenameWithoutDir.toLowerCase();
		if(fnl.endsWith(".png"))
			DBitmap.saveToFile(bitmap, filenameWithoutDir, Bitmap.CompressFormat.PNG, 100);
		else if(fnl.endsWith(".jpg") || fnl.endsWith("jpeg"))
			DBitmap.saveToFile(bitmap, filenameWithoutDir, Bitmap.CompressFormat.JPEG, 80);
		else
			throw new RuntimeException("Unsupported graphics format: "+filenameWithoutDir);
	}

	
	public static void saveToFile(Bitmap bitmap, String filenameWithoutDir, Bitmap.CompressFormat compressFormat, int quality) {
		// Files with no directory given go under DFile.EXTERNAL_SHARED_DEFAULT_PATH, the same path
		// loadFromFile(String) reads from.
		DBitmap.saveToFile(bitmap, DFile.EXTERNAL_SHARED_DEFAULT_PATH, filenameWithoutDir, compressFormat, quality);
		
	}
	/**
	 * Save the current bitmap to the given relative path
	 * @param relativePath - The relative path under the external storage
	 * @param filenameWithoutDir - The file name of the bitmap
	 */
	public static void saveToFile(Bitmap bitmap, String relativePath, String filenameWithoutDir, Bitmap.CompressFormat compressFormat, int quality) {
		try {
			File fileInfo = DFile.getExternalFileInfo(relativePath, filenameWithoutDir);
			try (OutputStream fOut = DFile.openExternalFileOutputStream(fileInfo)) {
				bitmap.compress(compressFormat, quality, fOut);
				fOut.flush();
			}
			// update the media database (such as Gallery app could show it)
			MediaStore.Images.Media.insertImage(
					DApplication.getContext().getContentResolver(), fileInfo.getAbsolutePath(), fileInfo.getName(), fileInfo.getName());
		} catch (Exception e) {
			// Any failure, including in the media insert, is rethrown unchecked with only the
			// message; the stream is closed first.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	
	public static void saveToFileInternal(Bitmap bitmap, String filenameWithoutDir){
		String fnl = filenameWithoutDir.toLowerCase();
		if(fnl.endsWith(".png"))
			DBitmap.saveToFileInternal(bitmap, filenameWithoutDir, Bitmap.CompressFormat.PNG, 100);
		else if(fnl.endsWith(".jpg") || fnl.endsWith("jpeg"))
			DBitmap.saveToFileInternal(bitmap, filenameWithoutDir, Bitmap.CompressFormat.JPEG, 80);
		else
			throw new RuntimeException("Unsupported graphics format: "+filenameWithoutDir);
	}
	public static void saveToFileInternal(Bitmap bitmap, String filenameWithoutDir, Bitmap.CompressFormat compressFormat, int quality) {
		try (OutputStream fOut = DFile.openInternalFileOutputStream(filenameWithoutDir)) {
			bitmap.compress(compressFormat, quality, fOut);
			fOut.flush();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	
	
	
	
	public static Bitmap loadFromFile(String filenameWithoutDir){
		return DBitmap.loadFromFile(DFile.EXTERNAL_SHARED_DEFAULT_PATH, filenameWithoutDir);
	}
	/**
	 * Load a bitmap from the given relative path
	 * @param relativePath - The relative path under the external storage
	 * @param filenameWithoutDir - The file name of the bitmap
	 */
	public static Bitmap loadFromFile(String relativePath, String filenameWithoutDir) {
		File fileInfo = DFile.getExternalFileInfo(relativePath, filenameWithoutDir);
		// Returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(fileInfo.getAbsolutePath());
	}
	
	public static Bitmap loadFromFileInternal(String filenameWithoutDir) {
		InputStream fIn = DFile.openInternalFileInputStream(filenameWithoutDir);
		// decodeStream returns null on data it cannot decode; the stream is still closed before
		// returning.
		Bitmap bmp = BitmapFactory.decodeStream(fIn);
		try {
			fIn.close();
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
		return bmp;
	}

}
