package d.android.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import d.android.base.activity.DApplication;

public class DTranslate {

	/**
	 * Read once when the class is first loaded, so it holds whatever context DApplication had at
	 * that moment and does not follow later changes.
	 */
	public static Context app_context = DApplication.getContext();
	
	/**
	 * Returns string from string.xml
	 * @param resId = R.string.*
	 */
	public static String getStr(int resId){
		return app_context.getString(resId);
	}
	
	/**
	 * Returns Drawable*.*
	 * @param resId = R.drawable.*
	 */
	public static Drawable getDrawable(int resId){
		return app_context.getResources().getDrawable(resId);
	}
	
	public static byte[] getRawContent(int resId) {
		byte[] b = null;
		Resources res = app_context.getResources();
		try {
			InputStream in_s = res.openRawResource(resId);
			// available() is taken as the full length; if the stream reports less, the array and
			// the single read cover only that part.
			b = new byte[in_s.available()];
			in_s.read(b);
			in_s.close();
		} catch (IOException e) {}
		return b;
	}
	
	public static String getRawTextUTF8(int resId) {
		String s = "";
		try {
			// A null byte array from getRawContent throws here and is swallowed, giving "".
			s = new String(DTranslate.getRawContent(resId), "UTF-8");
		}
		catch (Exception e) {}
		return s;
	}
	
	public static String getRawTextWin1252(int resId) {
		String s = "";
		try {
			s = new String(DTranslate.getRawContent(resId), "windows-1252");
		}
		catch (Exception e) {}
		return s;
	}

	/**
	 * Returns resId using all parameters, or 0 if not found.
	 * @param resDir string/drawable/*
	 * @param nameWithoutExtension s1.jpg = 's1'
	 */
	public static int getResId(String resDir, String nameWithoutExtension) {
		return getResId(resDir, nameWithoutExtension, 0);
	}

	/**
	 * Returns resId using all parameters.
	 * @param resDir string/drawable/*
	 * @param nameWithoutExtension s1.jpg = 's1'
	 * @param defaultValue if not found or failed, it is returned instead
	 */
	public static int getResId(String resDir, String nameWithoutExtension, int defaultValue) {
		try {
			int res = app_context.getResources().getIdentifier(nameWithoutExtension, resDir, app_context.getPackageName());
			// getIdentifier returns 0 when nothing matches, so 0 keeps the caller's default.
			if (res != 0) defaultValue = res;
		} catch (Exception e) {}
		return defaultValue;
	}
	
	/**
	 * Returns resName using resId.
	 */
	public static String getResName(int resId){
		return app_context.getResources().getResourceEntryName(resId);
	}
}
